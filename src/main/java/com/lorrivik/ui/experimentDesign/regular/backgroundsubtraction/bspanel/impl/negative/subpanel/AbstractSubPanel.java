/*
 * Base for the negative-control background sub-panels: the constructor builds a table of codeset
 * records with average counts and, below it, a calculation selector that the subclass supplies.
 * Subclasses fill the table and selector in initialize. getParameter reads them back into a new
 * BackgroundParameter, which also replaces the parameter field. checkIfValid and isAvailable
 * inspect the table and combo box, while applyProperties and saveProperties move the calculation
 * type between the panel and user preferences.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.negative.subpanel;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.ValidationInfo;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.custom.CustomComponent;
import com.lorrivik.ui.component.tableModel.CodesetRecordSelectionTableModelWithAvgCount;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public abstract class AbstractSubPanel extends CustomComponent {
    /**
     * Created in createContent; its row count drives both isAvailable and the first check in
     * checkIfValid.
     */
    protected CodesetRecordSelectionTableModelWithAvgCount tableModel;
    /**
     * Assigned by the subclass inside createCalculationSelectorContainer, so it stays null until
     * that call made from the constructor has run.
     */
    protected JComboBox<BackgroundCalculationType> calculationTypeComboBox;
    protected AnalyteTypeDetails analyteTypeDetails;
    /**
     * Set by initialize and replaced by each getParameter call; saveProperties reads it, so one of
     * those must run before saving.
     */
    protected BackgroundParameter parameter;
    protected AnalyteType analyteType;

    /**
     * createContent runs here, inside the superclass constructor, so subclass fields it assigns
     * (combo box, spinners) are set before the subclass body runs; giving those fields an
     * initializer would overwrite them afterwards.
     */
    public AbstractSubPanel(AnalyteType analyteType) {
        this.analyteType = analyteType;
        JComponent content = createContent();
        content.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.add(content, BorderLayout.CENTER);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        tableModel = new CodesetRecordSelectionTableModelWithAvgCount();

        mainPanel.add(tableModel.createTable(), BorderLayout.CENTER);
        mainPanel.add(createCalculationSelectorContainer(), BorderLayout.SOUTH);
        return mainPanel;
    }

    public abstract JComponent createCalculationSelectorContainer();

    public abstract void initialize(AnalyteTypeDetails analyteTypeDetails,
                                    BackgroundParameter parameter,
                                    List<Lane> lanes);

    public abstract BackgroundParameter getParameter();

    /**
     * Only a Negative preference with multiplexed32 false changes the combo; selecting a different
     * item fires the subclass item listener, which updates the second-row components.
     */
    public void applyProperties(PreferenceBackgroundProperties properties,
                                boolean multiplexed32) {
        // Apply BS parameter from preference
        if (properties != null && properties.getType() == BackgroundType.Negative) {
            if (!multiplexed32) {
                calculationTypeComboBox.setSelectedItem(properties.getCalculationType());
            }
        }
    }

    /**
     * Saves only the type and calculation type of the current parameter, under the key
     * BackgroundSubtractionProperties; a null parameter makes this throw.
     */
    public void saveProperties(Preferences preferences) {
        PreferenceBackgroundProperties properties =
            new PreferenceBackgroundProperties(parameter.getType());
        properties.setCalculationType(parameter.getCalculationType());
        PreferencesUtil.put(preferences, "BackgroundSubtractionProperties", properties);
    }

    public boolean isAvailable() {
        return this.tableModel.getRowCount() > 0;
    }

    /**
     * The first failing check wins: a table with rows but no selection fails, while an empty table
     * skips that check. The method check applies only while the combo is enabled, so a disabled
     * panel showing None still passes.
     */
    public ValidationInfo checkIfValid() {
        if (tableModel.getRowCount() > 0) {
            Set<CodesetRecord> selectedCodesetRecords = tableModel.getSelectedRecords();
            if (selectedCodesetRecords.size() == 0) {
                return new ValidationInfo(false,
                    "Select Records",
                    "No Negative Records selected");
            }
        }

        if (calculationTypeComboBox.isEnabled() &&
            calculationTypeComboBox.getSelectedItem() == BackgroundCalculationType.None) {
            return new ValidationInfo(false,
                "Select method",
                "Select method to calculate representative background from Negative controls");
        }

        return new ValidationInfo(true, null, null);
    }

    protected void hideSecondLineComponents(List<JComponent> components) {
        ComponentUtil.showComponents(components, false);
    }

    protected void setupEnabledState(JComponent root, boolean enable) {
        ComponentUtil.enableComponentTree(root, enable);
    }
}
