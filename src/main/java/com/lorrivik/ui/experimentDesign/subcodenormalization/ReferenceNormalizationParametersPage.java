/*
 * Wizard page where the user turns sample reference normalization on or off, picks the reference
 * codeset or set, and sets a low-count warning threshold. pageOpened rebuilds all controls on each
 * visit: one parameter panel per codeset or set, or for 32-plex experiments a single panel with a
 * set selector, plus the alert panel. isPageValid pushes panel values into the model, records the
 * base subcode, for 32-plex copies set 0's reference lanes to the other sets, and may show
 * ExpressedGenesDialog. pageClosed stores the enable flag in preferences and the threshold on the
 * experiment. isPageValid and pageClosed use fields created in pageOpened, so it must run first.
 */
package com.lorrivik.ui.experimentDesign.subcodenormalization;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Parameters for subcode normalization of all codesets.
 *
 */
public class ReferenceNormalizationParametersPage extends ExperimentDesignPage {

    private JPanel content;
    private JCheckBox[] checkboxReferences;
    private JCheckBox checkBoxEnable;
    private ExperimentParameterPanel[] parameterPanels;
    /**
     * Same key is read in pageOpened and written in pageClosed.
     */
    private String preferencesKey = "SubcodeNormalizationProperties";
    private JSpinner spinnerThreshold;
    private JCheckBox checkBoxExpressedGeneDialog;
    /**
     * Created only in the 32-plex branch and read only under that branch in isPageValid.
     */
    private JComboBox referenseSetSelector;

    public ReferenceNormalizationParametersPage(ExperimentDesignModel model) {
        super(model, "CodeSet Calibration", "Select one or more calibration samples to normalize across CodeSets.");
    }

    //subclass enable create custom panels
    protected ExperimentParameterPanel createPanel(final ExperimentDesignModel model, int indexSet, final JCheckBox checkbox) {
        return new SubcodeNormalizationParameterPanel(model, indexSet, checkbox);
    }

    //subclass enable create custom panels
    protected ExperimentParameterPanel createPanel(final ExperimentDesignModel model, int indexSet, Component component) {
        return new SubcodeNormalizationParameterPanel(model, indexSet, component);
    }

    public JComponent createWizardContent() {
        content = new JPanel(new BorderLayout());
        return content;
    }

