package com.lorrivik.services.preview;

import com.lorrivik.model.AnalyteTypeAware;
import com.lorrivik.model.FileRecord;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Common view of an RCC or RLF file offered for import. Implementations hold no guarantee that
 * fields are set; getters may return null until a parser or the setup methods of
 * FilePreviewService fill them. The codeset name setter is expected to upper case its argument so
 * lookups by codeset name match.
 */
public interface FilePreviewObject extends AnalyteTypeAware
{
    /**
     * Gets file object.
     *
     * @return the file object
     */
    public File getFileObject();

    /**
     * Gets file name.
     *
     * @return the file name
     */
    public String getFileName();

    /**
     * Gets codeset name.
     *
     * @return the codeset name
     */
    public String getCodesetName();

    /**
     * Gets date.
     *
     * @return the date
     */
    public Date getDate();

    /**
     * Is selected.
     *
     * @return the boolean
     */
    public boolean isSelected();

    /**
     * Is codeset loaded.
     *
     * @return the boolean
     */
    public boolean isCodesetLoaded();

    /**
     * Is codeset empty.
     *
     * @return the boolean
     */
    public boolean isCodesetEmpty();

    /**
     * Gets import error.
     *
     * @return the import error
     */
    public Exception getImportError();

    /**
     * Has import error.
     *
     * @return the boolean
     */
    public boolean hasImportError();

    /**
     * Gets file records.
     *
     * @return the file records
     */
    public List<FileRecord> getFileRecords();


    // *********** Setters

    /**
     * Sets file object.
     *
     * @param fileObject the file object
     */
    public void setFileObject(File fileObject);

    /**
     * Sets file name.
     *
     * @param fileName the file name
     */
    public void setFileName(String fileName);

    /**
     * Sets codeset name.
     *
     * @param codesetName the codeset name
     */
    public void setCodesetName(String codesetName);

    /**
     * Sets date.
     *
     * @param date the date
     */
    public void setDate(Date date);

    /**
     * Sets selected.
     *
     * @param selected the selected
     */
    public void setSelected(boolean selected);

    /**
     * Sets codeset loaded.
     *
     * @param codesetLoaded the codeset loaded
     */
    public void setCodesetLoaded(boolean codesetLoaded);

    /**
     * Sets codeset empty.
     *
     * @param codesetEmpty the codeset empty
     */
    public void setCodesetEmpty(boolean codesetEmpty);

    /**
     * Sets multiplexed.
     *
     * @param multiplexed the multiplexed
     */
    public void setMultiplexed(boolean multiplexed);

    /**
     * Sets multiplexed 32.
     *
     * @param multiplexed32 the multiplexed 32
     */
    public void setMultiplexed32(boolean multiplexed32);

    /**
     * Sets import error.
     *
     * @param importError the import error
     */
    public void setImportError(Exception importError);
}
