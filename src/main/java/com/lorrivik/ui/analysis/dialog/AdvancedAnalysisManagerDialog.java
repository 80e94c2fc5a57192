/*
 * Shows a modal list of installed advanced analysis plug-ins, with buttons to import a new one and
 * to remove the selected one. The plugins list and the JList model are kept in step. After a
 * successful import both are rebuilt. Removal deletes the plug-in's folder under the R plug-ins
 * directory, drops the entry at the selected index and rebuilds the model. The remove button
 * starts disabled, is enabled by any selection change and is disabled again once the list is
 * empty; Ok only disposes the dialog.
 */
package com.lorrivik.ui.analysis.dialog;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.panel.AbstractPropertiesPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * This dialog allows you to import new and manage existing Advanced Analysis
 * Modules.
 */
public class AdvancedAnalysisManagerDialog extends AbstractAnalysisDialog {

    private static final Logger LOGGER = Logger.getLogger(AdvancedAnalysisManagerDialog.class);

    /**
     * Its order matches the JList model, so a selected list index is also an index into this list.
     */
    private final List<PluginInfo> plugins = new ArrayList<PluginInfo>();
    private final JList<PluginInfo> pluginList;
    private JButton removeModuleButton;

    public AdvancedAnalysisManagerDialog(Component parent) {
	super(parent, "Advanced Analysis Manager");
	plugins.addAll(ServiceFactory.getInstance().createAdvancedAnalysisService(false).getAllPipelines());
	// A DefaultComboBoxModel serves as the list model, built over a Vector copy of the plugins.
	ListModel<PluginInfo> listModel = new DefaultComboBoxModel<PluginInfo>(new Vector<PluginInfo>(plugins));
	pluginList = AbstractPropertiesPanel.createJList();
	pluginList.setModel(listModel);
	// Any selection change enables removal; deleteModule disables it again once the list empties.
	pluginList.addListSelectionListener(new ListSelectionListener() {

	    @Override
	    public void valueChanged(ListSelectionEvent e) {
		removeModuleButton.setEnabled(true);
	    }
	});
    }

    public void showDialog() {
	// With no Cancel button and an Ok action that only disposes, the inherited status never
	// changes from OPERATION_IN_PROGRESS for this dialog.
	final JDialog dialog = createDialog(new Dimension(400, 300), false);

	JPanel mainPanel = new JPanel();
	mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
	mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

	JButton addNewModuleButton = new JButton(" Import New Advanced Analysis");
	addNewModuleButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		ImportAdvancedAnalysisDialog importAdvancedAnalysisDialog = new ImportAdvancedAnalysisDialog(dialog);
		importAdvancedAnalysisDialog.showImportDialog();
		// Only a successful import reloads the pipelines from the service and selects the first
		// entry, which fires the selection listener and so enables removal.
		if (importAdvancedAnalysisDialog.getStatus() == AbstractAnalysisDialog.OPERATION_SUCCESS) {
		    AdvancedAnalysisManagerDialog.this.plugins.clear();
		    AdvancedAnalysisManagerDialog.this.plugins.addAll(ServiceFactory.getInstance().createAdvancedAnalysisService(false).getAllPipelines());
		    ListModel<PluginInfo> listModel = new DefaultComboBoxModel<PluginInfo>(new Vector<PluginInfo>(AdvancedAnalysisManagerDialog.this.plugins));
		    AdvancedAnalysisManagerDialog.this.pluginList.setModel(listModel);
		    AdvancedAnalysisManagerDialog.this.pluginList.updateUI();
		    AdvancedAnalysisManagerDialog.this.pluginList.setSelectedIndex(0);
		}
	    }

	});
	removeModuleButton = new JButton("Remove Selected");
	removeModuleButton.setEnabled(false);
	removeModuleButton.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent e) {
		PluginInfo selectedPlugin = pluginList.getSelectedValue();
		String text = "Are you sure you want to remove " + selectedPlugin.getName() + " Advanced Analysis?";
		// Nothing is deleted unless the user confirms.
		boolean result = DialogUtil.showConfirmation(dialog, "Remove Advanced Analysis", text, null, AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE));
		if (result) {
		    File rPluginDirectory = ApplicationInfo.getRPluginsDirectory();
		    String folder = selectedPlugin.getFolder();
		    // The module folder is resolved under the R plug-ins directory, the same base the
		    // annotation helper uses for plug-in annotation files.
		    File file = new File(rPluginDirectory, folder);
		    deleteModule(file, dialog);

		}
	    }
	});
	JPanel buttonPanel = new JPanel(new BorderLayout());
	buttonPanel.add(addNewModuleButton, BorderLayout.WEST);
	buttonPanel.add(removeModuleButton, BorderLayout.EAST);
	mainPanel.add(pluginList);
	mainPanel.add(buttonPanel, JideBoxLayout.FIX);
	dialog.add(mainPanel, BorderLayout.CENTER);
	dialog.pack();
	dialog.setVisible(true);
    }

    /**
     * The list entry is removed only when the folder exists, after deleteFile. The entry dropped
     * is the current selection, so the selection must still point at the plug-in whose folder is
     * passed in. A missing folder only shows a warning and leaves the list unchanged.
     */
    public void deleteModule(File file, final JDialog dialog) {
	LOGGER.info("Deleting Advanced Analysis module");
	if (file.exists()) {
	    FileUtil.deleteFile(file);
	    plugins.remove(pluginList.getSelectedIndex());
	    pluginList.setModel(new DefaultComboBoxModel<PluginInfo>(new Vector<PluginInfo>(plugins)));
	    pluginList.updateUI();
	    // After a removal the first remaining entry is selected; an empty list disables removal
	    // because nothing can be selected.
	    if (pluginList.getModel().getSize() != 0) {
		pluginList.setSelectedIndex(0);
	    } else {
		removeModuleButton.setEnabled(false);
	    }
	} else {
	    DialogUtil.showWarning(dialog, "Removing error", "Advanced Analysis directory wasn't found.");
	}
    }

    private class OkAction implements ActionListener {
	@Override
	public void actionPerformed(java.awt.event.ActionEvent event) {
	    // Ok only closes the dialog and sets no status.
	    dialog.dispose();
	}
    }

    @Override
    protected ActionListener getOkActionListener() {
	return new OkAction();
    }

    @Override
    protected boolean isOkButtonEnabled() {
	return true;
    }

}
