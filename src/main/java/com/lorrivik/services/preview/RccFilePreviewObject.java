package com.lorrivik.services.preview;

import com.jidesoft.comparator.AlphanumComparator;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.SystemType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.importing.impl.RccContentType;
import com.lorrivik.services.importing.impl.RccData;
import com.lorrivik.services.importing.impl.RccFileParser;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RccFilePreviewObject implements FilePreviewObject, Comparable<RccFilePreviewObject> {
    /**
     * Key looked up in the RCC header map; an absent key yields SystemType.NONE.
     */
    private static final String SYSTEM_TYPE = "systemtype";

    private File fileObject;
    private String fileName;
    private String codesetName;

    private Date date;
    private boolean selected;
    private boolean fileLoaded;     // whether or not the corresponding rcc file is already loaded
    private boolean codesetLoaded;  // whether or not the corresponding codeset is loaded
    private boolean codesetEmpty;   // whether or not the corresponding codeset is missing or has no lanes
    private boolean multiplexed;
    private boolean multiplexed32;
    private boolean fileDuplicated;
    private Exception importError;

    private List<AnalyteTypeDetails> analyteTypeDetailsList;
    private List<FileRecord> fileRecords;


    /**
     * Returns whatever the utility reports for the list, which stays null until a helper or
     * setupCodesetAlreadyLoaded sets it.
     */
    public boolean containsAnalyteType(AnalyteType analyteType) {
        return AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, analyteType);
    }


    /**
     * Re-parses the file header on every call rather than caching, so repeated calls cost file
     * reads and require fileObject to be set and readable.
     */
    public SystemType getSystemType()
	{
		RccFileParser parser = new RccFileParser();
        RccData rccData = parser.parse(this.fileObject, RccContentType.HEADER_ATTRIBUTES);
        
        Map<String, String> headerMap = rccData.getHeaderMap();
        String value = headerMap.get(SYSTEM_TYPE);

        // An unknown or missing system type value falls back to NONE, so callers never see null.
        SystemType systemType = SystemType.getSystemType(value);
        return systemType != null ? systemType : SystemType.NONE;
	}
    
    
    /**
     * Has import error boolean.
     *
     * @return the boolean
     */
    @Override public boolean hasImportError() {
        return importError != null;
    }

    /**
     * compareTo.
     *
     * @param rccFilePreviewObject the rcc file preview object
     * @return the integer
     */

    @Override
    public int compareTo(RccFilePreviewObject rccFilePreviewObject) {
        // Alphanumeric ordering puts "file2" before "file10", unlike plain string order. A new
        // comparator is built per call, and a null file name on either side is passed straight
        // through.
        return new AlphanumComparator().compare(getFileName(), rccFilePreviewObject.getFileName());
    }

    // ----------------------------- Getters and setters ------------------------------------

    /**
     * Gets file object.
     *
     * @return the file object
     */
    @Override
    public File getFileObject() {
        return fileObject;
    }

    /**
     * Gets file name.
     *
     * @return the file name
     */
    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Gets codeset name.
     *
     * @return the codeset name
     */
    @Override
    public String getCodesetName() {
        return codesetName;
    }

    /**
     * Gets date.
     *
     * @return the date
     */
    @Override
    public Date getDate() {
        return date;
    }

    /**
     * Is selected.
     *
     * @return the boolean
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Is file loaded.
     *
     * @return the boolean
     */
    public boolean isFileLoaded() {
        return fileLoaded;
    }

    /**
     * Is codeset loaded.
     *
     * @return the boolean
     */
    @Override
    public boolean isCodesetLoaded() {
        return codesetLoaded;
    }

    @Override
    public boolean isCodesetEmpty() {
        return codesetEmpty;
    }

    /**
     * Is multiplexed.
     *
     * @return the boolean
     */
    public boolean isMultiplexed() {
        return multiplexed;
    }

    /**
     * Is multiplexed 32.
     *
     * @return the boolean
     */
    public boolean isMultiplexed32() {
        return multiplexed32;
    }

    /**
     * Is file duplicated.
     *
     * @return the boolean
     */
    public boolean isFileDuplicated() {
        return fileDuplicated;
    }

    /**
     * Gets import error.
     *
     * @return the import error
     */
    @Override
    public Exception getImportError() {
        return importError;
    }

    /**
     * Gets analyte type details list.
     *
     * @return the analyte type details list
     */
    @Override
    public List<AnalyteTypeDetails> getAnalyteTypeDetailsList() {
        return analyteTypeDetailsList;
    }

    /**
     * Gets file records.
     *
     * @return the file records
     */
    @Override
    public List<FileRecord> getFileRecords() {
        return fileRecords;
    }



    // ----------------------------- Setters------------------------------------

    /**
     * Sets file object.
     *
     * @param fileObject the file object
     */
    @Override
    public void setFileObject(File fileObject) {
        this.fileObject = fileObject;
    }

    /**
     * Sets file name.
     *
     * @param fileName the file name
     */
    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Sets codeset name.
     *
     * @param codesetName the codeset name
     */
    @Override
    public void setCodesetName(String codesetName) {
        // Upper casing here keeps the stored name in step with the codeset lookup, so "abc" and
        // "ABC" match the same codeset. Null stays null.
        this.codesetName = codesetName != null ? codesetName.toUpperCase() : null;    // Codeset names are upper cased
    }

    /**
     * Sets date.
     *
     * @param date the date
     */
    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets selected.
     *
     * @param selected the selected
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Sets file loaded.
     *
     * @param fileLoaded the file loaded
     */
    public void setFileLoaded(boolean fileLoaded) {
        this.fileLoaded = fileLoaded;
    }

    /**
     * Sets codeset loaded.
     *
     * @param codesetLoaded the codeset loaded
     */
    @Override
    public void setCodesetLoaded(boolean codesetLoaded) {
        this.codesetLoaded = codesetLoaded;
    }

    /**
     * Sets codeset empty.
     *
     * @param codesetEmpty the codeset empty
     */
    @Override
    public void setCodesetEmpty(boolean codesetEmpty) {
        this.codesetEmpty = codesetEmpty;
    }

    /**
     * Sets multiplexed.
     *
     * @param multiplexed the multiplexed
     */
    @Override
    public void setMultiplexed(boolean multiplexed) {
        this.multiplexed = multiplexed;
    }

    /**
     * Sets multiplexed 32.
     *
     * @param multiplexed32 the multiplexed 32
     */
    @Override
    public void setMultiplexed32(boolean multiplexed32) {
        this.multiplexed32 = multiplexed32;
    }

    /**
     * Sets file duplicated.
     *
     * @param fileDuplicated the file duplicated
     */
    public void setFileDuplicated(boolean fileDuplicated) {
        this.fileDuplicated = fileDuplicated;
    }

    /**
     * Sets import error.
     *
     * @param importError the import error
     */
    @Override
    public void setImportError(Exception importError) {
        this.importError = importError;
    }

    /**
     * Sets analyte type details list.
     *
     * @param analyteTypeDetailsList the analyte type details list
     */
    public void setAnalyteTypeDetailsList(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        this.analyteTypeDetailsList = analyteTypeDetailsList;
    }

    /**
     * Sets file records.
     *
     * @param fileRecords the file records
     */
    public void setFileRecords(List<FileRecord> fileRecords) {
        this.fileRecords = fileRecords;
    }
}
