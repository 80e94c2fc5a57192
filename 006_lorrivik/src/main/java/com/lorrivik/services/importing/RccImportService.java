/*
 * Contract for importing previewed RCC files with a progress monitor and per-codeset-type QC
 * parameters; bad file content raises RccFormatException.
 */
package com.lorrivik.services.importing;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.preview.RccFilePreviewObject;

import java.util.Map;

public interface RccImportService {

    void importFiles (ProgressMonitor progressMonitor,Map<CodesetType, QCParameter> qcParameters, RccFilePreviewObject... rccFiles) throws RccFormatException;

}
