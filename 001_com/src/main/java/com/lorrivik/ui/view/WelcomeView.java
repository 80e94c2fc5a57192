/*
 * Shows a welcome panel with a white fill, a background image and two hover images. Clicking the
 * first image runs the application action registered as "actions.importRCC", and clicking the
 * second runs "actions.createNewStudy". paint positions both images at fixed offsets over the
 * background and shifts the whole picture up and left when the panel is smaller than its preferred
 * size.
 */
package com.lorrivik.ui.view;

import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.HoverImageLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class WelcomeView extends JPanel {

	private final ImageIcon backgroundIcon = AppIconTheme.loadIcon(Icons.WELCOME_BACKGROUND);
	private final HoverImageLabel labelRcc = new HoverImageLabel(AppIconTheme.loadIcon(Icons.WELCOME_RCC), AppIconTheme.loadIcon(Icons.WELCOME_RCC_HOVER));
	private final HoverImageLabel labelStudy = new HoverImageLabel(AppIconTheme.loadIcon(Icons.WELCOME_STUDY), AppIconTheme.loadIcon(Icons.WELCOME_STUDY_HOVER));

	private static final Dimension MIN_SIZE = new Dimension(780, 570);
	private static final Dimension PREF_SIZE = new Dimension(820, 750);
	
	public WelcomeView(final Application application) {
		super();
		
		add(labelRcc);
		add(labelStudy);

		labelRcc.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The key must be registered in the application's action map; otherwise get
				// returns null and the call that follows throws.
				Action action = application.getActionMap().get("actions.importRCC");
				action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "actions.importRCC"));
			}
		});

		labelStudy.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Action action = application.getActionMap().get("actions.createNewStudy");
				action.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "actions.createNewStudy"));
			}
		});

	}

	@Override
	public Dimension getMinimumSize() {
		return MIN_SIZE;
	}

	@Override
	public Dimension getPreferredSize() {
		return PREF_SIZE;
	}

	@Override
	public void paint(Graphics g) {
		// The shift is clamped to the range 0..40 horizontally and 0..140 vertically. For example,
		// a width of 800 gives 820-800 = 20, a width of 700 gives 120, which is capped at 40, and
		// a width of 900 gives -80, which becomes 0.
		int shiftWidth = Math.max(0, Math.min(40, PREF_SIZE.width - getWidth())); 
		int shiftHeight = Math.max(0, Math.min(140, PREF_SIZE.height - getHeight())); 
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		backgroundIcon.paintIcon(this, g, -shiftWidth, -shiftHeight);
		// The labels are moved on every paint, so the same shift is applied to both them and the
		// background; drawing the children afterwards keeps the labels on top of the image.
		labelRcc.setLocation(new Point(50 - shiftWidth, 538 - shiftHeight));
		labelStudy.setLocation(new Point(50 - shiftWidth, 626 - shiftHeight));
		paintChildren(g);
	}
}
