/*
 * Shows the license text in a modal dialog and reports whether the user accepted it. The
 * constructor assembles the banner, the scrollable HTML text and the two buttons. agree() then
 * sizes and shows the dialog, blocking until it closes, and returns the flag that only the accept
 * button sets. The accept button starts disabled, and the scroll-bar listener enables it once the
 * text has been scrolled near its end, so the reader must reach the bottom before accepting.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.Texts;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ViewLicenseDialog extends JDialog implements Texts {

    private JButton okButton;
    /**
     * True only after the accept button is pressed; the decline button and closing the window both
     * leave it false.
     */
    private boolean result = false;

    public ViewLicenseDialog(JFrame parent) {
        // The modal flag makes setVisible in agree block until the dialog is hidden.
        super(parent, "nSolver Analysis Software 4.0 - License Agreement", true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout(10, 10));
        contentPane.add(createBannerPanel(), BorderLayout.NORTH);
        contentPane.add(createContentPanel(), BorderLayout.CENTER);
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel("License Agreement",
                "In order to use this application, you must read and agree with the License Agreement below." +
                        "\n\"I Accept and Agree\" option will be enabled, when you read the whole text of the agreement.",
                AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
        AbstractDialog.setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    public JComponent createContentPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        JTextPane textPane = new JTextPane();
        try {
            // Loads the bundled HTML page from the classpath; a failure to read it is rethrown
            // unchecked, so the dialog cannot be built without the license text.
            textPane.setPage(getClass().getResource("/html/license.html"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        textPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textPane);
        panel.add(scrollPane, BorderLayout.CENTER);

        // Enable the accept button once the text has been scrolled (almost) to the end
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                Adjustable adjustable = e.getAdjustable();
                // The distance left below the visible part must be under 1% of the scroll range:
                // with maximum 5000 and visible amount 400, value 4560 leaves 40, which is under
                // 50, and enables the button. Nothing disables it again afterwards.
                if (adjustable.getMaximum() - adjustable.getValue() - adjustable.getVisibleAmount() < adjustable.getMaximum() / 100) {
                    okButton.setEnabled(true);
                }
            }
        });

        return panel;
    }

    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();
        JButton cancelButton = new JButton();
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        cancelButton.setAction(new AbstractAction("I do not Agree") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        // Created here and read by the scroll listener, which the constructor registers before
        // this panel is built; scroll events only arrive after the dialog is shown, by which time
        // okButton is set.
        okButton = new JButton();
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        okButton.setAction(new AbstractAction("I Accept and Agree") {
            @Override
            public void actionPerformed(ActionEvent e) {
                result = true;
                setVisible(false);
                dispose();
            }
        });
        okButton.setEnabled(false);
        // Enter presses accept only once it has been enabled.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        return buttonPanel;
    }

    public boolean agree() {
        // A null reference centres the window on the screen.
        setSize(900, 700);
        setLocationRelativeTo(null);
        setVisible(true);
        // Read after setVisible returns, that is, after either button or the window close has
        // dismissed the dialog.
        return result;
    }

}
