/*
 * Label that shows its text as HTML, kept on one line by nobr. On hover the text is underlined and
 * a hand cursor appears; otherwise it is plain with the default cursor.
 */
package com.lorrivik.ui.component;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class JLink extends JLabel {
	private final String text;

	public JLink(String content) {
		text = content;
		// Sets the plain look at once, so the label has text and a cursor before any mouse event
		// arrives.
		rollOut();

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				rollOver();
			}

			@Override
			public void mouseExited(MouseEvent e) {
				rollOut();
			}
		});
	}

	private void rollOut() {
		setText("<html><nobr>" + text + "</nobr></html>");
		setCursor(Cursor.getDefaultCursor());
	}

	private void rollOver() {
		setText("<html><nobr><U>" + text + "</U></nobr></html>");
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
}
