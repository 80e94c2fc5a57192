/*
 * Paints a ROUND_BORDER-based border with a check box drawn into its top edge, and passes mouse
 * input over that drawn area on to the check box so it can be used even though it is not a child
 * component. paintBorder draws the check box with SwingUtilities.paintComponent and records where
 * it went in checkBoxArea. The mouse handlers test events against that rectangle, so nothing is
 * forwarded before the first paint. mouseEnteredFlag tracks whether the pointer is over the check
 * box, which lets plain component motion become entered, moved and exited events for the check
 * box.
 */
package com.lorrivik.ui.component;

import com.lorrivik.ui.UIConstants;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class CheckBoxBorder implements Border, MouseListener, MouseMotionListener, UIConstants {
	/**
	 * Horizontal offset of the check box from the component's left edge; painting places it there,
	 * and dispatchMouseEvent subtracts it to get check box coordinates.
	 */
	private static final int INDENT = 10;
	private JComponent component;
	private JCheckBox checkBox;
	private Rectangle checkBoxArea;
	private boolean mouseEnteredFlag;

	/**
	 * Registers on the component passed in, so the mouse handling only lines up with the drawing
	 * when this border is installed on that same component.
	 */
	public CheckBoxBorder(JComponent component, JCheckBox checkBox) {
		this.component = component;
		this.checkBox = checkBox;

		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets insets = getBorderInsets(c);
		Insets originalInsets = ROUND_BORDER.getBorderInsets(c);

		// Moves the border's top line down by half of the extra top inset, so the line runs
		// through the middle of the check box row; e.g. check box 20 high and a border top of 4
		// give a top inset of 20 and an offset of (20 - 4) / 2 = 8.
		int median = (insets.top - originalInsets.top) / 2;
		ROUND_BORDER.paintBorder(c, g, x, y + median, width, height - median);

		Dimension checkBoxSize = checkBox.getPreferredSize();
		// Rebuilt on every paint in the component's own coordinates at (INDENT, 0), so hit tests
		// follow the check box's current preferred size.
		checkBoxArea = new Rectangle(INDENT, 0, checkBoxSize.width, checkBoxSize.height);
		SwingUtilities.paintComponent(g, checkBox, new JPanel(), checkBoxArea);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Insets originalInsets = ROUND_BORDER.getBorderInsets(c);
		// The top inset is at least the check box height, so content laid out inside the border
		// never overlaps the check box.
		originalInsets.top = Math.max(originalInsets.top, checkBox.getPreferredSize().height);
		return originalInsets;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		dispatchMouseEvent(event);
	}

	@Override
	public void mouseEntered(MouseEvent event) {
	}

	@Override
	public void mouseExited(MouseEvent event) {
		// Leaving the whole component also ends a hover over the check box, but an exited event
		// goes out only if an entered one was sent.
		if (mouseEnteredFlag) {
			mouseEnteredFlag = false;
			dispatchMouseEvent(event, MouseEvent.MOUSE_EXITED);
		}
	}

	@Override
	public void mousePressed(MouseEvent event) {
		dispatchMouseEvent(event);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		dispatchMouseEvent(event);
	}

	@Override
	public void mouseDragged(MouseEvent event) {
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		if (checkBoxArea == null) {
			return;
		}

		// Turns component motion into check box hover events: entered when the pointer first comes
		// inside the area, moved while it stays, exited when it leaves.
		boolean isInCheckBox = checkBoxArea.contains(event.getX(), event.getY());

		if (!mouseEnteredFlag && isInCheckBox) {
			mouseEnteredFlag = true;
			dispatchMouseEvent(event, MouseEvent.MOUSE_ENTERED);
		}
		else if (mouseEnteredFlag) {
			if (isInCheckBox) {
				dispatchMouseEvent(event, MouseEvent.MOUSE_MOVED);
			}
			else {
				mouseEnteredFlag = false;
				dispatchMouseEvent(event, MouseEvent.MOUSE_EXITED);
			}
		}
	}

	/**
	 * Forwards an event with its own ID, but only when it falls inside the painted check box area;
	 * the null test covers events before the first paint.
	 */
	private void dispatchMouseEvent(MouseEvent event) {
		if (checkBoxArea != null && checkBoxArea.contains(event.getX(), event.getY())) {
			dispatchMouseEvent(event, event.getID());
		}
	}

	private void dispatchMouseEvent(MouseEvent event, int eventId) {
		Point point = event.getPoint();
		// Shifts the point left by INDENT into the check box's coordinates; the y value needs no
		// change because the area starts at 0.
		point.translate(-INDENT, 0);
		// Gives the check box the size it was painted at, since no container lays it out here.
		checkBox.setSize(checkBoxArea.width, checkBoxArea.height);
		checkBox.dispatchEvent(new MouseEvent(checkBox, eventId, event.getWhen(), event.getModifiers(), point.x,
				point.y, event.getClickCount(), event.isPopupTrigger(), event.getButton()));

		// Repaints the host component when the check box reports itself invalid, so any change of
		// state shows up in the painted copy.
		if (!checkBox.isValid()) {
			component.repaint();
		}
	}
}
