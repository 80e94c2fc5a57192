package com.lorrivik.services.preview;

import com.lorrivik.services.DateConstants;

import java.io.File;
import java.util.List;

/**
 * Locates and parses RCC and RLF files for preview and flags their load state against the
 * database. The setup methods mutate the given preview objects in place and return nothing, so
 * callers read the outcome from the flags afterwards.
 */
public interface FilePreviewService extends DateConstants {

    /**
     * The constant RCC_FILE_EXT.
     */
    public static final String RCC_FILE_EXT = ".rcc";

    /**
     * The constant RLF_FILE_EXT.
     */
    public static final String RLF_FILE_EXT = ".rlf";

    
    /**
     * Find rcc files.
     *
     * @param rootFiles the root files
     * @return the list
     */
    public List<RccFilePreviewObject> findRccFiles(File... rootFiles) ;

    /**
     * Parse rlf file.
     *
     * @param rlfFile the rlf file
     * @return the rlf file preview object
     */
    public RlfFilePreviewObject parseRlfFile(File rlfFile) ;



    // ---------- setup

    /**
     * Setup rcc already loaded.
     *
     * @param filePreviewObjects the file preview objects
     */
    public void setupRccAlreadyLoaded(RccFilePreviewObject... filePreviewObjects);

    /**
     * Setup rcc duplicated.
     *
     * @param filePreviewObjects the file preview objects
     */
    public void setupRccDuplicated(RccFilePreviewObject... filePreviewObjects);

    /**
     * Setup codeset already loaded.
     *
     * @param filePreviewObjects the file preview objects
     */
    public void setupCodesetAlreadyLoaded(FilePreviewObject... filePreviewObjects);
}
