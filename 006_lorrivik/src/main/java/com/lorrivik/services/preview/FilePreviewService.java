/*
 * Declares the preview operations: finding .rcc files under given roots, reading one .rlf header,
 * and marking preview objects with what the database already holds, plus the shared extensions and
 * a yyyyMMdd parser.
 */
package com.lorrivik.services.preview;

import com.lorrivik.services.DateConstants;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public interface FilePreviewService extends DateConstants {

    String RCC_FILE_EXT = ".rcc";

    String RLF_FILE_EXT = ".rlf";

    DateFormat PARSE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    List<RccFilePreviewObject> findRccFiles(File... rootFiles);

    RlfFilePreviewObject readRlfFile(File rlfFile);

    void setupRccAlreadyLoaded(RccFilePreviewObject... filePreviewObjects);

    void setupCodesetAlreadyLoaded(FilePreviewObject... filePreviewObjects);

}
