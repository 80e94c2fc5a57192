/*
 * Dialog that shows the R installation directory in a read-only field with a Browse button beside
 * it. The path starts at the integration service's default R home. On Windows, an R_HOME entry in
 * the service properties takes priority over that default. The text field, selectedFile and the
 * pathWasChanged flag are inherited state, set here before the dialog is shown.
 */
package com.lorrivik.ui.analysis.dialog;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.services.util.SystemInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ChangeRPathDialog extends RSettingsDialog
{
    private static final String CHANGE_PATH_TEXT = "<html>Specify path to R installation directory</html>";

    
    public ChangeRPathDialog(Container parent)
    {
        super(parent, "R Settings");
    }
    
	@Override
	public void showDialog()
	{	
		final JDialog dialog = createDialog(new Dimension(400, 0), true);
    	final JPanel mainPanel = new JPanel(new BorderLayout());

    	// Replaces the BorderLayout passed to the constructor with a vertical box layout using a
    	// 10-pixel gap.
    	mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));
	    mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

	    final boolean isWindowsOS = SystemInfo.isWindowsOS();
	    
	    
	    JPanel labelPanel = new JPanel();
	    labelPanel.setLayout(new JideBoxLayout(labelPanel, JideBoxLayout.Y_AXIS, 0));

	    JPanel changePathLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	    changePathLabelPanel.add(new JLabel(CHANGE_PATH_TEXT));
	    
	    labelPanel.add(changePathLabelPanel);
	    
	    mainPanel.add(labelPanel, JideBoxLayout.FLEXIBLE);
	    
	    JPanel pathToRPanel = new JPanel(new BorderLayout());
	    pathToR = new JTextField();
	    // Both the displayed text and selectedFile start from the default R home, so they agree
	    // even when the Windows branch changes nothing.
	    selectedFile = new File(this.advancedAnalysisIntegrationService.getDefaultRHome());
	    pathToR.setText(selectedFile.getAbsolutePath());
	    // The field cannot be typed into. Browse is the only other control in this panel.
	    pathToR.setEditable(false);
	    pathWasChanged = true;
	    if (isWindowsOS)
	    {
	        // A missing R_HOME property falls back to the default R home. The field and
	        // selectedFile change only when the resulting value is non-null.
	        final Object property = this.advancedAnalysisIntegrationService.getProperties().get("R_HOME");
	        final String rHome = property == null ? advancedAnalysisIntegrationService.getDefaultRHome()
	            : property.toString();
	        if (rHome != null)
	        {
	        	pathToR.setText(rHome);
	    	    selectedFile = new File(rHome);
	        }
	    }
	    JButton browse = new JButton("Browse");
	    browse.addActionListener(new BrowseAction());
	    // The example hint always shows the default R home, even when R_HOME overrides the
	    // displayed path.
	    pathToRPanel.add(new JLabel("(e.g. " + this.advancedAnalysisIntegrationService.getDefaultRHome() + ")"), BorderLayout.NORTH);
	    pathToRPanel.add(pathToR, BorderLayout.CENTER);
	    pathToRPanel.add(browse, BorderLayout.EAST);

        mainPanel.add(pathToRPanel, JideBoxLayout.FIX);
	    
        dialog.add(mainPanel);
        // pack sizes the dialog to its contents, so it must follow adding mainPanel and precede
        // showing it.
        dialog.pack();
	    dialog.setVisible(true);
	}
}
