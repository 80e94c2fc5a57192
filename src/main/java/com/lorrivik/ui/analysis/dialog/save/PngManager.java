package com.lorrivik.ui.analysis.dialog.save;

import com.jidesoft.icons.IconsFactory;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class PngManager implements ImageManager {

	@Override
	public File save(Component component, File file) {
		// ".png" is appended only for a path that does not exist yet and does not already end in it.
		if(file.exists() == false && !file.getName().toLowerCase().endsWith(("." + TypeImageExtension.PNG).toLowerCase())){
			file = new File(file.getPath() + "." + TypeImageExtension.PNG);
		}
		try {
			IconsFactory.writePngToFile(component, file);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return file;
	}

}
