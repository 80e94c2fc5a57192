/*
 * Image formats the save dialog offers.
 */
package com.lorrivik.ui.analysis.dialog.save;

public enum TypeImageExtension {
	GIF("gif"), 
	PNG("png"), 
	JPG("jpg");

	private String extension;

	private TypeImageExtension(String extension) {
		this.extension = extension;
	}

	/**
	 * Returns the bare extension without a dot, e.g. "png".
	 */
	@Override
	public String toString() {
		return extension;
	}

}
