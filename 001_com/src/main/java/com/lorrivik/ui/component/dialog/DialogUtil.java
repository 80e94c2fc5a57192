/*
 * Static helpers build JIDE option panes for warnings, messages, confirmations, errors and
 * progress, and show each one as a document-modal dialog. Every method follows the same order:
 * configure the pane, create the dialog, pack it, show it, then dispose it. Because the dialog is
 * modal, setVisible(true) blocks until the dialog is hidden, so any code after it reads the user's
 * final choice. Optional detail lines or an exception report go into a collapsible details area,
 * which DetailsPanel renders as read-only scrolling text. The two progress methods hand the dialog
 * to a DialogProgressMonitor and signal it to start once the window opens.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.JideOptionPane;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.util.SystemInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DialogUtil {

	public static void showWarning(Component parent, String title, String message, ImageIcon icon) {
		JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.WARNING_MESSAGE, 3, icon);
		optionPane.setTitle(title);

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static void showWarning(Component parent, String title, String message) {
		JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.WARNING_MESSAGE, 3);
		optionPane.setTitle(title);

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.pack();
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Unlike the plain warnings, this dialog is resizable so the user can enlarge the expandable
	 * details area.
	 */
	public static void showWarning(Component parent, String title, String message, Object[] details, ImageIcon icon) {
		JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.WARNING_MESSAGE, 3, icon);
		optionPane.setTitle(title);
		if (details != null) {
			optionPane.setDetails(new DetailsPanel(details));
		}

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setResizable(true);
		dialog.pack();
		dialog.setVisible(true);
		// The details section is collapsed again only after the modal dialog has closed.
		optionPane.setDetailsVisible(false);
		dialog.dispose();
	}

	/**
	 * Delegates with null details, so the dialog has no details section.
	 */
	public static void showMessage(Component parent, String title, String message, ImageIcon icon, boolean alwaysOnTop) {
		showMessage(parent, title, message, null, icon, alwaysOnTop);
	}

	public static void showMessage(Component parent, String title, String message, Object[] details, ImageIcon icon, boolean alwaysOnTop) {
		JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.INFORMATION_MESSAGE, 3, icon);
		optionPane.setTitle(title);
		if (details != null) {
			optionPane.setDetails(new DetailsPanel(details));
		}

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setAlwaysOnTop(alwaysOnTop);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.setResizable(true);
		dialog.pack();
		dialog.setVisible(true);
		optionPane.setDetailsVisible(false);
		dialog.dispose();
	}

	/**
	 * Delegates with null details and returns true only when OK was chosen.
	 */
	public static boolean showConfirmation(Component parent, String title, String message, ImageIcon icon) {
		return showConfirmation(parent, title, message, null, icon);
	}




	public static boolean showConfirmation(Component parent, String title, String message, Object[] details, ImageIcon icon) {
		JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION, icon);
		optionPane.setTitle(title);
		if (details != null) {
			optionPane.setDetails(new DetailsPanel(details));
		}

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.pack();
		dialog.setVisible(true);
		optionPane.setDetailsVisible(false);
		dialog.dispose();

		Object result = optionPane.getValue();
		// A closed window leaves a non-Number value, so it counts as not confirmed.
		return result instanceof Number && ((Number) result).intValue() == JOptionPane.OK_OPTION;
	}
	public static boolean showYesNoConfirmation(Component parent, String title, String message, Object[] details, ImageIcon icon) {
		JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, icon);
		optionPane.setTitle(title);
		if (details != null) {
			optionPane.setDetails(new DetailsPanel(details));
		}

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.pack();
		dialog.setVisible(true);
		optionPane.setDetailsVisible(false);
		dialog.dispose();

		Object result = optionPane.getValue();
		// JOptionPane.YES_OPTION and OK_OPTION are both 0, so choosing Yes returns true and
		// choosing No or closing the window returns false.
		return result instanceof Number && ((Number) result).intValue() == JOptionPane.OK_OPTION;
	}

	public static int showYesNoCancelConfirmation(Component parent, String title, String message, Object[] details, ImageIcon icon) {
	    JideOptionPane optionPane = new JideOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, icon);
	    optionPane.setTitle(title);
	    if (details != null) {
	        optionPane.setDetails(new DetailsPanel(details));
	    }
	    JDialog dialog = optionPane.createDialog(parent, title);
	    dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
	    dialog.pack();
	    dialog.setVisible(true);
	    optionPane.setDetailsVisible(false);
	    dialog.dispose();
	    // Returns the chosen option index, and maps any non-Number value, such as the result of
	    // closing the window, to CANCEL_OPTION.
	    return (optionPane.getValue() instanceof Number)? ((Number)optionPane.getValue()).intValue():JOptionPane.CANCEL_OPTION;
	}

	public static void showError(Component parent, String title, String message, Exception exception) {
		// The HTML prompt about the Details button is used only when an exception is supplied;
		// otherwise the plain message is shown with no details.
		String text = exception == null ? message : "<html>" + message + "<br>" +
				"Click \"Details\" button to see more information about error...";
		JideOptionPane optionPane = new JideOptionPane(text, JOptionPane.ERROR_MESSAGE, 3);
		optionPane.setTitle(title);
		if (exception != null) {
			optionPane.setDetails(printException(exception));
		}

		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.pack();
		dialog.setVisible(true);
		optionPane.setDetailsVisible(false);
		dialog.dispose();
	}

	public static void showProgress(Component parent, String title, final DialogProgressMonitor monitor) {
		JideOptionPane optionPane = new JideOptionPane(
				monitor, JOptionPane.INFORMATION_MESSAGE, 3, monitor.getIcon(),
				new Object[] { "Cancel" });
		// Replace the default handler of the Cancel button so it only flags the monitor as cancelled
		JButton button = (JButton) ((JComponent) optionPane.getComponent(3)).getComponent(0);
		// The button is found by its position in the pane's child components, and its first
		// registered listener is removed before the replacement is added.
		button.removeActionListener(button.getActionListeners()[0]);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				monitor.setCancelled(true);
			}
		});
		optionPane.setTitle(title);
		JDialog dialog = optionPane.createDialog(parent, title);
		// Closing the window does not dispose it; windowClosing below only marks the monitor as
		// cancelled, and the dialog stays open until something hides it.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowListener() {
			public void windowOpened(WindowEvent e) {
			}

			public void windowClosing(WindowEvent e) {
				monitor.setCancelled(true);
			}

			public void windowClosed(WindowEvent e) {
			}

			public void windowIconified(WindowEvent e) {
			}

			public void windowDeiconified(WindowEvent e) {
			}

			public void windowActivated(WindowEvent e) {
			}

			public void windowDeactivated(WindowEvent e) {
			}
		});
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		// The monitor receives the dialog so that it can reach it while the modal setVisible call
		// below is blocking.
		monitor.setDialog(dialog);
		dialog.pack();
		// setCanStart fires only after the window has opened, so the monitored work cannot begin
		// before the dialog is on screen.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				monitor.setCanStart(true);
			}
		});
		dialog.setVisible(true);
		dialog.dispose();
	}

	public static void showNoCancelProgress(Component parent, String title, final DialogProgressMonitor monitor) {
		// The empty options array leaves the pane with no buttons, and the close operation below
		// ignores the window's close box, so only the monitor can end this dialog.
		JideOptionPane optionPane = new JideOptionPane(
				monitor, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION, monitor.getIcon(),
				new Object[] {});
		optionPane.setTitle(title);
		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		monitor.setDialog(dialog);
		dialog.pack();
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				monitor.setCanStart(true);
			}
		});
		dialog.setVisible(true);
		dialog.dispose();
	}

	/**
	 * Joins each element followed by a newline; for example {"a", "b"} gives "a\nb\n", and a null
	 * element is written as "null".
	 */
	private static String printStringArray(Object[] array) {
		StringBuilder builder = new StringBuilder();
		for (Object str : array) {
			builder.append(str).append("\n");
		}
		return builder.toString();
	}

	/**
	 * Builds the error report: an app.name line, one key=value line per system property,
	 * screen.resolution such as 1920x1080, a blank line, then the stack trace.
	 */
	private static String printException(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.append("app.name").append("=").append(ApplicationInfo.getFullAppName()).println();
		for (Map.Entry<String, String> props : SystemInfo.getSystemProperties().entrySet()) {
			pw.append(props.getKey()).append("=").println(props.getValue());
		}
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		pw.append("screen.resolution").append("=")
				.append(String.valueOf(d.width)).append("x").append(String.valueOf(d.height)).println();
		pw.println();
		e.printStackTrace(pw);

		return sw.toString();
	}

	/**
	 * Shows detail text in a non-editable text area inside a scroll pane with a preferred size of
	 * 300x150, surrounded by a 6-pixel empty border.
	 */
	private static class DetailsPanel extends JPanel {

		private DetailsPanel(Object[] details) {
			this(printStringArray(details));
		}

		private DetailsPanel(String details) {
			super(new BorderLayout());
			JTextArea detailsTextArea = new JTextArea(details);
			detailsTextArea.setEditable(false);
			setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
			JScrollPane scrollPane = new JScrollPane(detailsTextArea);
			scrollPane.setPreferredSize(new Dimension(300, 150));
			add(scrollPane, BorderLayout.CENTER);
		}
	}
    public static Dimension getLargeDialogSize() {
        return getLargeDialogSize(70);
    }

    /**
     * Width is a platform base minus twice the margin, and height is 768 minus the margin; each is
     * capped at the screen size minus the margin. For example, with d=70 on a non-Windows 1280x800
     * screen, w=min(1366-140, 1280-70)=1210 and h=min(768-70, 800-70)=698.
     */
    public static Dimension getLargeDialogSize(int d) {
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        int w = (SystemInfo.isWindowsOS() ? 1125 : 1366) - d * 2;
        w = Math.min(w, scrSize.width - d);
        int h = 768 - d;
        h = Math.min(h, scrSize.height - d);
        return new Dimension(w, h);
    }


}
