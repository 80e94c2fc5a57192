package com.lorrivik.ui.analysis.dialog.save;

import javax.swing.filechooser.FileFilter;

/**
 * Provides a ImageManager according to the filter type image.
 */
public class FactoryImageManager {

    /**
     * Returns a reference to a ImageManager according to the filter selected.
     *
     * @param fileFilter reference to the FileFilter.
     * @return  reference to a ImageManager.
     */
    public static ImageManager create(FileFilter fileFilter) {
        // Classes are compared exactly, so a subclass of one of these filters is not matched and
        // falls through to null.
        if (fileFilter.getClass() == JpgFilter.class) {
            return new JpgManager();
        } else if (fileFilter.getClass() == PngFilter.class) {
            return new PngManager();
        } else if (fileFilter.getClass() == GifFilter.class) {
            return new GifManager();
        } else {
            // Any other filter, such as the chooser's accept-all filter, yields null.
            return null;
        }
    }

}
