/*
 * Holds the preview state of one RCC file: selection, names, flags set by other code, and any
 * import error. The system type is not stored; it is read from the file's header each time it is
 * asked for. Instances sort by file name in alphanumeric order.
 */
package com.lorrivik.services.preview;

import com.jidesoft.comparator.AlphanumComparator;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.SystemType;
import com.lorrivik.services.importing.impl.RccData;
import com.lorrivik.services.importing.impl.RccFileParser;
import com.lorrivik.services.importing.impl.RccFilePart;

import java.io.File;
import java.util.Date;
import java.util.Map;

public class RccFilePreviewObject implements FilePreviewObject, Comparable<RccFilePreviewObject> {

    private boolean selected;
    private String fileName;
    private String codesetName;
    /**
     * fileLoaded, codesetLoaded and fileDuplicated are package-private, so code in this package
     * can read and write them without going through the setters.
     */
    boolean fileLoaded;
    boolean codesetLoaded;
    private Date date;
    private CodesetType codesetType;
    private File fileObject;
    private boolean multiplexedFlag;
    private boolean multiplexed32Flag;
    boolean fileDuplicated;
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
        // Stored upper-cased, so "abc" is kept as "ABC" and null stays null; getCodesetName never
        // returns lower-case letters.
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
    public void setMultiplexedFlag(boolean multiplexedFlag) {
        this.multiplexedFlag = multiplexedFlag;
    }

    @Override
    public CodesetType getCodesetType() {
        return codesetType;
    }

    @Override
    public SystemType getSystemType() {
        // Parses the header of fileObject on every call, with nothing cached, so fileObject must
        // be set first and each call costs a file read.
        RccFileParser rccFileParser = new RccFileParser();
        RccData rccData = rccFileParser.parse(fileObject, RccFilePart.HEADER_ATTRIBUTES);
        Map<String, String> headerMap = rccData.getHeaderMap();
        String value = headerMap.get("systemtype");
        SystemType systemType = SystemType.getSystemType(value);
        // Any value that SystemType.getSystemType cannot map to a type gives SystemType.NONE
        // rather than null.
        if (systemType != null) {
            return systemType;
        } else {
            return SystemType.NONE;
        }
    }

    @Override
    public boolean isMultiplexing() {
        // Returns whatever setMultiplexedFlag last stored; it is false until that setter is
        // called.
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

    public boolean isFileDuplicated() {
        return fileDuplicated;
    }

    public void setFileDuplicated(boolean fileDuplicated) {
        this.fileDuplicated = fileDuplicated;
    }

    @Override
    public boolean hasImportError() {
        return importError != null;
    }

    @Override
    public Exception getImportError() {
        return importError;
    }

    @Override
    public void setImportError(Exception importError) {
        this.importError = importError;
    }

    @Override
    public boolean isMultiplexing32() {
        return multiplexed32Flag;
    }

    @Override
    public void setMultiplexed32Flag(boolean multiplexed32Flag) {
        this.multiplexed32Flag = multiplexed32Flag;
    }

    @Override
    public int compareTo(RccFilePreviewObject rccFile) {
        // AlphanumComparator compares digit runs as numbers, so "lane2.RCC" sorts before
        // "lane10.RCC", where a plain string comparison would put it after.
        return (new AlphanumComparator().compare(getFileName(), rccFile.getFileName()));
    }
}
