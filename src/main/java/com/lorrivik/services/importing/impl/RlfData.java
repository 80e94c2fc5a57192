/*
 * Holds the values parsed from one RLF file: header counts, code classes, file records, comments
 * and two extra flags.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.CodeClass;
import lombok.Builder;
import lombok.Getter;

import java.util.Date;
import java.util.List;

/**
 * Lombok generates the builder and getters but no setters. Any field not set on the builder is
 * left null, 0 or false.
 */
@Builder
@Getter
public final class RlfData {

    private Date date;
    private String version;
    private int nSpot;
    private String backbone;
    private int nBasePair;
    private int classCount;
    private int recordCount;
    private int columnCount;
    private List<CodeClass> codeClasses;
    private List<FileRecord> fileRecords;
    private List<String> comments;
    private boolean plex32;
    private String preparer;
}
