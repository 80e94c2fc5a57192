/*
 * Titled panel for content normalization that wraps one sub panel, obtained from
 * ContentNormalizationPanelFactory for the analyte type and multiplex flag, behind an enable
 * switch. initialize sets the switch and sub panel from the parameter. It then forces the switch
 * off and disabled when there are no codeset records or when every non-system record is a fusion.
 * updateModel pushes the sub panel state into the parameter and stores the mean type and range in
 * preferences under a key for the analyte type and content normalization. isPanelValid relies on
 * the sub panel's verify result, and the Save as Default button runs updateModel before saving the
 * selected genes through the model.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.BaseNormalizationPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.impl.ContentNormalizationPanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel for Content Normalization.
 */
public class ContentNormalizationPanel extends BaseNormalizationPanel {

    /**
     * Assigned in createContent, which the constructor calls.
     */
    private AbstractContentNormalizationSubPanel subPanel;

    public ContentNormalizationPanel(ExperimentDesignModel model, AnalyteType analyteType, boolean multiplexed,
                                     boolean multiplexed32) {
        super(model, analyteType, multiplexed, multiplexed32, "2. CodeSet Content (Reference or Housekeeping)"
                + " Normalization");
        // Whenever the enabled property changes, the sub panel re-applies its start-up switch-off
        // state.
        addPropertyChangeListener("enabled", evt -> subPanel.switchOffOnStartUp());
        add(createContent(), BorderLayout.CENTER);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));

        // A new SaveAsDefaultListener is handed to the sub panel as its button listener. The
        // feature label is "Probes" for PROTEIN and "Genes" for every other analyte type.
        subPanel = ContentNormalizationPanelFactory.getContentNormalizationPanel(model,
                new SaveAsDefaultListener(), switcher, analyteType, multiplexed,
                analyteType == AnalyteType.PROTEIN ? "Probes" : "Genes");
        mainPanel.add(subPanel, JideBoxLayout.VARY);
        return mainPanel;
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter,
                           PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);
        // The switch first mirrors the parameter, then may be overridden below once the available
        // records are known.
        switcher.setSelected(parameter.isEnabled());
        subPanel.initialize(analyteTypeDetails, parameter, properties);

        List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(
                NormalizationParameter.HousekeepingGenesOption.All);
        // With no records, or only fusion records apart from system ones, normalization is
        // switched off and the user cannot turn it back on.
        if (allCodesetRecords.isEmpty() || CodesetRecordUtil.allCodesetRecordsExceptSystemAreFusion(allCodesetRecords)) {
            switcher.setSelected(false);
            switcher.setEnabled(false);
        }
    }

    @Override
    public void updateModel() {
        // The sub panel writes into the parameter first, so the mean type and range copied below
        // reflect the current selection.
        subPanel.updateModel();
        parameter.setEnabled(switcher.isSelected());

        // When initialize received no stored properties, a new object is created so preferences
        // can still be written.
        if (properties == null) {
            properties = new PreferenceNormalizationProperties();
        }
        properties.setContentNormalizationMeanType(parameter.getMeanType());
        properties.setMaxContentNormalizationRange(parameter.getNormRangeMax());
        properties.setMinContentNormalizationRange(parameter.getNormRangeMin());
        properties.setAnalyteType(analyteType);
        PreferencesUtil.put(model.getApplication().getPreferences(),
                PreferenceNormalizationProperties.getKey(analyteType, NormalizationType.CONTENT), properties);
    }

    @Override
    public void setupDefaultControlsState() {
        // The component tree is enabled or disabled to match the switch state, with JideButton and
        // the switch itself passed in as arguments.
        ComponentUtil.enableComponentTree(this, switcher.isSelected(), JideButton.class, switcher);
        subPanel.switchOffOnStartUp();
    }

    @Override
    public boolean isPanelValid() {
        ExperimentWizard wizard = model.getWizard();
        // On failure, the sub panel's warning title and message go to the wizard, and the wizard
        // page is reported invalid.
        VerifyingStatus verifyingStatus = subPanel.verify();
        if (!verifyingStatus.isValid()) {
            wizard.showWarning(verifyingStatus.getWarningTitle(), verifyingStatus.getWarningMessage());
            return false;
        }
        return true;
    }

    /**
     * Listener for Save as Default button.
     */
    private class SaveAsDefaultListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Runs updateModel first, so the parameter holds the current selection and preferences
            // are saved before the genes are stored.
            updateModel();
            try {
                model.saveSelectedGenes(analyteTypeDetails, parameter);
                DialogUtil.showMessage(SwingUtilities.windowForComponent(ContentNormalizationPanel.this),
                        "Default genes set", "Next time application will use these genes as default, if any.",
                        AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            } catch (IllegalArgumentException e1) {
                // An IllegalArgumentException from saveSelectedGenes is reported to the user as
                // the gene limit being exceeded.
                DialogUtil.showWarning(SwingUtilities.windowForComponent(ContentNormalizationPanel.this),
                        "Default genes limit exceeded", "Selected too much genes.");
            }
        }
    }
}
