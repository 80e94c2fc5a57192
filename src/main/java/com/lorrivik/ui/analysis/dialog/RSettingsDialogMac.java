/*
 * Mac variant of the R settings dialog. Above a read-only path field with a Browse button, it
 * shows an explanation and two rows that link to an R download page and an installation FAQ.
 * showDialog builds the whole layout each time it is called. It seeds the path from the service's
 * default R home, then packs and shows the dialog, and confirmation is handled by the inherited OK
 * action.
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

public class RSettingsDialogMac extends RSettingsDialog {

    private static final String TITLE = "External Application \"R\" Not Found";

    private static final String TEXT = "<html>R is free software package for statistical computing and graphics.<br>" +
            "nSolver uses R to run Advanced Analysis modules.<br>" +
            "Please verify that R is installed and browse to the correct file location below.<br>" +
            "If R is not installed, you may use the links below to install it.<br></html>";

    public RSettingsDialogMac(Container parent) {
        super(parent, TITLE);
    }

    @Override
    public void showDialog() {
        // Create dialog
        JDialog dialog = createDialog(new Dimension(400, 0), true);

        // Container panel
        JPanel mainPanel = new JPanel(new BorderLayout());
        // The BorderLayout given to the constructor is replaced here, so the children stack
        // vertically with a 10-pixel gap.
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        URI downloadLink = null;
        URI instructionLink = null;
        // If either URI fails to parse, the stack trace is printed and that link stays null, but
        // the dialog is still built.
        try {
            downloadLink = new URI("http://cran.r-project.org/bin/macosx/");
            instructionLink = new URI("http://cran.r-project.org/bin/macosx/RMacOSX-FAQ.html");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new JideBoxLayout(labelPanel, JideBoxLayout.Y_AXIS, 0));
        // A left-aligned flow with no gaps makes the link and its description read as one line.
        JPanel downloadLinkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        downloadLinkPanel.add(new LinkedLabel("Download", downloadLink));
        downloadLinkPanel.add(new JLabel(" - Use this link to download and install R."));
        JPanel instructionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        instructionPanel.add(new LinkedLabel("Instruction", instructionLink));
        instructionPanel.add(new JLabel(" - Use this link to access the installation instructions."));
        labelPanel.add(new JLabel(TEXT));
        labelPanel.add(downloadLinkPanel);
        labelPanel.add(instructionPanel);
        // FLEXIBLE lets the text block take any extra height, while the path row below is added as
        // FIX and keeps its preferred size.
        mainPanel.add(labelPanel, JideBoxLayout.FLEXIBLE);

        //Create Path to R panel
        JPanel pathToRPanel = new JPanel(new BorderLayout());
        pathToR = new JTextField();
        // Starting from the default R home lets OK succeed without browsing, and it also gives
        // BrowseAction's chooser its starting directory.
        selectedFile = new File(advancedAnalysisIntegrationService.getDefaultRHome());
        pathToR.setText(selectedFile.getAbsolutePath());
        // The field is read-only so the path can only change through the chooser, which keeps
        // selectedFile and the text in step.
        pathToR.setEditable(false);
        // The path is flagged as changed up front, so pressing OK with the default path still runs
        // prepareRToWork and reports success once validation passes.
        pathWasChanged = true;
        JButton browse = new JButton("Browse");
        browse.addActionListener(new BrowseAction());
        pathToRPanel.add(new JLabel("(e.g. " + advancedAnalysisIntegrationService.getDefaultRHome() + ")"), BorderLayout.NORTH);
        pathToRPanel.add(pathToR, BorderLayout.CENTER);
        pathToRPanel.add(browse, BorderLayout.EAST);
        mainPanel.add(pathToRPanel, JideBoxLayout.FIX);

        //show dialog
        dialog.add(mainPanel);
        // pack sizes the dialog to its content, so it must come after every panel has been added.
        dialog.pack();
        dialog.setVisible(true);
    }

}
