/*
 * Base for modal analysis dialogs. A subclass builds its JDialog through createDialog, which
 * parents the dialog on the given frame, dialog or enclosing window and adds a bottom bar with an
 * Ok button and an optional Cancel button. Subclasses supply the Ok listener and decide whether Ok
 * starts enabled. The default Cancel listener marks the status canceled and disposes the dialog.
 * Callers read getStatus once the modal dialog closes; it starts at OPERATION_IN_PROGRESS.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Abstract class for analysis dialog.
 */
public abstract class AbstractAnalysisDialog {

    /**
     * Operation is canceled by user.
     */
    public static final int OPERATION_CANCELED = 0;

    /**
     * Operation is in progress.
     */
    public static final int OPERATION_IN_PROGRESS = 1;

    /**
     * Operation was successful.
     */
    public static final int OPERATION_SUCCESS = 2;

    /**
     * Parent component.
     */
    protected final Component parent;

    /**
     * Dialog title.
     */
    protected final String title;

    /**
     * Ok button in the dialog.
     */
    protected JButton okButton;

    /**
     * Cancel button if exists.
     */
    protected JButton cancelButton;

    /**
     * Status on close.
     */
    protected int status = OPERATION_IN_PROGRESS;

    /**
     * Assigned by createDialog and used by the cancel action; null until createDialog runs.
     */
    protected JDialog dialog;

    protected AbstractAnalysisDialog(Component parent, String title) {
	this.parent = parent;
	this.title = title;
    }

    /**
     * Creates a complete dialog with content panel and OK and optional Cancel
     * buttons
     */
    protected JDialog createDialog(Dimension size, boolean showCancelButton) {
	// The parent's type selects the JDialog constructor; any other component falls back to its
	// enclosing window, which Swing returns as null for a component not inside a window.
	if (parent instanceof JFrame) {
	    dialog = new JDialog((JFrame) parent, title);
	    dialog.setMinimumSize(size);
	    dialog.setLocationRelativeTo(parent);
	} else if (parent instanceof JDialog) {
	    dialog = new JDialog((JDialog) parent, title);
	    dialog.setMinimumSize(size);
	    dialog.setLocationRelativeTo(parent);
	} else {
	    Window parentWindow = SwingUtilities.windowForComponent(parent);
	    dialog = new JDialog(parentWindow, title);
	    dialog.setMinimumSize(size);
	    dialog.setLocationRelativeTo(parentWindow);
	}

	ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_SMALL);
	dialog.setIconImage(appIcon.getImage());
	dialog.setResizable(false);
	dialog.setLayout(new BorderLayout());
	// Being modal, the dialog makes setVisible(true) block the caller until it closes, which is
	// what lets callers read the status right afterwards.
	dialog.setModal(true);
	// The button bar takes the SOUTH region, so subclass content goes in another region such as
	// CENTER.
	dialog.add(createOkCancelContent(showCancelButton), BorderLayout.SOUTH);
	return dialog;
    }

    /**
     * Creates a content with OK and Cancel buttons
     * 
     * @return component with OK and Cancel buttons
     */
    private JComponent createOkCancelContent(boolean showCancelButton) {
	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new BorderLayout());

	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
	okButton = new JButton("  Ok  ");
	// isOkButtonEnabled and getOkActionListener are called here, during createDialog, so any
	// subclass state they rely on must be ready before createDialog runs.
	okButton.setEnabled(isOkButtonEnabled());
	okButton.addActionListener(getOkActionListener());

	// Without a Cancel button, cancelButton stays null.
	if (showCancelButton) {
	    cancelButton = new JButton("Cancel");
	    cancelButton.addActionListener(getCancelActionListener());
	}
	JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
	separator.setVisible(true);
	buttonPanel.add(okButton);
	if (showCancelButton) {
	    buttonPanel.add(cancelButton);
	}
	mainPanel.add(separator, BorderLayout.NORTH);
	mainPanel.add(buttonPanel, BorderLayout.EAST);
	mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
	return mainPanel;
    }

    /**
     * Stays OPERATION_IN_PROGRESS until a listener changes it; nothing in this class changes it
     * when the window is closed from its frame.
     */
    public int getStatus() {
	return status;
    }

    protected void setStatus(int status) {
	this.status = status;
    }

    protected abstract ActionListener getOkActionListener();

    protected ActionListener getCancelActionListener() {
	return new CancelAction();
    }

    protected abstract boolean isOkButtonEnabled();

    /**
     * Records OPERATION_CANCELED before disposing, so a caller blocked on the modal dialog sees
     * the canceled status.
     */
    private class CancelAction implements ActionListener {
	@Override
	public void actionPerformed(ActionEvent e) {
	    AbstractAnalysisDialog.this.setStatus(OPERATION_CANCELED);
	    dialog.dispose();
	}
    }
}
