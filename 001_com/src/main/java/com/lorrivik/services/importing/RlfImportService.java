/*
 * Contract for importing chosen RLF file previews, reporting progress to the given monitor.
 */
package com.lorrivik.services.importing;

import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.preview.RlfFilePreviewObject;

public interface RlfImportService {
    void importFiles(ProgressMonitor monitor, RlfFilePreviewObject... selectedFiles);
}
