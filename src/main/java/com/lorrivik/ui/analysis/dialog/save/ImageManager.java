package com.lorrivik.ui.analysis.dialog.save;

import java.awt.Component;
import java.io.File;

/**
 * It defines an interface to define the behavior of how a Component is saved according to the extension of the file.
 */
public interface ImageManager {

    /**
     * It saves a Component in a file according to the extension of the file.
     *
     * @param component Component to save.
     * @param file      File to save the component.
     * @return A reference to the file saved.
     * @throws java.io.UncheckedIOException if the file cannot be written.
     */
    public File save(Component component, File file);
}
