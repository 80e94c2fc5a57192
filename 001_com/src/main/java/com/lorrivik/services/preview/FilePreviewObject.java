/*
 * Defines one import file shown in a preview: its selection state, name, codeset name and type,
 * backing File, date, load and multiplexing flags, and an import error, plus the codeset-type
 * queries from CodesetTypeAware.
 */
package com.lorrivik.services.preview;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.CodesetTypeAware;

import java.io.File;
import java.util.Date;

public interface FilePreviewObject extends CodesetTypeAware {

    boolean isSelected();

    void setSelected(boolean selected);

    String getFileName();

    void setFileName(String fileName);

    String getCodesetName();

    void setCodesetName(String codesetName);

    File getFileObject();

    void setFileObject(File file);

    boolean isCodesetLoaded();

    void setCodesetLoaded(boolean codesetLoaded);

    void setMultiplexedFlag(boolean multiplexed);

    void setMultiplexed32Flag(boolean multiplexed);

    @Override
    boolean isMultiplexing32();

    @Override
    CodesetType getCodesetType();

    void setCodesetType(CodesetType codesetType);

    Date getDate();

    void setDate(Date date);

    /**
     * Both implementations in this package return true exactly when an import error has been set.
     */
    boolean hasImportError();

    Exception getImportError();

    void setImportError(Exception exception);
}
