/*
 * A panel whose setEnabled calls are ignored whenever isAvailable returns false.
 */
package com.lorrivik.ui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class CustomJPanel extends JPanel {
	public CustomJPanel(LayoutManager layout) {
		super(layout);
	}
	
	public boolean isAvailable() {
		// A subclass that returns false here keeps its enabled state fixed.
		return true;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (isAvailable()) {
			super.setEnabled(enabled);
		}
	}
}
