/*
 * Base for import pages that keep their own list of file-set listeners, which subclasses notify
 * directly.
 */
package com.lorrivik.ui.component.dialog.importfiles.importrcc;

import com.lorrivik.ui.component.custom.CustomComponent;

import java.util.ArrayList;
import java.util.List;

public abstract class ImportRccAbstractPage extends CustomComponent {
    /**
     * Subclasses iterate this list themselves to notify, and adding the same listener twice stores
     * it twice.
     */
    protected List<FileSetChangedListener> listeners = new ArrayList<>();      /*list of listeners*/
    
    /**
     * Null listeners are silently ignored here and in remove.
     */
    public void addFileSetChangedListener(FileSetChangedListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
    
    public void removeFileSetChangedListener(FileSetChangedListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
    
}
