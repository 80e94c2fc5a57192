/*
 * Windows variant of the R settings dialog. It has the same structure as the Mac one, with a
 * different title and text and two rows of install links in place of the download and FAQ rows.
 * showDialog rebuilds the layout on each call. It fills the read-only path field from the
 * service's default R home and marks the path as changed, so OK validates and prepares that
 * default directory unless the user browses elsewhere.
 */
package com.lorrivik.ui.analysis.dialog;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.ui.component.LinkedLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class RSettingsDialogWin extends RSettingsDialog {

    private static final String TITLE = "R Settings";

    private static final String TEXT =
            "<html>\n" +
                    "R Script was not found on this computer.<br>\n" +
                    "Please make sure that R 3.3.2 has been installed.<br>\n" +
                    "</html>";

    public RSettingsDialogWin(Container parent) {
        super(parent, TITLE);
    }

    @Override
    public void showDialog() {
        // Create dialog
        JDialog dialog = createDialog(new Dimension(400, 0), true);

        // Container panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        // The box layout replaces the constructor's BorderLayout and stacks the rows vertically
        // with a 10-pixel gap.
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        URI nsolverInstallerLink = null;
        URI cranArchivesLink = null;
        // If parsing fails, the stack trace is printed, the affected link stays null, and building
        // the dialog continues.
        try {
            nsolverInstallerLink = new URI("http://www.vendor.example/products/nSolver");
            cranArchivesLink = new URI("http://cran.r-project.org/bin/macosx/old");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new JideBoxLayout(labelPanel, JideBoxLayout.Y_AXIS, 0));
        // Each row is a gapless, left-aligned flow, so its labels and links read as one sentence.
        JPanel winDownloadPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        winDownloadPanel.add(new JLabel("Windows users may install R 3.3.2 by reinstalling nSolver. " +
                "nSolver installer can be downloaded from "));
        winDownloadPanel.add(new LinkedLabel("here", nsolverInstallerLink));

        JPanel instructionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        instructionPanel.add(new JLabel("Macintosh users may download and install R 3.3.2 from "));
        instructionPanel.add(new LinkedLabel("here", nsolverInstallerLink));
        instructionPanel.add(new JLabel(" or go to the "));
        instructionPanel.add(new LinkedLabel("CRAN archives", cranArchivesLink));

        labelPanel.add(new JLabel(TEXT));
        labelPanel.add(winDownloadPanel);
        labelPanel.add(instructionPanel);
        // The text block is FLEXIBLE and absorbs extra height, while the path row added later as
        // FIX keeps its preferred size.
        mainPanel.add(labelPanel, JideBoxLayout.FLEXIBLE);

        //Create Path to R panel
        JPanel pathToRPanel = new JPanel(new BorderLayout());
        pathToR = new JTextField();
        // The default R home is both the initial field value and the directory the Browse chooser
        // opens in.
        selectedFile = new File(advancedAnalysisIntegrationService.getDefaultRHome());
        pathToR.setText(selectedFile.getAbsolutePath());
        // The field is read-only, so only BrowseAction can change the path, and it updates the
        // field and selectedFile together.
        pathToR.setEditable(false);
        // With this set, OK on the untouched default path still calls prepareRToWork and sets the
        // success status once the directory validates.
        pathWasChanged = true;
        JButton browse = new JButton("Browse");
        browse.addActionListener(new BrowseAction());
        pathToRPanel.add(new JLabel("(e.g. " + advancedAnalysisIntegrationService.getDefaultRHome() + ")"), BorderLayout.NORTH);
        pathToRPanel.add(pathToR, BorderLayout.CENTER);
        pathToRPanel.add(browse, BorderLayout.EAST);
        mainPanel.add(pathToRPanel, JideBoxLayout.FIX);

        //show dialog
        dialog.add(mainPanel);
        // The dialog is packed to fit every added panel before it is shown.
        dialog.pack();
        dialog.setVisible(true);
    }

}
