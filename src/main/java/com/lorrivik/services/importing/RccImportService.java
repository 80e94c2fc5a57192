/*
 * Contract for importing RCC files from preview objects, given per-file QC detail lists keyed by
 * RCC file name and a progress monitor; failures surface as RccFormatException.
 */
package com.lorrivik.services.importing;

import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.preview.RccFilePreviewObject;

import java.util.List;
import java.util.Map;

public interface RccImportService {

    int LOW_VALUE = 10;
    int HIGH_VALUE = 100;

    int LOW_COUNTS_LOW_FLAG = -1;
    int LOW_COUNTS_NORMAL_FLAG = 0;
    int LOW_COUNTS_HIGH_FLAG = 1;

    void importFiles(ProgressMonitor progressMonitor, Map<String, List<QCDetails>> rccFileName2QCList, RccFilePreviewObject... previewObjects) throws RccFormatException;

}
