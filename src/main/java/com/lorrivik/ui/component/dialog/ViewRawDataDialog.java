/*
 * Shows the raw contents of one lane's data file in a separate, non-modal window titled with the
 * application name and the lane's RCC file name. The text area starts empty. When the window first
 * opens, a background thread reads the file through the raw data service line by line and hands
 * each line to the event thread for appending. The view stays pinned to the top while the text
 * grows, and a failure to open the file is reported in an error dialog. The Close button only
 * hides and disposes the frame.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ViewRawDataDialog extends JFrame implements Texts {

    public ViewRawDataDialog(final Application application, Lane lane) {
        super(application.getName() + " - " + lane.getRccFileName());

        // Reuses the main window's icon.
        setIconImage(application.getFrame().getIconImage());

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout(10, 10));
        contentPane.add(createBannerPanel(lane), BorderLayout.NORTH);
        contentPane.add(createContentPanel(lane, application), BorderLayout.CENTER);
        contentPane.add(createButtonPanel(), BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(800, 600);
        setLocationRelativeTo(application.getFrame());
    }

    public JComponent createBannerPanel(Lane lane) {
        BannerPanel bannerPanel = new BannerPanel("View Raw Data", "Below is raw data for " + lane.getRccFileName(), AppIconTheme.loadIcon(
                Icons.DIALOG_VIEW_RAW_DATA_BANNER_ICON));
        AbstractDialog.setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    public JComponent createContentPanel(final Lane lane, final Application application) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

        final JTextArea textArea = new JTextArea();
        textArea.setEditable(false);
        final JScrollPane scrollPane = new JScrollPane(textArea);
        panel.add(scrollPane, BorderLayout.CENTER);

        // windowOpened fires once, the first time the frame is shown, so the window is visible and
        // empty before any text arrives; a new single-thread executor keeps file reading off the
        // event thread.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                Executors.newSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadFile(application, lane, textArea, scrollPane);
                    }
                });
            }
        });

        return panel;
    }

    private void loadFile(Application application, Lane lane, final JTextArea textArea, final JScrollPane scrollPane) {
        try {
            // Shared by every append; moving the viewport back to (0, 0) after each line keeps the
            // top of the file in view instead of following the appended text.
            final Point viewPosition = new Point(0, 0);
            final RawDataService service = application.getServiceFactory().createRawDataService();
            // The stream is requested with the lane's data file path, while the title and messages
            // use its RCC file name.
            InputStream inputStream = service.getRawFileInputStream(lane.getDataFilePath());
            try (Scanner scanner = new Scanner(inputStream)) {
                while (scanner.hasNextLine()) {
                    // Reads on the worker thread and appends on the event thread, one line at a
                    // time, while the window is already visible.
                    final String line = scanner.nextLine();
                    // Swing components must be changed on the event thread, so each line is queued
                    // there; the line is held in a final local because the Runnable runs later.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            textArea.append(line + "\n");
                            scrollPane.getViewport().setViewPosition(viewPosition);
                        }
                    });
                    try {
                        // Pauses one millisecond per line, spacing out the updates queued for the
                        // event thread.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Scanner does not rethrow read errors, so only the stream request can land here; the
            // error dialog names the RCC file and carries the exception.
            DialogUtil.showError(ViewRawDataDialog.this, "Loading File Error", "Could not load file " + lane.getRccFileName(), e);
        }
    }

    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();
        JButton cancelButton = new JButton();
        // The action set below supplies the visible label.
        cancelButton.setName("Close");
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        cancelButton.setAction(new AbstractAction("Close") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        // Enter closes the window.
        getRootPane().setDefaultButton(cancelButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        return buttonPanel;
    }
}
