/*
 * Holds the preview state of one RLF file: selection, names, date, codeset type, the version,
 * spot, backbone and base-pair values as plain strings, and any import error. The multiplexing
 * setters do nothing, both multiplexing queries return false, and the system type is always NONE.
 * No file is read here; other code fills these values in through the setters.
 */
package com.lorrivik.services.preview;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.CodesetTypeAware;
import com.lorrivik.model.SystemType;

import java.io.File;
import java.util.Date;

public class RlfFilePreviewObject implements FilePreviewObject, CodesetTypeAware {

    private boolean selected;
    private String fileName;
    private String codesetName;
    /**
     * Package-private, so code in this package can set it without the setter.
     */
    boolean codesetLoaded;
    private File fileObject;
    private CodesetType codesetType;

    private Date date;
    /**
     * These four are kept exactly as given, with no parsing or checking here.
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
        // Stored upper-cased, as in RccFilePreviewObject, so "abc" becomes "ABC" and null stays
        // null.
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

    /**
     * A no-op: the flag passed in is dropped, so isMultiplexing stays false whatever is passed.
     */
    @Override
    public void setMultiplexedFlag(boolean multiplexedFlag) {
    }

    /**
     * Also a no-op, so isMultiplexing32 stays false.
     */
    @Override
    public void setMultiplexed32Flag(boolean multiplexed32Flag) {
    }

    @Override
    public CodesetType getCodesetType() {
        return codesetType;
    }

    @Override
    public SystemType getSystemType() {
        // Returns a fixed NONE without reading the file, unlike the RCC preview, which parses its
        // header.
        return SystemType.NONE;
    }

    @Override
    public boolean isMultiplexing() {
        return false;
    }

    @Override
    public boolean isMultiplexing32() {
        return false;
    }

    @Override
    public void setCodesetType(CodesetType codesetType) {
        this.codesetType = codesetType;
    }

    @Override
    public boolean hasImportError() {
        // The error is kept in the field named exception; a non-null value means an error was
        // recorded.
        return exception != null;
    }

    @Override
    public Exception getImportError() {
        return exception;
    }

    @Override
    public void setImportError(Exception exception) {
        this.exception = exception;
    }
}
