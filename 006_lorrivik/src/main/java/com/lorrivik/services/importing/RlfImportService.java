/*
 * Contract for importing previewed RLF files.
 */
package com.lorrivik.services.importing;

import com.lorrivik.services.preview.RlfFilePreviewObject;

public interface RlfImportService {

    void importFiles (RlfFilePreviewObject... rlfFiles);

}
