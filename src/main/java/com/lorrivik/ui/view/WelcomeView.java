/*
 * Paints a welcome screen: a background image with two clickable hover images that trigger the
 * application's import-RCC and new-study actions. On each paint, when the panel is smaller than
 * its preferred size, the background and both labels are shifted up and left by the same amount.
 * This keeps the labels over the same spot of the image.
 */
package com.lorrivik.ui.view;

import com.lorrivik.services.util.PropertiesUtil;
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

	private final HoverImageLabel labelRcc = new HoverImageLabel(AppIconTheme.loadIcon(Icons.WELCOME_RCC),
			AppIconTheme.loadIcon(Icons.WELCOME_RCC_HOVER));
	private final HoverImageLabel labelStudy = new HoverImageLabel(AppIconTheme.loadIcon(Icons.WELCOME_STUDY),
			AppIconTheme.loadIcon(Icons.WELCOME_STUDY_HOVER));

	private static final Dimension MIN_SIZE = new Dimension(780, 570);
	private static final Dimension PREF_SIZE = new Dimension(820, 750);

	public WelcomeView(final Application application) {
		add(labelRcc);
		add(labelStudy);

		labelRcc.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// The action is looked up on every click and invoked with a new event that carries
				// the mouse event's source and id, with the action key as its command.
				Action importRCCAction = application.getActionMap().get("actions.importRCC");
				importRCCAction.actionPerformed(new ActionEvent(event.getSource(), event.getID(),
						"actions.importRCC"));
			}
		});

		labelStudy.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				// Checked on each click, so the enabled flag decides at click time whether the
				// new-study action runs.
				if (!labelStudy.isEnabled()) {
					return;
				}
				Action createNewStudyAction = application.getActionMap().get("actions.createNewStudy");
				createNewStudyAction.actionPerformed(new ActionEvent(event.getSource(), event.getID(),
						"actions.createNewStudy"));
			}
		});

		// When "New.Study" is disabled in the properties, the label is disabled and ignores clicks.
		labelStudy.setEnabled( !PropertiesUtil.isActionDisabled( "New.Study"));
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
		// Shifts are clamped to 0..40 and 0..140; e.g. a 780x570 panel gives min(40, 820-780)=40
		// and min(140, 750-570=180)=140, while a panel of at least 820x750 gets no shift.
		int shiftWidth = Math.max(0, Math.min(40, PREF_SIZE.width - getWidth()));
		int shiftHeight = Math.max(0, Math.min(140, PREF_SIZE.height - getHeight()));
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth(), getHeight());
		backgroundIcon.paintIcon(this, g, -shiftWidth, -shiftHeight);
		// The labels are placed on each paint, after the background, so they follow the shifted
		// image; 538 and 626 are their unshifted vertical positions.
		labelRcc.setLocation(new Point(50 - shiftWidth, 538 - shiftHeight));
		labelStudy.setLocation(new Point(50 - shiftWidth, 626 - shiftHeight));
		paintChildren(g);
	}
}
