package com.lorrivik.ui.analysis.dialog.save;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * It express the behavior of how a Component is saved in a .jpg file.
 */
public class JpgManager implements ImageManager {

	@Override
	public File save(Component component, File file) {
		// The image is sized to the component's current bounds. A zero width or height makes
		// BufferedImage throw.
		BufferedImage b = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		component.print(b.createGraphics());
		// The suffix is added only when the chosen path does not exist yet and does not already end in it.
		if (file.exists() == false && !file.getName().toLowerCase().endsWith(("." + TypeImageExtension.JPG).toLowerCase())) {
			file = new File(file.getPath() + "." + TypeImageExtension.JPG);
		}
		try {
			ImageIO.write(b, "jpg", file);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return file;
	}

}
