/*
 * Holds the preview state of one .rcc data file, which the service's file scan and database checks
 * fill in. Besides the interface's fields it keeps a file-loaded flag and a multiplex flag. The
 * file-loaded flag is set when a lane already records this file name, and isMultiplexing reports
 * the multiplex flag back.
 */
package com.lorrivik.services.preview;

import com.lorrivik.model.CodesetType;

import java.io.File;
import java.util.Date;

public class RccFilePreviewObject implements FilePreviewObject {

    private boolean selected;

    private String fileName;

    private String codesetName;

    boolean fileLoaded;

    boolean codesetLoaded;

    private Date date;

    private CodesetType codesetType;

    private File fileObject;

    private boolean multiplexedFlag;

    private Exception importError;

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
    public String getCodesetName() {
        return codesetName;
    }

    @Override
    public void setCodesetName(String codesetName) {
        // Stores the name upper-cased, so "abc" becomes "ABC". This stored form is the value the
        // service later looks up as codesetName. Null passes through unchanged.
        this.codesetName = codesetName != null ? codesetName.toUpperCase() : null;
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
        multiplexedFlag = flag;
    }

    @Override
    public CodesetType getCodesetType() {
        return codesetType;
    }

    @Override
    public boolean isMultiplexing(){
        // Reports the value last given to setMultiplexedFlag. The scan sets it to true only when
        // all four Positive lines are found, and the codeset check replaces it with the stored
        // codeset's flag whenever that codeset exists.
        return multiplexedFlag;
    }

    @Override
    public void setCodesetType(CodesetType codesetType) {
        this.codesetType = codesetType;
    }

    @Override
    public File getFileObject() {
        return fileObject;
    }

    @Override
    public void setFileObject(File fileObject) {
        this.fileObject = fileObject;
    }

    public boolean isFileLoaded() {
        return fileLoaded;
    }

    public void setFileLoaded(boolean fileLoaded) {
        this.fileLoaded = fileLoaded;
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
    public boolean hasImportError() {
        // Presence is derived from the stored exception rather than from a separate flag, so
        // storing null clears the error.
        return importError != null;
    }

    @Override
    public Exception getImportError() {
        return importError;
    }

    @Override
    public void setImportError(Exception e) {
        this.importError = e;
    }

}
