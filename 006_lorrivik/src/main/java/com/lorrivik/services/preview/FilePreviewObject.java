/*
 * Describes one file listed for import in a preview: its name and File handle, the codeset it
 * names, whether that codeset is already loaded, its type and date, a selection flag, and a slot
 * for an import error.
 */
package com.lorrivik.services.preview;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.CodesetTypeAware;

import java.io.File;
import java.util.Date;

public interface FilePreviewObject extends CodesetTypeAware{

    boolean isSelected();

    void setSelected(boolean selected);

    String getFileName();

    void setFileName(String fileName);

    String getCodesetName();

    void setCodesetName(String codesetName);

    File getFileObject();

    void setFileObject(File fileObject);

    boolean isCodesetLoaded();

    void setCodesetLoaded(boolean codesetLoaded);

    void setMultiplexedFlag(boolean flag);

    @Override
    CodesetType getCodesetType();

    void setCodesetType(CodesetType codesetType);

    Date getDate();

    void setDate(Date date);
    
    /**
     * Both implementations here answer true exactly when a non-null exception has been stored with
     * setImportError.
     */
    boolean hasImportError();

    Exception getImportError();

    void setImportError(Exception exception);

}
