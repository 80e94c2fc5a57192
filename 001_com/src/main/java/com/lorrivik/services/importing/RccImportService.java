/*
 * Contract for importing chosen RCC file previews with QC parameters keyed by codeset type, while
 * reporting progress; a malformed file surfaces as RccFormatException. Count thresholds and the
 * -1/0/1 low-count flag values are shared constants.
 */
package com.lorrivik.services.importing;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.preview.RccFilePreviewObject;

import java.util.Map;

public interface RccImportService {

    int LOW_VALUE = 10;
    int HIGH_VALUE = 100;
    int LOW_COUNTS_LOW_FLAG = -1;
    int LOW_COUNTS_NORMAL_FLAG = 0;
    int LOW_COUNTS_HIGH_FLAG = 1;

    void importFiles(ProgressMonitor progressMonitor, Map<CodesetType, QCParameter> qcParameters, RccFilePreviewObject... selectedFiles) throws RccFormatException;
}
