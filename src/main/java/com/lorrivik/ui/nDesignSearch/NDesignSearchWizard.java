/*
 * Runs an nDesign term-list search and opens the resulting link in the system browser. execute
 * first settles the organism. If CNV is among the analyte types, HUMAN is used; otherwise a modal
 * dialog asks the user to pick one, and the choice is written into a small model object. The
 * terms, organism and term type then go to SearchTermService.findTerms. A non-blank result link is
 * opened; failing that, a non-blank error message is shown in an error dialog.
 */
package com.lorrivik.ui.nDesignSearch;

import com.jidesoft.dialog.JideOptionPane;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.ndesign.webservice.SearchTermService;
import com.lorrivik.ndesign.webservice.client.OrganismType;
import com.lorrivik.ndesign.webservice.client.SearchTermResultResponse;
import com.lorrivik.ndesign.webservice.client.SearchTermType;
import com.lorrivik.services.util.AnalyteTypeUtil;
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
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class NDesignSearchWizard {

    private SearchTermService searchTermService;
    private ExpressionDataDialog expressionDataDialog;
    private NDesignSearchWizardModel model;
    private Set<String> searchTerms;
    private SearchTermType searchTermType;
    private List<AnalyteType> analyteTypes;

    public NDesignSearchWizard(
            ExpressionDataDialog expressionDataDialog,
            Set<String> searchTerms,
            SearchTermType searchTermType,
            List<AnalyteType> analyteTypes) {
        this.expressionDataDialog = expressionDataDialog;
        this.searchTerms = searchTerms;
        this.searchTermService = new SearchTermService();
        this.searchTermType = searchTermType;
        this.model = new NDesignSearchWizardModel();
        this.analyteTypes = analyteTypes;
    }

    /**
     * Returns true only when the user closes the dialog with OK. Closing the dialog by other means
     * leaves a value that is not a Number, which gives false.
     */
    public boolean showNDesignSearchConfirmation(Component parent, String title, String msg, ImageIcon icon) {
        JideOptionPane jideOptionPane = new JideOptionPane(msg, JideOptionPane.PLAIN_MESSAGE, JideOptionPane.OK_CANCEL_OPTION, icon);

        JPanel p = new JPanel();
        p.setLayout(new JideBoxLayout(p, JideBoxLayout.X_AXIS, 2));
        p.setBorder(BorderFactory.createEmptyBorder(0, 45, 20, 0));

        p.add(new JLabel("Organism:"), "fix");

        final JComboBox organismsComboBox = new JComboBox(OrganismType.values());
        p.add(organismsComboBox, "fix");
        // Each selection change copies the chosen organism into the model, which execute reads
        // later.
        organismsComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                model.organism = (OrganismType) organismsComboBox.getSelectedItem();
            }
        });
        // Selecting index 0 after the listener is attached fires it once, so the model holds the
        // first organism even if the user never touches the box.
        organismsComboBox.setSelectedIndex(0);

        jideOptionPane.add(p, new GridBagConstraints(), 2);

        JDialog dialog = jideOptionPane.createDialog(parent, title);
        // setVisible blocks until the modal dialog closes, so getValue below reads the final
        // button choice.
        dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.pack();
        dialog.setVisible(true);
        dialog.dispose();
        Object choice = jideOptionPane.getValue();

        return choice instanceof Number && ((Number) choice).intValue() == JideOptionPane.OK_OPTION;
    }

    /**
     * Returns true only when a result link was opened. A cancelled organism dialog, a blank link
     * or an error message all give false.
     */
    public boolean execute() {
        boolean ok = false;
        if (showIfNeededOrganismPopup()) {
            SearchTermResultResponse searchTermResultResponse = searchTermService.findTerms(
                    new LinkedList<>(searchTerms),
                    model.organism,
                    searchTermType);
            // The link takes priority. The error message is shown only when the link is blank, and
            // if both are blank nothing is shown.
            if (!StringUtils.isBlank(searchTermResultResponse.searchResultLink)) {
                openWebpage(searchTermResultResponse.searchResultLink);
                ok = true;
            } else if (!StringUtils.isBlank(searchTermResultResponse.errorMessage)) {
                DialogUtil.showError(expressionDataDialog, "nDesign Term List Search failed",
                        searchTermResultResponse.errorMessage, null);
            }
        }
        return ok;
    }

    private boolean showIfNeededOrganismPopup() {
        boolean ok;
        // CNV analytes skip the prompt and fix the organism to HUMAN.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) {
            model.organism = OrganismType.HUMAN;
            ok = true;
        } else {
            // The main frame is disabled while the organism dialog is open and enabled again
            // afterwards. The enable call runs only if the dialog returns normally.
            expressionDataDialog.getApplication().getFrame().setEnabled(false);
            ok = showNDesignSearchConfirmation(expressionDataDialog,
                    "Selecting organism type",
                    "Please select organism type.",
                    null);
            expressionDataDialog.getApplication().getFrame().setEnabled(true);
        }
        return ok;
    }

    private static void openWebpage(String url) {
        try {
            // When desktop browsing is unsupported, the link is silently not opened.
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
                desktop.browse(URI.create(url));

        } catch (Exception e) {
            // A failure from browse, such as an invalid URI, is rethrown unchecked with the URL in
            // the message.
            throw new RuntimeException("Can't open web page: " + url, e);
        }
    }

    /**
     * Holds the organism chosen by the dialog or forced for CNV. It stays null until one of those
     * paths sets it.
     */
    private static class NDesignSearchWizardModel {

        private OrganismType organism;
    }
}
