/*
 * Holds the preview state of one .rlf file, whose header values readRlfFile copies in: version,
 * date, spot count, backbone and base-pair count. All of these are kept as raw text except the
 * date. The codeset name comes from the file name, not from the file's contents. Multiplexing is
 * fixed off: the setter ignores its argument and isMultiplexing always answers false, so the
 * codeset check cannot change it.
 */
package com.lorrivik.services.preview;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.CodesetTypeAware;

import java.io.File;
import java.util.Date;

public class RlfFilePreviewObject implements FilePreviewObject, CodesetTypeAware {

    private boolean selected;

    private String fileName;

    private String codesetName;

    boolean codesetLoaded;

    private File fileObject;

    private CodesetType codesetType;

    private Date date;

    /**
     * Each header value is the text after its key up to the end of that line, trimmed, or null
     * when the key was not found.
     */
    private String version;

    private String nSpot;

    private String backbone;

    private String nBasePair;

    private Exception exception;

    @Override
    public boolean isSelected() {
        return selected;
    }


    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public String getCodesetName() {
        return codesetName;
    }

    @Override
    public void setCodesetName(String codesetName) {
        // Upper-cases the name as the .rcc preview does, so "abc" becomes "ABC" and both kinds are
        // looked up in the same form. Null passes through unchanged.
        this.codesetName = codesetName != null ? codesetName.toUpperCase() : null;
    }

    @Override
    public File getFileObject() {
        return fileObject;
    }

    @Override
    public void setFileObject(File fileObject) {
        this.fileObject = fileObject;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getnSpot() {
        return nSpot;
    }

    public void setnSpot(String nSpot) {
        this.nSpot = nSpot;
    }

    public String getBackbone() {
        return backbone;
    }

    public void setBackbone(String backbone) {
        this.backbone = backbone;
    }

    public String getnBasePair() {
        return nBasePair;
    }

    public void setnBasePair(String nBasePair) {
        this.nBasePair = nBasePair;
    }

    @Override
    public boolean isCodesetLoaded() {
        return codesetLoaded;
    }

    @Override
    public void setCodesetLoaded(boolean codesetLoaded) {
        this.codesetLoaded = codesetLoaded;
    }

    @Override
    public void setMultiplexedFlag(boolean flag) {
        //RLF files don't have multiplexing
    }

    @Override
    public CodesetType getCodesetType() {
        return codesetType;
    }

    @Override
    public boolean isMultiplexing() {
        return false;
    }

    @Override
    public void setCodesetType(CodesetType codesetType) {
        this.codesetType = codesetType;
    }

    @Override
    public boolean hasImportError() {
        // The error counts as present only while a non-null exception is stored; storing null
        // clears it.
        return exception != null;
    }

    @Override
    public Exception getImportError() {
        return exception;
    }

    @Override
    public void setImportError(Exception e) {
        this.exception = e;
    }

}
