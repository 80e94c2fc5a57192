package com.lorrivik.ui.analysis.dialog.save;

import com.jidesoft.icons.IconsFactory;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * It express the behavior of how a Component is saved in a .gif file.
 */
public class GifManager implements ImageManager {

	@Override
	public File save(Component component, File file) {
		// ".gif" is appended only when the path does not exist yet and does not already end in it.
		// An existing file keeps its name whatever its extension.
		if (file.exists() == false && !file.getName().toLowerCase().endsWith(("." + TypeImageExtension.GIF).toLowerCase())) {
			file = new File(file.getPath() + "." + TypeImageExtension.GIF);
		}
		try {
			IconsFactory.writeGifToFile(component, file);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return file;
	}

}
