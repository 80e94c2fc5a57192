/*
 * Contract for importing one RLF preview object, reporting completion and wrong records through
 * ImportStatus.
 */
package com.lorrivik.services.importing;

import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.preview.RlfFilePreviewObject;

public interface RlfImportService {

    ImportStatus importFiles(ProgressMonitor progressMonitor, RlfFilePreviewObject previewObject);

}
