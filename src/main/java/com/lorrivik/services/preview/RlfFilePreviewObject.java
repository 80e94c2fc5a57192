package com.lorrivik.services.preview;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnalyteTypeAware;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.SystemType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Preview of an RLF file. RLFs are never multiplexed and carry no system type, so those getters
 * return fixed values and the multiplex setters ignore input.
 */
public class RlfFilePreviewObject implements FilePreviewObject, AnalyteTypeAware {
    private File fileObject;
    private String fileName;
    private String codesetName;

    private boolean selected;
    private boolean codesetLoaded;
    private boolean codesetEmpty;   // whether or not the corresponding codeset is missing or has no lanes

    private Date date;
    private String version;
    /**
     * Kept as raw text from the file; no numeric parsing is done.
     */
    private String nSpot;
    private String backbone;
    private String nBasePair;

    private Exception importError;

    private List<AnalyteTypeDetails> analyteTypeDetailsList;
    private List<FileRecord> fileRecords;

    public boolean containsAnalyteType(AnalyteType analyteType) {
        return AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, analyteType);
    }

    public boolean isMultiplexed() {
    	// Fixed false regardless of setMultiplexed, which is a no-op here.
    	return false;  // RLFs are not multiplex
    }

    public boolean isMultiplexed32() {
    	return false;  // RLFs are not multiplex
    }

    public SystemType getSystemType() {
    	// No header is read for RLFs, unlike the RCC preview which parses its file.
    	return SystemType.NONE;
    }

    /**
     * Has import error boolean.
     *
     * @return the boolean
     */
    @Override public boolean hasImportError() {
        return importError != null;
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
     * Is selected.
     *
     * @return the boolean
     */
    @Override
    public boolean isSelected() {
        return selected;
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
     * Gets date.
     *
     * @return the date
     */
    @Override
    public Date getDate() {
        return date;
    }

    /**
     * Gets version.
     *
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets n spot.
     *
     * @return the n spot
     */
    public String getNSpot() {
        return nSpot;
    }

    /**
     * Gets backbone.
     *
     * @return the backbone
     */
    public String getBackbone() {
        return backbone;
    }

    /**
     * Gets n base pair.
     *
     * @return the n base pair
     */
    public String getNBasePair() {
        return nBasePair;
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
        // Same upper casing as the RCC preview, so names taken from RLF file names match RCC
        // GeneRLF values case-insensitively.
        this.codesetName = codesetName != null ? codesetName.toUpperCase() : null;     // Codeset names are upper cased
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
     * Sets date.
     *
     * @param date the date
     */
    @Override
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Sets version.
     *
     * @param version the version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sets n spot.
     *
     * @param nSpot the n spot
     */
    public void setNSpot(String nSpot) {
        this.nSpot = nSpot;
    }

    /**
     * Sets backbone.
     *
     * @param backbone the backbone
     */
    public void setBackbone(String backbone) {
        this.backbone = backbone;
    }

    /**
     * Sets n base pair.
     *
     * @param nBasePair the n base pair
     */
    public void setNBasePair(String nBasePair) {
        this.nBasePair = nBasePair;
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

	/**
	 * Intentionally ignored; isMultiplexed always returns false for RLFs.
	 */
	@Override
	public void setMultiplexed(boolean flag) {
	}

	/**
	 * Intentionally ignored; isMultiplexed32 always returns false for RLFs.
	 */
	@Override
	public void setMultiplexed32(boolean flag) {
	}
}
