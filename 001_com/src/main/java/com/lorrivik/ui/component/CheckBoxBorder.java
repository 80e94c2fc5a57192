/*
 * Draws a rounded border whose top edge carries a painted check box, and makes that painted check
 * box react to the mouse. The constructor registers this object as mouse and motion listener on
 * the panel. paintBorder records where it drew the check box in checkBoxArea. The listener methods
 * forward clicks, presses and releases that land inside that area to the check box, with x shifted
 * back by INDENT. Mouse motion is turned into synthetic entered, moved and exited events. Until
 * the first paint, checkBoxArea is null and nothing is forwarded.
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
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class CheckBoxBorder implements Border, MouseListener, MouseMotionListener, UIConstants {

    private static final int INDENT = 10;

    private final JPanel panel;
    private final JCheckBox checkBox;
    private Rectangle checkBoxArea;

    private boolean mouseEnteredFlag;

    public CheckBoxBorder(final JPanel panel, final JCheckBox checkBox) {
        this.panel = panel;
        this.checkBox = checkBox;
        panel.addMouseListener(this);
        panel.addMouseMotionListener(this);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Insets insets = getBorderInsets(c);
        Insets originalInsets = ROUND_BORDER.getBorderInsets(c);
        // Half of the extra top inset added for the check box. For example, with a round-border
        // top inset of 4 and a check box 20 high, the top inset is 20, median is 8, and the
        // rounded border starts 8 pixels lower so its edge runs behind the check box.
        int median = (insets.top - originalInsets.top) / 2;
        ROUND_BORDER.paintBorder(c, g, x, y + median, width, height - median);
        Dimension checkBoxSize = checkBox.getPreferredSize();
        // The area is in panel coordinates at x INDENT, y 0, matching the coordinates of mouse
        // events on the panel. Dispatch therefore only has to undo INDENT.
        checkBoxArea = new Rectangle(INDENT, 0, checkBoxSize.width, checkBoxSize.height);
        // A new JPanel serves as the container for each paint call.
        SwingUtilities.paintComponent(g, checkBox, new JPanel(), checkBoxArea);
    }

    @Override
    public Insets getBorderInsets(Component c) {
        Insets originalInsets = ROUND_BORDER.getBorderInsets(c);
        // Grows the top inset to at least the check box height so the panel's content starts below
        // the check box.
        originalInsets.top = Math.max(originalInsets.top, checkBox.getPreferredSize().height);
        return originalInsets;
    }

    @Override
    public boolean isBorderOpaque() {
        return true;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        dispatchMouseEvent(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Only sends exited after a matching entered, so the check box sees entered and exited in
        // pairs.
        if (mouseEnteredFlag) {
            mouseEnteredFlag = false;
            dispatchMouseEvent(e, MouseEvent.MOUSE_EXITED);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        dispatchMouseEvent(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dispatchMouseEvent(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // No paint has happened yet, so there is no area to test against.
        if (checkBoxArea == null) {
            return;
        }
        boolean isInCheckBox = checkBoxArea.contains(e.getX(), e.getY());
        if (!mouseEnteredFlag && isInCheckBox) {
            mouseEnteredFlag = true;
            dispatchMouseEvent(e, MouseEvent.MOUSE_ENTERED);
        } else if (mouseEnteredFlag) {
            if (isInCheckBox) {
                dispatchMouseEvent(e, MouseEvent.MOUSE_MOVED);
            } else {
                mouseEnteredFlag = false;
                dispatchMouseEvent(e, MouseEvent.MOUSE_EXITED);
            }
        }
    }

    /**
     * Forwards the event under its own id, but only when it falls inside the painted check box
     * area.
     */
    private void dispatchMouseEvent(MouseEvent e) {
        if (checkBoxArea != null && checkBoxArea.contains(e.getX(), e.getY())) {
            dispatchMouseEvent(e, e.getID());
        }
    }

    private void dispatchMouseEvent(MouseEvent e, int eventId) {
        Point point = e.getPoint();
        point.translate(-INDENT, 0);
        // Gives the check box the size it was painted at, so the translated point lies within its
        // bounds while it handles the event.
        checkBox.setSize(checkBoxArea.width, checkBoxArea.height);
        checkBox.dispatchEvent(new MouseEvent(checkBox, eventId, e.getWhen(), e.getModifiers(), point.x, point.y,
                e.getClickCount(), e.isPopupTrigger(), e.getButton()));
        // If handling the event left the check box invalid, the panel is repainted, which redraws
        // the border and the check box drawn on it.
        if (!checkBox.isValid()) {
            panel.repaint();
        }
    }
}
