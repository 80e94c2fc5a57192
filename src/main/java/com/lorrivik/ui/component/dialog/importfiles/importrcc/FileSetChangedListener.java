/*
 * Callback that an import page fires whenever its set of files changes.
 */
package com.lorrivik.ui.component.dialog.importfiles.importrcc;

public interface FileSetChangedListener {

    void fileSetChanged();
}
