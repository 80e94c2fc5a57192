package com.lorrivik.services.preview;

import com.lorrivik.services.DateConstants;

import java.io.File;
import java.util.List;

/**
 * File extensions are given in lowercase with the leading dot.
 */
public interface FilePreviewService extends DateConstants {

    public static final String RCC_FILE_EXT = ".rcc";
    public static final String RLF_FILE_EXT = ".rlf";

    /**
     * Scans {@code rccFiles} for RCC files and initializes {@link RccFilePreviewObject} objects representing them. If
     * scanned file is directory, scans for RCC files in it.
     */
    List<RccFilePreviewObject> findRccFiles(File... rccFiles);

    /**
     * Reads RLF file and creates {@link RlfFilePreviewObject} out of it.
     */
    RlfFilePreviewObject readRlfFile(File rlfFile);

    /**
     * Sets up flags related to Codeset and RCC file pair already loaded to DRS. Full path of the RCC file in the
     * container must be set as {@code RccFilePreviewObject.fileName} and Codeset name as
     * {@code RccFilePreviewObject.codesetName} in order for operation to work properly.
     * 
     * @param containers
     *            from which to determine loaded status
     */
    void setupRccAlreadyLoaded(RccFilePreviewObject... containers);

    /**
     * Sets up flags related to duplicated RCC file loading in the same import batch. Full path of the RCC file in the
     * container must be set as {@code RccFilePreviewObject.fileName} in order for operation to work properly.
     * 
     * @param containers
     *            from which to determine loaded status
     */
    void setupRccDuplicated(RccFilePreviewObject... containers);

    /**
     * Sets up flags related to Codeset which is already loaded to DRS.
     * 
     * @param containers
     *            from which to determine loaded status
     */
    void setupCodesetAlreadyLoaded(FilePreviewObject... containers);
}
