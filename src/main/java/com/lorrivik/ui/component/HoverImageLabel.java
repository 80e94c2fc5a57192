/*
 * Image label with a hand cursor that shows hoverIcon while the pointer is over it and icon
 * otherwise. The listener is the only thing that changes the icon here, so it always swaps between
 * those two.
 */
package com.lorrivik.ui.component;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HoverImageLabel extends JLabel {
	private final ImageIcon icon;
	private final ImageIcon hoverIcon;

	public HoverImageLabel(ImageIcon icon, ImageIcon hoverIcon) {
		super(icon);

		this.icon = icon;
		this.hoverIcon = hoverIcon;

		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				setIcon(hoverIcon);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setIcon(icon);
			}
		});
	}
}
