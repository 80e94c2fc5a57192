/*
 * Runs a term-list search against the nDesign web service and opens the resulting page in the
 * system browser. execute first settles the organism: a CNV codeset is fixed to HUMAN, and any
 * other type asks the user through a modal organism chooser whose combo box writes the choice into
 * the shared model. The stored terms, that organism and the search term type then go to
 * SearchTermService.findTerms. A returned result link is opened, while a returned error message is
 * shown in an error dialog over the expression data dialog.
 */
package com.lorrivik.ui.nDesignSearch;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.CodesetType;
import com.lorrivik.ndesign.webservice.SearchTermService;
import com.lorrivik.ndesign.webservice.client.OrganismType;
import com.lorrivik.ndesign.webservice.client.SearchTermResultResponse;
import com.lorrivik.ndesign.webservice.client.SearchTermType;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.expressionData.dialog.ExpressionDataDialog;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class NDesignSearchWizard {

	private SearchTermService searchTermService;
	private ExpressionDataDialog expressionDataDialog;
	/**
	 * Holds the organism for the current search, written either by the combo box listener or by
	 * the CNV shortcut and read by execute.
	 */
	private NDesignSearchWizardModel model;
	private Set<String> searchTerms;
	private SearchTermType searchTermType;
	private CodesetType codesetType;

	public NDesignSearchWizard(ExpressionDataDialog expressionDataDialog,
			Set<String> searchTerms, SearchTermType searchTermType, CodesetType codesetType) {
		this.expressionDataDialog = expressionDataDialog;
		this.searchTerms = searchTerms;
		this.searchTermService = new SearchTermService();
		this.searchTermType = searchTermType;
		this.model = new NDesignSearchWizardModel();
		this.codesetType = codesetType;
	}

	public boolean showNDesignSearchConfirmation(Component parent,
			String title, String message, ImageIcon icon) {
		JideOptionPane optionPane = new JideOptionPane(message,
				JideOptionPane.PLAIN_MESSAGE,
				JideOptionPane.OK_CANCEL_OPTION, icon);
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new JideBoxLayout(listPanel, JideBoxLayout.X_AXIS,
				2));
		listPanel.setBorder(BorderFactory.createEmptyBorder(0, 45, 20, 0));

		listPanel.add(new JLabel("Organism:"), JideBoxLayout.FIX);
		final JComboBox<OrganismType> organismsComboBox = new JComboBox<OrganismType>(
				OrganismType.values());
		listPanel.add(organismsComboBox, JideBoxLayout.FIX);
		organismsComboBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				model.organism = (OrganismType) organismsComboBox
						.getSelectedItem();
			}
		});
		// JComboBox fires an action event on every selection call, so this runs the listener and
		// gives the model the first organism even if the user never touches the combo box.
		organismsComboBox.setSelectedIndex(0);

		// inserted at component index 2 of the option pane
		optionPane.add(listPanel, new GridBagConstraints(),
				2);
		JDialog dialog = optionPane.createDialog(parent, title);
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		dialog.pack();
		// setVisible blocks until the modal dialog closes, so the value read below is the user's
		// final choice.
		dialog.setVisible(true);
		dialog.dispose();
		Object result = optionPane.getValue();
		// OK_OPTION is 0, so only the OK button returns true; Cancel or closing the window leaves
		// another value or null, which gives false.
		return result instanceof Number && ((Number) result).intValue() == 0;
	}

	public boolean execute() {
		if (showIfNeededOrganismPopup()) {
			// The terms are copied into a new list for the call, so the caller's set is not handed
			// to the service.
			SearchTermResultResponse searchTermResultResponse = searchTermService
					.findTerms(new LinkedList<String>(this.searchTerms),
							model.organism, this.searchTermType);
			// A non-blank link takes priority over any error message; if both are blank the search
			// ends quietly with false.
			if (!StringUtils.isBlank(searchTermResultResponse.searchResultLink)) {
				openWebpage(searchTermResultResponse.searchResultLink);
				// Returns true once the browse attempt has run, even when the platform has no
				// browse support and nothing opened.
				return true;
			} else if (!StringUtils.isBlank(searchTermResultResponse.errorMessage)) {
				DialogUtil.showError(this.expressionDataDialog,
						"nDesign Term List Search failed",
						searchTermResultResponse.errorMessage, null);
			}
		}
		return false;
	}
	
	private boolean showIfNeededOrganismPopup() {
		if (codesetType == CodesetType.CNV) {
			model.organism = OrganismType.HUMAN;
			return true;
		}
		
		// The main application frame is disabled while the document-modal chooser is up and
		// enabled again after it closes, whichever button closed it.
		expressionDataDialog.getApplication().getFrame().setEnabled(false);
		Boolean result = showNDesignSearchConfirmation(this.expressionDataDialog, "Selecting organism type", "Please select organism type.", 
				null);
		expressionDataDialog.getApplication().getFrame().setEnabled(true);
		return result;
	}

	private static class NDesignSearchWizardModel {
		private OrganismType organism;

	}

	/**
	 * Does nothing when the platform has no Desktop or no browse action; a malformed URL rejected
	 * by URI.create or a browse failure is rethrown unchecked with the URL in the message.
	 */
	private static void openWebpage(String urlString) {
		try {
			Desktop desktop = Desktop.isDesktopSupported() ? Desktop
					.getDesktop() : null;
			if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
				desktop.browse(URI.create(urlString));
			}
		} catch (Exception e) {
			throw new RuntimeException("Can't open web page: " + urlString, e);
		}
	}
}