    @Override
    protected void pageOpened(final ExperimentDesignModel model) {
        boolean isMultiplexed = model.getExperiment().isMultiplexed();
        boolean isMultiplexed32 = model.getExperiment().isMultiplexed32();
        // Multiplexed experiments count the sets of the first codeset; others count the codesets
        // themselves.
        int countCodesets = isMultiplexed ? model.getCodeset().get(0).getSetCount() : model.getCodeset().size();
        // The page can be reopened, so old controls are dropped and every field is replaced below.
        content.removeAll();
        Boolean startEnable = getModel().isEnableSubcodeParameter();
        // Initial state comes from the model, else from saved preferences, else defaults to
        // enabled.
        if (startEnable == null) {
            PreferenceSubcodeNormalizationProperties preferenceSubcodeNormalizationProperties = PreferencesUtil.get(getModel().getApplication().getPreferences(), preferencesKey);
            if (preferenceSubcodeNormalizationProperties != null) {
                startEnable = preferenceSubcodeNormalizationProperties.getEnable();
            } else {
                startEnable = true;
            }
        }
        // A 32-plex experiment that is not yet built always starts disabled, overriding model and
        // preferences.
        if (isMultiplexed32 && !model.getExperiment().isBuild()) startEnable = false;
        // 32-plex uses one panel covering all sets, so both arrays have a single slot.
        parameterPanels = new ExperimentParameterPanel[isMultiplexed32 ? 1 : countCodesets];
        checkboxReferences = new JCheckBox[isMultiplexed32 ? 1 : countCodesets];
        final JideTabbedPane tabbedPane = new TabbedPane();
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        checkBoxEnable = new JCheckBox("Sample Reference Normalization", startEnable);
        checkBoxEnable.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                ComponentUtil.enableComponentTree(content, checkBoxEnable.isSelected(), JideButton.class);
            }
        });
        // The enable checkbox is handed to the border rather than added as a child of content.
        content.setBorder(BorderFactory.createCompoundBorder(new CheckBoxBorder(content, checkBoxEnable), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        content.setLayout(new BorderLayout());
        if (isMultiplexed32) {
            String titleCheckBox = "Use as Reference Set";
            String[] options = new String[countCodesets];
            for (int i = 0; i < options.length; i++) options[i] = "Set " + (i + 1);
            referenseSetSelector = new JComboBox(options);
            referenseSetSelector.setBorder(new EmptyBorder(0, 10, 0, 10));
            // The stored base subcode selects the set; JComboBox rejects an index outside 0 to
            // countCodesets - 1 with an IllegalArgumentException.
            referenseSetSelector.setSelectedIndex(model.getBaseSubcode());
            // Fills the single array slot in this mode; isPageValid takes the base subcode from
            // the selector, not from this checkbox.
            checkboxReferences[0] = new JCheckBox("Use as Reference Set");
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(new EmptyBorder(0, 0, 10, 0));
            JLabel label = new JLabel("Use as Reference ");
            label.setBorder(new EmptyBorder(0, 10, 0, 10));
            panel.add(label, BorderLayout.WEST);
            panel.add(referenseSetSelector, BorderLayout.CENTER);
            JPanel container = new JPanel(new BorderLayout());
            container.add(panel, BorderLayout.WEST);
            parameterPanels[0] = createPanel(model, 0, container);
            String tabTitle = "All Sets";
            tabbedPane.addTab(tabTitle, parameterPanels[0]);
        } else {
            for (int i = 0; i < countCodesets; i++) {
                String titleCheckBox = isMultiplexed ? "Use as Reference Set" + (i + 1) : "Use as Reference Codeset " + model.getCodeset().get(i).getCodesetName();
                checkboxReferences[i] = new JCheckBox(titleCheckBox);
                // The shared listener keeps exactly one reference checkbox selected.
                checkboxReferences[i].addItemListener(new CheckBoxListener());
                parameterPanels[i] = createPanel(model, i, checkboxReferences[i]);
                String tabTitle = isMultiplexed ? "Set" + (i + 1) : model.getCodeset().get(i).getCodesetName();
                tabbedPane.addTab(tabTitle, parameterPanels[i]);
            }
            // Saved experiments restore their stored base subcode and new ones default to the
            // first; selecting fires CheckBoxListener, which clears the rest.
            if (model.getExperiment().isSaved()) {
                checkboxReferences[model.getBaseSubcode()].setSelected(true);
            } else
                checkboxReferences[0].setSelected(true);
        }
        content.add(tabbedPane, BorderLayout.CENTER);
        content.add(createAlertPanel(), BorderLayout.SOUTH);
        // Applies the initial enabled state directly because the item listener fires only on later
        // changes.
        ComponentUtil.enableComponentTree(content, startEnable, JideButton.class);
    }

    private JPanel createAlertPanel() {
        JLabel label = new JLabel("Warn if count of genes less :");
        // Default threshold depends only on the first codeset: 30 for miRNA, 15 otherwise; the
        // spinner allows zero and above in steps of 0.01.
        int def_value = getModel().getCodeset().get(0).getCodesetType() == CodesetType.miRNA ? 30 : 15;
        spinnerThreshold = new JSpinner(new SpinnerNumberModel(def_value, 0, Double.MAX_VALUE, 0.01));
        spinnerThreshold.setPreferredSize(new Dimension(80, 20));
        spinnerThreshold.setMaximumSize(new Dimension(80,20));
        spinnerThreshold.setMinimumSize(new Dimension(80,20));
        final Box innerPanel = Box.createHorizontalBox();
        innerPanel.add(label); innerPanel.add(Box.createHorizontalStrut(5));
        innerPanel.add(spinnerThreshold); innerPanel.add(Box.createHorizontalGlue());
        // Checked by default; unchecking disables the threshold controls and stops isPageValid
        // from showing the low-count dialog.
        checkBoxExpressedGeneDialog = new JCheckBox("", true);
        checkBoxExpressedGeneDialog.setOpaque(false);
        checkBoxExpressedGeneDialog.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ComponentUtil.enableComponentTree(innerPanel, checkBoxExpressedGeneDialog.isSelected());
            }
        });
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        result.setBorder(BorderFactory.createCompoundBorder(ROUND_BORDER, BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        result.add(checkBoxExpressedGeneDialog, JideBoxLayout.FIX);
        result.add(innerPanel, JideBoxLayout.FIX);
        return result;
    }

    /**
     * Makes the reference checkboxes act like radio buttons that cannot all be off. With A
     * selected, selecting B clears A, and A's own event then finds B selected and does nothing.
     * Unselecting A when no other box is selected re-selects A.
     */
    private class CheckBoxListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            final JCheckBox currentCheckBox = (JCheckBox) e.getItem();
            if (currentCheckBox.isSelected()) {
                for (JCheckBox checkBox : checkboxReferences) {
                    if (checkBox != currentCheckBox)
                        checkBox.setSelected(false);
                }
            } else {
                boolean flag = true;
                for (JCheckBox checkBox : checkboxReferences) {
                    if (checkBox.isSelected()) flag = false;
                }
                if (flag)  // All checkBox unselected
                    currentCheckBox.setSelected(true);
            }
        }
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // Panels write their values into the model before any check, so the model reflects the
        // controls even when the page is rejected.
        for (ExperimentParameterPanel panel : parameterPanels)
            panel.updateModel();
        model.setEnableSubcodeParameter(checkBoxEnable.isSelected());
        boolean isMultiplexed32 = model.getExperiment().isMultiplexed32();
        if (isMultiplexed32) {
            // Lanes holding set 0's reference samples define the references for every other set:
            // if they sit on lanes 4 and 7, set 2's references become its own samples on lanes 4
            // and 7.
            List<LaneSample> refSamplesAllSets = model.getReferenceSamples(0);
            HashSet<Long> ids = new HashSet<Long>();
            for (LaneSample laneSample : refSamplesAllSets)
                ids.add(laneSample.getLane().getId());
            int countCodesets = model.getCodeset().get(0).getSetCount();
            for (int i=1; i<countCodesets; i++) {
                List<LaneSample> allSets = model.getSubcodeSamples(i);
                List<LaneSample> refSamples = new ArrayList<LaneSample>();
                for (LaneSample laneSample : allSets) {
                    if (ids.contains(laneSample.getLane().getId()))
                        refSamples.add(laneSample);
                }
                model.setReferenceSamples(i, refSamples);
            }
            model.setBaseSubcode(referenseSetSelector.getSelectedIndex());
        } else { //Multiplexed11 or Single
            // With the listener one box is selected, so exactly one index is stored; if none were,
            // the base subcode would stay unchanged.
            for (int i = 0; i < checkboxReferences.length; i++)
                if (checkboxReferences[i].isSelected())
                    model.setBaseSubcode(i);
        }
        // When normalization is off, panel checks and the low-count dialog are skipped and the
        // page is always valid.
        if (checkBoxEnable.isSelected()) { //If subcode normalization enable
            for (ExperimentParameterPanel panel : parameterPanels) {
                if (!panel.isPanelValid())
                    return false;
            }
            if (checkBoxExpressedGeneDialog.isSelected()) {
                ExpressedGenesDialog dialog = new ExpressedGenesDialog(model, ((Number) spinnerThreshold.getValue()).floatValue());
                // Cancel in the dialog returns false and keeps the wizard on this page; no
                // low-count genes returns true without showing it.
                return dialog.showDialog();
            }
        }
        return true;
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Remembered so the next pageOpened can use it when the model has no value.
        PreferenceSubcodeNormalizationProperties preferenceSubcodeNormalizationProperties = new PreferenceSubcodeNormalizationProperties(checkBoxEnable.isSelected());
        PreferencesUtil.put(model.getApplication().getPreferences(), preferencesKey, preferenceSubcodeNormalizationProperties);
        // Spinner values may be Integer or Double, so they are read as Number before conversion.
        getModel().getExperiment().setReferenceNormalizationThreshold(((Number) spinnerThreshold.getValue()).floatValue());
    }

    @Override
    public void setupWizardButtons() {
        // On the finish page the codes paired with NEXT and FINISH are swapped; BACK gets the same
        // code in both cases.
        if (isFinishPage()) {
            fireButtonEvent(3302, "NEXT");
            fireButtonEvent(3301, "FINISH");
        } else {
            fireButtonEvent(3301, "NEXT");
            fireButtonEvent(3302, "FINISH");
        }
        fireButtonEvent(3301, "BACK");
    }

    private boolean isFinishPage() {
        // The page counts as the last one when the model holds exactly one condition.
        return getModel().getConditions().size() == 1;
    }

}
