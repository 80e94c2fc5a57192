package com.lorrivik.ui.component;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Link label that opens its address in the system browser when clicked. A null address makes a
 * label that opens nothing.
 */
public class LinkedLabel extends JLink {
	private static final Logger LOGGER = Logger.getLogger(LinkedLabel.class);

	public LinkedLabel(String text, final URI uri) {
		super(text);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The checks run on every click, so where browsing is unsupported a click quietly
				// does nothing.
				if (uri == null || !Desktop.isDesktopSupported()
						|| !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					return;
				}
				try {
					// A failed browser launch is only logged; the user sees no message.
					Desktop.getDesktop().browse(uri);
				} catch (Exception ex) {
					LOGGER.error("Can't open " + uri, ex);
				}
			}
		});
	}
}
