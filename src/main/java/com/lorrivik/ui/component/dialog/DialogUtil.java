/*
 * Static helpers that build Swing dialogs on JIDE's JideOptionPane for information, warning,
 * error, confirmation and progress prompts, plus an undecorated busy dialog and a size helper for
 * large dialogs. Most methods follow one sequence: build the option pane, set the title, attach an
 * optional DetailsPanel or error report, create the dialog, set modality, pack, show, and dispose.
 * Because the dialogs are modal, setVisible(true) blocks until the dialog is hidden, so each
 * answer is read from the pane afterwards. The progress methods instead hand the dialog to a
 * DialogProgressMonitor and signal it once the window opens.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.JideOptionPane;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang3.ArrayUtils;

public class DialogUtil {

    /**
     * Builds, but does not show, a borderless busy indicator: an icon and the message inside a
     * raised bevel with 10/30/10/50 pixels of padding (top, left, bottom, right). The caller must
     * make it visible and later hide or dispose it; being APPLICATION_MODAL, showing it blocks
     * input to every other window of the application.
     */
    public static JDialog createLongProcessDialog(Window parent, String message) {

        final JDialog dialog = new JDialog(parent);
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // setModal(true) maps to the default modality type, which is APPLICATION_MODAL, so it
        // keeps the type set just above.
        dialog.setModal(true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Without decorations there is no title bar or close button, so dismissing the dialog is
        // normally left to the caller.
        dialog.setUndecorated(true);

        JPanel panel = (JPanel) dialog.getContentPane();
        panel.setLayout(new BorderLayout());
        panel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.RAISED),
            new EmptyBorder(10, 30, 10, 50)));

        JLabel messageLabel = new JLabel(message);
        messageLabel.setIconTextGap(30);
        messageLabel.setIcon(AppIconTheme.loadIcon(Icons.LOAD_DATA_PROGRESS));
        panel.add(messageLabel, BorderLayout.CENTER);
        // Packing before setLocationRelativeTo lets the centring use the final size.
        dialog.pack();
        dialog.setResizable(false);
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }

    /**
     * Shows a single OK button. As with the other show methods here, DOCUMENT_MODAL blocks only
     * the parent's window hierarchy, and the call returns once the dialog is closed.
     */
    public static void showInfo(Component parent, String title, String message, ImageIcon icon) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.INFORMATION_MESSAGE, JideOptionPane.CLOSE_OPTION, icon,
            new String[] { "OK" });
        optionPane.setTitle(title);
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Shows the same message as showInfo unless the user earlier ticked the check box. The choice
     * is stored in the application's preferences under the dialog title, so dialogs that share a
     * title share one setting.
     */
    public static void showInfoWithNoShowAgainCheckBox(Component parent, Application application, String title, String message,
                                                       ImageIcon icon) {
        Preferences preferences = application.getPreferences();
        Object flag = PreferencesUtil.get(preferences, title);
        // The flag is stored as the text "true" or "false"; a missing key or any other text counts
        // as false, and the dialog is shown.
        boolean doNotShowDialog = flag != null && Boolean.parseBoolean(flag.toString());
        if (!doNotShowDialog) {
            JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.INFORMATION_MESSAGE, JideOptionPane.CLOSE_OPTION, icon,
                new String[] { "OK" });
            optionPane.setTitle(title);
            JCheckBox doNotShowAgainCheckBox = new JCheckBox("Do not show this message again", false);
            ((JComponent) optionPane.getComponent(optionPane.getComponentCount() - 1)).add(doNotShowAgainCheckBox);
            JDialog dialog = optionPane.createDialog(parent, title);
            dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            // Each toggle writes the current state at once, so ticking and then unticking before
            // closing stores false again.
            doNotShowAgainCheckBox.addActionListener( e -> PreferencesUtil.put(preferences, title, String.valueOf(doNotShowAgainCheckBox.isSelected())));
            dialog.pack();
            dialog.setVisible(true);
            dialog.dispose();
        }
    }

    /**
     * Passes no custom button labels, so the pane supplies its own close button.
     */
    public static void showWarning(Component parent, String title, String message, ImageIcon icon) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.WARNING_MESSAGE, JideOptionPane.CLOSE_OPTION, icon);
        optionPane.setTitle(title);
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Same as the icon overload, but passes no icon.
     */
    public static void showWarning(Component parent, String title, String message) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.WARNING_MESSAGE, JideOptionPane.CLOSE_OPTION);
        optionPane.setTitle(title);
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Adds an optional details area with one item per line. The dialog is made resizable so the
     * expanded details can be enlarged.
     */
    public static void showWarning(Component parent, String title, String message, Object[] details,
        ImageIcon icon) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.WARNING_MESSAGE, JideOptionPane.CLOSE_OPTION, icon);
        optionPane.setTitle(title);
        if (details != null) {
            optionPane.setDetails(new DetailsPanel(details));
        }
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setResizable(true);
        dialog.pack();
        dialog.setVisible(true);
        // Collapses the details area once the modal call has returned, before the dialog is
        // disposed.
        optionPane.setDetailsVisible(false);
        dialog.dispose();
    }

    /**
     * Delegates with null details, so no details area is added.
     */
    public static void showMessage(Component parent, String title, String message, ImageIcon icon, boolean alwaysOnTop) {
        showMessage(parent, title, message, null, icon, alwaysOnTop);
    }

    /**
     * alwaysOnTop keeps the message above other windows. Otherwise this matches the detailed
     * showWarning, using the information message type.
     */
    public static void showMessage(Component parent, String title, String message, Object[] details, ImageIcon icon,
        boolean alwaysOnTop) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.INFORMATION_MESSAGE, JideOptionPane.CLOSE_OPTION, icon);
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
     * Delegates with null details to the OK/Cancel overload below.
     */
    public static boolean showConfirmation(Component parent, String title, String message, ImageIcon icon) {
        return showConfirmation(parent, title, message, null, icon);
    }

    /**
     * The buttons are labelled Continue and Cancel. With custom labels the pane's value is the
     * chosen label, so the result is true only when it equals "Continue"; any other way of closing
     * returns false.
     */
    public static boolean showContinueConfirmation(Component parent, String title, String message, Object[] details,
        ImageIcon icon) {
        String confirmation = "Continue";
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.QUESTION_MESSAGE, JideOptionPane.OK_CANCEL_OPTION, icon,
            new String[] { confirmation, "Cancel" });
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
        return confirmation.equals(result);
    }

    /**
     * Returns true only when the pane's value is the number OK_OPTION; null or any other value,
     * such as from Cancel, gives false. Unlike the other dialogs here, it keeps the modality that
     * createDialog assigns instead of setting DOCUMENT_MODAL.
     */
    public static boolean showConfirmation(Component parent, String title, String message, Object[] details,
        ImageIcon icon) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.QUESTION_MESSAGE, JideOptionPane.OK_CANCEL_OPTION,
            icon);
        optionPane.setTitle(title);
        if (details != null) {
            optionPane.setDetails(new DetailsPanel(details));
        }
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.pack();
        dialog.setVisible(true);
        optionPane.setDetailsVisible(false);
        dialog.dispose();
        Object result = optionPane.getValue();
        return (result instanceof Number) && ((Number) result).intValue() == JideOptionPane.OK_OPTION;
    }

    /**
     * Same pattern with Yes and No buttons; only a numeric YES_OPTION returns true.
     */
    public static boolean showYesNoConfirmation(Component parent, String title, String message, Object[] details,
        ImageIcon icon) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.QUESTION_MESSAGE, JideOptionPane.YES_NO_OPTION,
            icon);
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
        return (result instanceof Number) && ((Number) result).intValue() == JideOptionPane.YES_OPTION;
    }

    /**
     * Returns the index of the chosen label within buttons, for example 1 when the user picks
     * buttons[1]. ArrayUtils.indexOf gives -1 when nothing in buttons matches the value, and also
     * when buttons is null; defaultButton is the option selected at first.
     */
    public static int showCustomTwoButtonsConfirmation(Component parent, String title, String message, Object[] details,
        ImageIcon icon, String[] buttons, String defaultButton) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.QUESTION_MESSAGE, JideOptionPane.YES_NO_OPTION,
            icon, buttons, defaultButton);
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
        return ArrayUtils.indexOf(buttons, result);
    }

    /**
     * Returns the pane's numeric answer; any value that is not a Number is reported as
     * CANCEL_OPTION.
     */
    public static int showYesNoCancelConfirmation(Component parent, String title, String message, Object[] details,
        ImageIcon icon) {
        JideOptionPane optionPane = new JideOptionPane(message, JideOptionPane.QUESTION_MESSAGE,
            JideOptionPane.YES_NO_CANCEL_OPTION, icon);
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
        return (optionPane.getValue() instanceof Number) ? ((Number) optionPane.getValue()).intValue() : JideOptionPane.CANCEL_OPTION;
    }

    public static void showError(Component parent, String title, String message, Exception exception) {
        // With an exception, the message is wrapped in HTML so that a line pointing to the Details
        // button can follow a break; without one, the message is shown as given.
        String text = exception == null ? message : ("<html>" + message + "<br>Click \"Details\" button to see more information about error...");

        JideOptionPane optionPane = new JideOptionPane(text, JideOptionPane.ERROR_MESSAGE, JideOptionPane.CLOSE_OPTION);
        optionPane.setTitle(title);
        if (exception != null) {
            // The details are the plain report text from printException, not a DetailsPanel.
            optionPane.setDetails(printException(exception));
        }
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.pack();
        dialog.setVisible(true);
        optionPane.setDetailsVisible(false);
        dialog.dispose();
    }

    /**
     * Same as the overload above, with alwaysOnTop applied to the dialog.
     */
    public static void showError(Component parent, String title, String message, Exception exception, boolean alwaysOnTop) {
        String text = exception == null ? message : ("<html>" + message + "<br>Click \"Details\" button to see more information about error...");
        JideOptionPane optionPane = new JideOptionPane(text, JideOptionPane.ERROR_MESSAGE, JideOptionPane.CLOSE_OPTION);
        optionPane.setTitle(title);
        if (exception != null) {
            optionPane.setDetails(printException(exception));
        }
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.setAlwaysOnTop(alwaysOnTop);
        dialog.pack();
        dialog.setVisible(true);
        optionPane.setDetailsVisible(false);
        dialog.dispose();
    }

    /**
     * Shows the monitor itself as the pane's message, with one Cancel button. The call blocks
     * until the dialog is hidden, but neither Cancel nor the window's close control hides it; both
     * only set the monitor's cancelled flag, so ending the dialog is left to whatever holds the
     * dialog passed to setDialog.
     */
    public static void showProgress(Component parent, String title, final DialogProgressMonitor monitor) {
        JideOptionPane optionPane = new JideOptionPane(monitor, JideOptionPane.INFORMATION_MESSAGE, JideOptionPane.CLOSE_OPTION,
            monitor.getIcon(), new Object[] { "Cancel" });
        // Reaches into the pane's children by position: child 3 is taken as the button container,
        // and its first child as the Cancel button. A different pane layout would make these casts
        // or indices fail.
        final JButton button = (JButton) ((JComponent) optionPane.getComponent(3)).getComponent(0);
        // Replaces the button's first existing listener, so a click requests cancellation through
        // the monitor instead of the pane's own handling.
        button.removeActionListener(button.getActionListeners()[0]);
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                monitor.setCancelled(true);
            }
        });
        optionPane.setTitle(title);
        JDialog dialog = optionPane.createDialog(parent, title);
        // DO_NOTHING_ON_CLOSE keeps the window open on the close button or Alt+F4, and the
        // listener below turns that request into a cancellation.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // work around for close button and Alt + F4
        dialog.addWindowListener(new WindowListener() {

            public void windowOpened(WindowEvent windowEvent) {
            }

            public void windowClosing(WindowEvent windowEvent) {
                monitor.setCancelled(true);
            }

            public void windowClosed(WindowEvent windowEvent) {
            }

            public void windowIconified(WindowEvent windowEvent) {
            }

            public void windowDeiconified(WindowEvent windowEvent) {
            }

            public void windowActivated(WindowEvent windowEvent) {
            }

            public void windowDeactivated(WindowEvent windowEvent) {
            }
        });
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // The monitor gets the dialog before it is shown, because setVisible below blocks until
        // the dialog is hidden.
        monitor.setDialog(dialog);
        dialog.pack();
        // This listener must be registered before setVisible because the modal call blocks. It
        // marks the monitor as allowed to start only after the window has opened.
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent windowEvent) {
                monitor.setCanStart(true);
            }
        });
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Like showProgress, but with an empty button array and no close handling. Close requests are
     * ignored and nothing sets the cancelled flag, so only code holding the dialog can end it.
     */
    public static void showNoCancelProgress(Component parent, String title, final DialogProgressMonitor monitor) {
        JideOptionPane optionPane = new JideOptionPane(monitor, JideOptionPane.INFORMATION_MESSAGE, JideOptionPane.NO_OPTION, monitor.getIcon(),
            new Object[] {});
        optionPane.setTitle(title);
        JDialog dialog = optionPane.createDialog(parent, title);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        monitor.setDialog(dialog);
        dialog.pack();
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowOpened(WindowEvent windowEvent) {
                monitor.setCanStart(true);
            }
        });
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * Joins the items' string forms, each followed by a newline. A null item prints as "null", an
     * empty array gives an empty string, and a null array throws NullPointerException.
     */
    private static String printStringArray(Object[] array) {
        StringBuilder builder = new StringBuilder();

        for (Object item : array) {
            builder.append(item).append("\n");
        }

        return builder.toString();
    }

    /**
     * Builds the error report: app.name, then each entry of SystemInfo.getSystemProperties() as
     * key=value, then screen.resolution as width x height (for example 1920x1080), then a blank
     * line and the stack trace.
     */
    private static String printException(Exception e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        printWriter.append("app.name").append("=").append(ApplicationInfo.getFullAppName()).println();
        for (Map.Entry<String, String> props : SystemInfo.getSystemProperties().entrySet()) {
            printWriter.append(props.getKey()).append("=").println(props.getValue());
        }
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        printWriter.append("screen.resolution").append("=").append(String.valueOf(screenSize.width)).append("x")
            .append(String.valueOf(screenSize.height)).println();
        printWriter.println();

        e.printStackTrace(printWriter);

        return writer.toString();
    }

    /**
     * Uses a 50-pixel margin.
     */
    public static Dimension getLargeDialogSize() {
        return getLargeDialogSize(50);
    }

    /**
     * Width is the smaller of a base width (1125 on Windows, 1366 elsewhere) minus twice delta,
     * and the screen width minus delta. Height is the smaller of 768 minus delta and the screen
     * height minus delta. For delta 50 on a 1920x1080 non-Windows screen: min(1266, 1870) = 1266
     * and min(718, 1030) = 718. On a 1280x720 Windows screen: min(1025, 1230) = 1025 and min(718,
     * 670) = 670.
     */
    public static Dimension getLargeDialogSize(int delta) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = Math.min((SystemInfo.isWindowsOS() ? 1125 : 1366) - delta * 2, screenSize.width - delta);
        int height = Math.min(768 - delta, screenSize.height - delta);
        return new Dimension(width, height);
    }

    /**
     * Read-only, scrollable text shown as the pane's details. The scroll pane asks for 300x150
     * pixels inside a 6-pixel empty border.
     */
    private static class DetailsPanel extends JPanel {

        private DetailsPanel(Object[] details) {
            this(printStringArray(details));
        }

        private DetailsPanel(String details) {
            super(new BorderLayout());
            JTextArea textArea = new JTextArea(details);
            textArea.setEditable(false);
            setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
            JScrollPane scrollPane = new JScrollPane(textArea);
            scrollPane.setPreferredSize(new Dimension(300, 150));
            add(scrollPane, BorderLayout.CENTER);
        }
    }
}
