/*
 * Builds the wizard panel that picks which codeset records drive content normalization, how the
 * normalization factor is computed, and the range outside which lanes are flagged. createContent
 * copies and sorts the set's records and shows them in a dual table, where the selected side holds
 * the normalization codes. It preselects the records already stored in the parameter and then
 * mounts either the regular container (preset selector, mean or scale options, flag range) or, for
 * protein sets, a per-lane factor table. For non-multiplexed GX and non-protein GeneProtein sets,
 * a Standard/Other toggle swaps between two selections kept in temporary index arrays. updateModel
 * writes the widgets back into the NormalizationParameter and the stored preferences, isPanelValid
 * gates the wizard step, and setupDefaultControlsState plus the enabled listener reapply the
 * option states that depend on the data.
 */
package com.lorrivik.ui.experimentDesign.normalization.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.list.DualListModel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.GxNormalizationType;
import com.lorrivik.ui.experimentDesign.InterfaceType;
import com.lorrivik.ui.experimentDesign.normalization.AdvancedNormalizationTableModel;
import com.lorrivik.ui.experimentDesign.normalization.NormalizationParameterPanel;
import com.lorrivik.ui.experimentDesign.normalization.PreferenceNormalizationProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Code Content Normalization Panel.
 */
public class ContentNormalizationPanel extends BaseNormalizationPanel {

    /**
     * Created in the constructor before createContent runs, because
     * createCustomSelectorAndSavePanel places this button into the layout.
     */
    private JButton saveAsDefaultButton;

    /**
     * Grouped pair: mean computes the factor from a mean type, scale rescales to a total lane
     * count; updateModel saves scaling as on only when the GX mode is OTHER and this scale button
     * is selected.
     */
    private JRadioButton radioButtonMean;
    private JRadioButton radioButtonScale;

    /**
     * Value range 1 to 100000000 in steps of 1; updateModel stores its value as the scaling
     * brightness whether or not scaling is chosen.
     */
    private JSpinner spinnerScale;

    /**
     * Bounds of the flag range, each limited to 0 to 100 in steps of 0.01, written to both the
     * parameter and the preferences.
     */
    private JSpinner spinnerMin;
    private JSpinner spinnerMax;

    /**
     * Sorted copy of the set's normalization records; every table row index and every index stored
     * in the temporary arrays points into this list, so its order must match the table's rows.
     */
    private List<CodesetRecord> codesetRecords;
    private RecordTableModelAdapter modelAdapter;

    /**
     * Selected indices of its model are the chosen normalization codes; the original side keeps
     * the records not chosen.
     */
    private DualTable geneTable;

    /**
     * Two separate mean combos: the standard one sits in meanTypePanel and the other one on the
     * scale panel's first line; updateModel reads the one that matches gxNormalizationType.
     */
    private JComboBox<MeanType> comboBoxMeanStandard;
    private JComboBox<MeanType> comboBoxMeanOther;

    /**
     * Preset buttons are created on every build, even when the selector row is not shown, so
     * updateModel can read them without null checks.
     */
    private JRadioButton radioButtonTop100;

    private JRadioButton radioButtonHousekeeper;

    private JRadioButton radioButtonAllGenes;

    private JRadioButton radioButtonLigation;

    private JRadioButton radioButtonProtein;

    /**
     * Created only for the codeset types listed in createCustomComputingMeanPanel;
     * setupScaleToOption uses its child at index 1 only in the full view, where that child is the
     * scale line.
     */
    private JPanel scaleToPanel;

    /**
     * Created only for miRGE set 0, GX, GeneProtein, Protein and CNV codesets.
     */
    private JPanel meanTypePanel;

    /**
     * Exist only for protein sets, so the fill methods check them for null before selecting one.
     */
    private JRadioButton regularContentNormalization;
    private JRadioButton advancedContentNormalization;

    /**
     * Each container is built lazily once and then moved in and out of the head panel as the user
     * switches modes.
     */
    private JPanel regularNormalizationContainer;
    private JPanel advancedNormalizationContainer;

    /**
     * Stays null until the advanced container is first built; normalizationType becomes ADVANCED
     * only in that same method, so reads guarded by ADVANCED find it set.
     */
    private AdvancedNormalizationTableModel advancedNormalizationTableModel;

    /**
     * Records which container is mounted; it decides what updateModel writes and what isPanelValid
     * checks, and is stored in the preferences per set index.
     */
    private InterfaceType normalizationType = InterfaceType.REGULAR;

    /**
     * Created only when isGxSetAndNonPlex holds at build time; otherwise they stay null, which the
     * enabled listener checks for.
     */
    private JRadioButton standardContentNormalizationOptionForGX;
    private JRadioButton otherContentNormalizationOptionForGX;

    /**
     * Chooses which mean combo updateModel saves and whether scaling can be saved;
     * setupScaleToOption forces OTHER for its listed codeset types.
     */
    private GxNormalizationType gxNormalizationType = GxNormalizationType.STANDARD;

    private JCheckBox checkBoxRemove;

    /**
     * Selections remembered per GX mode: leaving a mode saves the table's current indices into
     * that mode's array and restores the other mode's array.
     */
    private int[] temporarySelectedStandardIndices;
    private int[] temporarySelectedOtherIndices;

    /**
     * The button must exist before createContent, and the enabled listener is added only after the
     * content exists because it touches the built widgets.
     */
    public ContentNormalizationPanel(final ExperimentDesignModel model, NormalizationParameter parameter,
                                     final PreferenceNormalizationProperties properties, final int setIndex) {
        super(model, parameter, properties, "2. CodeSet Content (Reference or Housekeeping) Normalization", setIndex);
        saveAsDefaultButton = new JButton("Save as default");
        saveAsDefaultButton.addActionListener(new SaveAsDefaultListener());
        add(createContent(), BorderLayout.CENTER);
        // Runs whenever the panel's enabled flag changes; with the switcher on, it reapplies the
        // scale option, deselects and disables presets whose record lists are empty, and restores
        // the Other selection if that mode is chosen.
        addPropertyChangeListener("enabled", new PropertyChangeListener() {
            @Override public void propertyChange(PropertyChangeEvent evt) {
                //if normalization disabled we disabled all components and nothing has to be changed
                if (switcher.isSelected()) {
                    setupScaleToOption();
                    disableRadioButtonIfNeeded(radioButtonHousekeeper, model.getHousekeepingControls(setIndex));
                    disableRadioButtonIfNeeded(radioButtonLigation, model.getLigationRecords(setIndex));
                    disableRadioButtonIfNeeded(radioButtonProtein, model.getProteinCellNormControls(setIndex));
                    if (otherContentNormalizationOptionForGX != null && otherContentNormalizationOptionForGX.isSelected()) {
                        selectOtherNormalizationForGx(true);
                    }
                }
            }
        });
    }

    /**
     * Builds the whole content tree and fills most fields; later methods assume the table, combos,
     * spinners and radio buttons created here exist.
     */
    @Override
    public JComponent createContent() {

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 10));

        CodesetType codesetType = model.getExperiment().getCodesetType();

        // Sorts a copy, so the model's own list is not reordered; table rows and every index
        // lookup below follow this sorted order.
        codesetRecords = new ArrayList<>(model.getRecordsForNormalization(setIndex));
        CodesetRecordComparator comparator = CodesetRecordComparator.create(codesetType);
        Collections.sort(codesetRecords, comparator);
        List<CodesetRecordAttribute> attributes = new ArrayList<>();
        // Columns are the WIZARD attributes that accept this codeset type; the same list is used
        // for the row wrappers and the adapter so cells line up with columns.
        for (CodesetRecordAttribute attribute : CodesetRecordAttribute.WIZARD) {
            if (attribute.accept(codesetType)) {
                attributes.add(attribute);
            }
        }

        List<CodesetRecordRow> customGeneRows = new ArrayList<>(codesetRecords.size());
        for (CodesetRecord record : codesetRecords) {
            customGeneRows.add(new CodesetRecordRow(record, attributes));
        }

        modelAdapter = new RecordTableModelAdapter(attributes);
        modelAdapter.setProteinSet(isProteinSet());
        geneTable = new CustomDualTable(customGeneRows, modelAdapter);
        // Row reordering is hidden because selections are tracked by index in the sorted list.
        geneTable.setButtonVisible("moveUp", false);
        geneTable.setButtonVisible("moveDown", false);
        geneTable.setButtonVisible("moveToTop", false);
        geneTable.setButtonVisible("moveToBottom", false);

        // Preselects the stored normalization records by locating each one in the sorted list.
        for (CodesetRecord record : parameter.getCodesetRecords()) {
            int index = codesetRecords.indexOf(record);
            geneTable.getModel().addSelectionInterval(index, index);
        }

        SortableTable originalTable = (SortableTable) geneTable.getOriginalTable();
        customizeGeneTable(originalTable, "Codeset Content");

        SortableTable selectedTable = (SortableTable) geneTable.getSelectedTable();
        customizeGeneTable(selectedTable, "Normalization Codes");

        // Protein sets pick a container by priority: stored user factors mean advanced, stored
        // records mean regular, otherwise the saved preference type decides, and regular is the
        // fallback when no preferences exist.
        if (isProteinSet()) {
            mainPanel.add(createNormalizationSelectorPanelForProteinCodeSet(mainPanel), JideBoxLayout.FIX);
            if (!parameter.getUserDefinedFactors().isEmpty()) {
                fillAdvancedNormalizationContainer(mainPanel);
            } else if (!parameter.getCodesetRecords().isEmpty()) {
                fillRegularNormalizationContainer(mainPanel);
            } else {
                if (properties != null) {
                    if (properties.getContentNormalizationType(setIndex) == InterfaceType.ADVANCED) {
                        fillAdvancedNormalizationContainer(mainPanel);
                    } else {
                        fillRegularNormalizationContainer(mainPanel);
                    }
                } else {
                    fillRegularNormalizationContainer(mainPanel);
                }
            }
        } else {
            // Adds the Standard/Other toggle; for a GeneProtein set with no stored records, the
            // housekeeping controls are preselected as the starting choice.
            if (isGxSetAndNonPlex()) {
                mainPanel.add(createNormalizationSelectorPanelForGxCodeSet(), JideBoxLayout.FIX);
                if (parameter.getCodesetRecords().isEmpty() && model.getExperiment().getCodesetType() == CodesetType.GeneProtein && !isProteinSet()) {
                    List<CodesetRecord> housekeepingControls = model.getHousekeepingControls(setIndex);
                    selectCodesetRecords(housekeepingControls);
                }
            }
            fillRegularNormalizationContainer(mainPanel);
        }
        // Splits the current selection between the two GX modes. Example with 5 rows, rows 0 and 2
        // selected, no scaling: standard keeps [0, 2] and other gets every row [0..4]; with
        // scaling, other keeps [0, 2] and standard starts empty.
        if (isLessFunctionalScaleToView()) {
            if (parameter.getUseScaling()) {
                temporarySelectedOtherIndices = geneTable.getSelectedIndices();
                temporarySelectedStandardIndices = new int[0];
            } else {
                temporarySelectedStandardIndices = geneTable.getSelectedIndices();
                geneTable.getModel().selectAll();
                temporarySelectedOtherIndices = geneTable.getSelectedIndices();
            }
            // Clearing here leaves the actual rows to be restored later, when
            // setupDefaultControlsState selects a mode with firstInit true.
            geneTable.clearSelection();
        }

        // An empty record list forces normalization off and locks the switcher, since an empty
        // code list and no normalization give the same result.
        if (codesetRecords.isEmpty()) {
            //User need to choose between use (empty) or not use codes
            // (this is actually equivalent from computational point of view)
            switcher.setSelected(false);
            switcher.setEnabled(false);
        }

        // Top padding for the dual table's second child is 50 for miRNA, miRGE and GeneProtein
        // codesets and 75 for every other type.
        JComponent component = (JComponent)geneTable.getComponent(1);
        if (codesetType != CodesetType.miRNA && codesetType != CodesetType.miRGE && codesetType != CodesetType.GeneProtein) {
            component.setBorder(new EmptyBorder(75, 0, 0, 0));
        } else {
            component.setBorder(new EmptyBorder(50, 0, 0, 0));
        }

        return mainPanel;
    }

    /**
     * The regular branch runs for every non-protein set and for protein sets in regular mode; it
     * replaces the stored records, mean type, scaling, ranges, flag and preset option, and then
     * the factors and preferences are handled after it.
     */
    @Override
    public void updateModel() {
        if (!isProteinSet() || normalizationType == InterfaceType.REGULAR) {
            List<CodesetRecord> customRecords = new ArrayList<>();
            // Selected indices are positions in the sorted list, so they map straight to records.
            for (int i : geneTable.getSelectedIndices()) {
                customRecords.add(codesetRecords.get(i));
            }
            // Updates the parameter's own list in place rather than giving it a new list.
            parameter.getCodesetRecords().clear();
            parameter.getCodesetRecords().addAll(customRecords);

            // In STANDARD mode the standard combo's value is saved and scaling is always saved as
            // off, even if the scale button is selected.
            if (gxNormalizationType == GxNormalizationType.STANDARD) {
                parameter.setMeanType((MeanType) comboBoxMeanStandard.getSelectedItem());
            } else {
                parameter.setMeanType((MeanType) comboBoxMeanOther.getSelectedItem());
            }
            parameter.setUseScaling(gxNormalizationType == GxNormalizationType.OTHER && radioButtonScale.isSelected());
            parameter.setScalingAvgBrightness(((Number) spinnerScale.getValue()).doubleValue());

            parameter.setNormRangeMin(((Number) spinnerMin.getValue()).doubleValue());
            parameter.setNormRangeMax(((Number) spinnerMax.getValue()).doubleValue());

            parameter.setRemoveNotInRangeFlag(checkBoxRemove.isSelected());

            // Checks the presets in a fixed order; if none is selected, the stored option keeps
            // its previous value.
            if (radioButtonTop100.isSelected()) {
                parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Top100);
            } else if (radioButtonHousekeeper.isSelected()) {
                parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Housekeeping);
            } else if (radioButtonAllGenes.isSelected()) {
                parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.All);
            } else if (radioButtonLigation.isSelected()) {
                parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Ligation);
            } else if (radioButtonProtein.isSelected()) {
                parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Protein);
            }
        }
        parameter.setEnabled(switcher.isSelected());
        // Protein sets in advanced mode save the table's factors; switching back to regular
        // empties the stored factors, which createContent reads as the sign of the chosen mode.
        if (isProteinSet()) {
            if (normalizationType == InterfaceType.ADVANCED) {
                parameter.setUserDefinedFactors(advancedNormalizationTableModel.getFactors());
            } else {
                parameter.getUserDefinedFactors().clear();
            }
        }
        CodesetType codesetType = model.getExperiment().getCodesetType();
        // Read, modify, write: the stored properties for this codeset type and set index are
        // loaded (or created) and replace the field before the current choices are copied in.
        properties = (PreferenceNormalizationProperties) PreferencesUtil.
                get(model.getApplication().getPreferences(), "NormalizationProperties" + codesetType + setIndex);
        if (properties == null) {
            properties = new PreferenceNormalizationProperties();
        }
        properties.setContentNormalizationMeanType(parameter.getMeanType());
        properties.setMaxContentNormalizationRange(parameter.getNormRangeMax());
        properties.setMinContentNormalizationRange(parameter.getNormRangeMin());
        properties.setContentNormalizationType(setIndex, normalizationType);
        properties.setGxNormalizationType(gxNormalizationType);
        PreferencesUtil.put(model.getApplication().getPreferences(), "NormalizationProperties" + codesetType + setIndex, properties);
    }

    /**
     * setupScaleToOption runs first, so the GX mode chosen afterwards overrides the OTHER value it
     * may set; firstInit true keeps the index arrays from createContent instead of overwriting
     * them.
     */
    @Override
    public void setupDefaultControlsState() {
        // Enables or disables the whole tree to match the switcher, except JideButton instances
        // and the switcher itself.
        ComponentUtil.enableComponentTree(this, switcher.isSelected(), JideButton.class, switcher);
        setupScaleToOption();
        if (isGxSetAndNonPlex()) {
            if (properties != null) {
                if (properties.getGxNormalizationType() == GxNormalizationType.STANDARD) {
                    standardContentNormalizationOptionForGX.setSelected(true);
                    selectStandardNormalizationForGx(true);
                } else {
                    otherContentNormalizationOptionForGX.setSelected(true);
                    selectOtherNormalizationForGx(true);
                }
            } else {
                standardContentNormalizationOptionForGX.setSelected(true);
                selectStandardNormalizationForGx(true);
            }
        } else {
            // Multiplexed GX sets have no toggle and always use the standard layout.
            if (model.getExperiment().getCodesetType() == CodesetType.GX) {
                selectStandardNormalizationForGx(true);
            }
        }
        disableRadioButtonIfNeeded(radioButtonHousekeeper, model.getHousekeepingControls(setIndex));
        disableRadioButtonIfNeeded(radioButtonLigation, model.getLigationRecords(setIndex));
        disableRadioButtonIfNeeded(radioButtonProtein, model.getProteinCellNormControls(setIndex));
    }

    /**
     * Deselects and disables the button only when its record list is empty; it never enables a
     * button again. The list argument hides the field with the same name.
     */
    private void disableRadioButtonIfNeeded(JRadioButton radioButton, List<CodesetRecord> codesetRecords) {
        if (radioButton != null && codesetRecords.isEmpty()) {
            radioButton.setSelected(false);
            radioButton.setEnabled(false);
        }
    }

    /**
     * In regular mode an empty selection fails only while the switcher is on; in advanced mode
     * every factor must be positive whatever the switcher state, for example 0.0 fails and 0.001
     * passes.
     */
    @Override
    public boolean isPanelValid() {

        ExperimentWizard wizard = model.getWizard();
        if (normalizationType == InterfaceType.REGULAR) {
            if (switcher.isSelected() && geneTable.getSelectedIndices().length == 0) {
                wizard.showWarning("No Normalization Codes Selected", "Normalization codes list cannot be empty.");
                return false;
            }
        } else {
            List<NormalizationFactor> factors = advancedNormalizationTableModel.getFactors();
            for (NormalizationFactor factor : factors) {
                double factorValue = factor.getFactorValue();
                if (factorValue <= 0) {
                    wizard.showWarning("Illegal Factor Value", "Factor value can't be less or equal 0");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Because && binds tighter than ||, this is true for a non-protein set of a GeneProtein
     * codeset or for a GX codeset that is not multiplexed.
     */
    private boolean isGxSetAndNonPlex() {
        Experiment experiment = model.getExperiment();
        return experiment.getCodesetType() == CodesetType.GeneProtein && !isProteinSet() ||
                experiment.getCodesetType() == CodesetType.GX && !experiment.isMultiplexed();
    }

    /**
     * Each button mounts its container into the given head panel; the group keeps exactly one
     * selected after the first click.
     */
    private JPanel createNormalizationSelectorPanelForProteinCodeSet(final JPanel headPanel) {
        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        mainPanel.setBorder(BorderFactory.createCompoundBorder(ROUND_BORDER, BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        regularContentNormalization = new JRadioButton("Standard");
        regularContentNormalization.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        regularContentNormalization.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                fillRegularNormalizationContainer(headPanel);
            }
        });

        advancedContentNormalization = new JRadioButton("Input Calibration");
        advancedContentNormalization.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        advancedContentNormalization.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                fillAdvancedNormalizationContainer(headPanel);
            }
        });

        ButtonGroup normalizationSelectorGroup = new ButtonGroup();
        normalizationSelectorGroup.add(regularContentNormalization);
        mainPanel.add(regularContentNormalization);
        normalizationSelectorGroup.add(advancedContentNormalization);
        mainPanel.add(advancedContentNormalization);
        return mainPanel;
    }

    /**
     * The regular container is built on first use; both containers are removed before one is
     * added, so repeated clicks never add a container twice, and removing a component that is not
     * a child does nothing.
     */
    private void fillRegularNormalizationContainer(JPanel headPanel) {
        normalizationType = InterfaceType.REGULAR;
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS));
        if (regularContentNormalization != null) {
            regularContentNormalization.setSelected(true);
        }
        if (regularNormalizationContainer == null) {
            regularNormalizationContainer = new JPanel();
            regularNormalizationContainer.setLayout(new JideBoxLayout(regularNormalizationContainer, JideBoxLayout.Y_AXIS, 10));
            regularNormalizationContainer.add(createCustomSelectorAndSavePanel(), JideBoxLayout.FIX);
            regularNormalizationContainer.add(geneTable, JideBoxLayout.VARY);
            regularNormalizationContainer.add(createCustomComputingMeanPanel(), JideBoxLayout.FIX);
            regularNormalizationContainer.add(createCustomRemovePanel(), JideBoxLayout.FIX);
        }
        headPanel.remove(regularNormalizationContainer);
        if (advancedNormalizationContainer != null) {
            headPanel.remove(advancedNormalizationContainer);
        }
        headPanel.add(regularNormalizationContainer, JideBoxLayout.VARY);
        headPanel.updateUI();
    }

    /**
     * Uses the stored factors when there are any; otherwise the table model is built from the lane
     * samples alone.
     */
    private void fillAdvancedNormalizationContainer(JPanel headPanel) {
        normalizationType = InterfaceType.ADVANCED;
        if (advancedContentNormalization != null) {
            advancedContentNormalization.setSelected(true);
        }
        if (advancedNormalizationContainer == null) {
            advancedNormalizationContainer = new JPanel(new BorderLayout());
            List<LaneSample> laneSamples = model.getLaneSamples();
            List<NormalizationFactor> factors = parameter.getUserDefinedFactors();
            if (!factors.isEmpty()) {
                advancedNormalizationTableModel = new AdvancedNormalizationTableModel(laneSamples, factors);
            } else {
                advancedNormalizationTableModel = new AdvancedNormalizationTableModel(laneSamples);
            }
            WithRowNumberTable table = new WithRowNumberTable(model.getApplication(), advancedNormalizationTableModel);
            TableUtils.autoResizeAllColumns(table.getNumberTable());
            advancedNormalizationContainer.add(table, BorderLayout.CENTER);
        }
        headPanel.remove(advancedNormalizationContainer);
        if (regularNormalizationContainer != null) {
            headPanel.remove(regularNormalizationContainer);
        }
        headPanel.add(advancedNormalizationContainer, JideBoxLayout.VARY);
        headPanel.updateUI();
    }

    /**
     * Shared setup for both sides of the dual table: nested header, striped rows, a column chooser
     * popup with no favorite columns, sorting, and one header group spanning every column.
     */
    private void customizeGeneTable(SortableTable table, String columnGroupName) {
        table.setNestedTableHeader(true);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);
        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        selectColumnMenu.setFavoriteColumns(new int[0]);
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        table.setSortable(true);
        TableColumn geneNameColumn = table.getColumnModel().getColumn(1);
        // Limits column 1 to at most 90 pixels, so a preferred width of 120 becomes 90 and 60
        // stays 60.
        geneNameColumn.setPreferredWidth(Math.min(90, geneNameColumn.getPreferredWidth()));

        DualTableRenderer renderer = new DualTableRenderer(geneTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(geneTable);

        // Columns that already have a renderer keep it, wrapped in the dual renderer; the rest
        // share a single dual renderer.
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            if (columnRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(geneTable, columnRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            column.setHeaderRenderer(headerRenderer);
        }

        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);

        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }

        NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
        header.addColumnGroup(columnGroup);
    }

    /**
     * Builds the Standard/Other toggle; clicks pass firstInit false so the selection of the mode
     * being left is saved before the other mode's selection is restored.
     */
    private JPanel createNormalizationSelectorPanelForGxCodeSet() {
        final JPanel headPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        headPanel.setBorder(new LineBorder(Color.BLACK, 2));
        headPanel.setBorder(BorderFactory.createCompoundBorder(ROUND_BORDER, BorderFactory.createEmptyBorder(0, 0, 0, 0)));
        headPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        standardContentNormalizationOptionForGX = new JRadioButton("Standard");
        standardContentNormalizationOptionForGX.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        standardContentNormalizationOptionForGX.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                selectStandardNormalizationForGx(false);
            }
        });

        otherContentNormalizationOptionForGX = new JRadioButton("Other");
        otherContentNormalizationOptionForGX.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        otherContentNormalizationOptionForGX.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                selectOtherNormalizationForGx(false);
            }
        });

        ButtonGroup normalizationSelectorGroup = new ButtonGroup();
        normalizationSelectorGroup.add(standardContentNormalizationOptionForGX);
        headPanel.add(standardContentNormalizationOptionForGX);
        normalizationSelectorGroup.add(otherContentNormalizationOptionForGX);
        headPanel.add(otherContentNormalizationOptionForGX);
        return headPanel;
    }

    /**
     * The table's enabled state follows whether the switcher is enabled, not whether it is
     * selected; Standard shows the mean panel, hides the scale panel and selects the mean button.
     */
    private void selectStandardNormalizationForGx(boolean firstInit) {
        geneTable.setEnabled(switcher.isEnabled());
        if (!firstInit) {
            temporarySelectedOtherIndices = geneTable.getSelectedIndices();
        }
        selectRowsInTable(temporarySelectedStandardIndices);
        meanTypePanel.setVisible(true);
        scaleToPanel.setVisible(false);
        radioButtonMean.setSelected(true);
        gxNormalizationType = GxNormalizationType.STANDARD;
    }

    /**
     * Mirror of the standard switch: saves the standard selection unless firstInit is true,
     * restores the other selection, shows the scale panel and selects scaling.
     */
    private void selectOtherNormalizationForGx(boolean firstInit) {
        geneTable.setEnabled(switcher.isEnabled());
        if (!firstInit) {
            temporarySelectedStandardIndices = geneTable.getSelectedIndices();
        }
        selectRowsInTable(temporarySelectedOtherIndices);
        scaleToPanel.setVisible(true);
        radioButtonScale.setSelected(true);
        meanTypePanel.setVisible(false);
        gxNormalizationType = GxNormalizationType.OTHER;
    }

    /**
     * A null array leaves the selection unchanged; an empty array clears it.
     */
    private void selectRowsInTable(int[] indexes) {
        if (indexes != null) {
            geneTable.clearSelection();
            for (int index : indexes) {
                geneTable.addSelectionInteval(index, index);
            }
        }
    }

    /**
     * For miRNA, Other and protein sets the preset selector goes in the center and the save row
     * below it; for every other type only the save row is shown and the preset buttons stay off
     * screen.
     */
    @SuppressWarnings("unchecked")
	private JPanel createCustomSelectorAndSavePanel() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        JPanel customSelectorPanel = createCustomSelectorPanel();

        JPanel saveAsDefaultPanel = new JPanel();
        String feature = isProteinSet() ? "proteins" : "genes";
        JLabel saveAsDefaultLabel = new JLabel("  Set normalization " + feature + " as default for subsequent experiments.");
        saveAsDefaultPanel.setLayout(new BorderLayout());
        saveAsDefaultPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        saveAsDefaultPanel.add(saveAsDefaultButton, BorderLayout.WEST);
        saveAsDefaultPanel.add(saveAsDefaultLabel, BorderLayout.CENTER);

        CodesetType codesetType = model.getExperiment().getCodesetType();
        if (codesetType == CodesetType.miRNA || codesetType == CodesetType.Other || isProteinSet()) {
            mainPanel.add(customSelectorPanel, BorderLayout.CENTER);
        } else {
            mainPanel.add(saveAsDefaultPanel, BorderLayout.WEST);
            return mainPanel;
        }
        JPanel second = new JPanel();
        second.setLayout(new BorderLayout());
        second.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        second.add(saveAsDefaultPanel, BorderLayout.WEST);
        mainPanel.add(second, BorderLayout.SOUTH);
        return mainPanel;
    }

    /**
     * Protein sets group only Protein and All, while other sets group Housekeeper, Top 100, All
     * and Ligation; the starting choice comes from the parameter's stored option.
     */
    private JPanel createCustomSelectorPanel() {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        radioButtonTop100 = new JRadioButton("Top 100");
        radioButtonHousekeeper = new JRadioButton("Housekeeper");
        radioButtonLigation = new JRadioButton("Ligation");
        radioButtonProtein = new JRadioButton("Protein_CELL_NORM");
        radioButtonAllGenes = new JRadioButton("All");

        ButtonGroup buttonGroup = new ButtonGroup();
        if (isProteinSet()) {
            buttonGroup.add(radioButtonProtein);
            buttonGroup.add(radioButtonAllGenes);
        } else {
            buttonGroup.add(radioButtonHousekeeper);
            buttonGroup.add(radioButtonTop100);
            buttonGroup.add(radioButtonAllGenes);
            buttonGroup.add(radioButtonLigation);
        }

        //fill up a default values
        switch (parameter.getHousekeepingGenesOption()) {
            case Top100:
                radioButtonTop100.setSelected(true);
                break;
            case Housekeeping:
                radioButtonHousekeeper.setSelected(true);
                break;
            case Ligation:
                radioButtonLigation.setSelected(true);
                break;
            case Protein:
                radioButtonProtein.setSelected(true);
                break;
            case All:
                radioButtonAllGenes.setSelected(true);
                break;
        }

        // Each preset replaces the table selection with the model's list for this set index.
        radioButtonTop100.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                List<CodesetRecord> top100Genes = model.getTop100Genes(setIndex);
                selectCodesetRecords(top100Genes);
            }
        });
        radioButtonHousekeeper.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                List<CodesetRecord> housekeepingControls = model.getHousekeepingControls(setIndex);
                selectCodesetRecords(housekeepingControls);
            }
        });
        radioButtonAllGenes.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                List<CodesetRecord> recordsForNormalization = model.getRecordsForNormalization(setIndex);
                selectCodesetRecords(recordsForNormalization);
            }
        });
        radioButtonLigation.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                List<CodesetRecord> recordsForNormalization = model.getLigationRecords(setIndex);
                selectCodesetRecords(recordsForNormalization);
            }
        });
        radioButtonProtein.addActionListener(new ActionListener() {
           @Override public void actionPerformed(ActionEvent e) {
               List<CodesetRecord> recordsForNormalization = model.getProteinCellNormControls(setIndex);
               selectCodesetRecords(recordsForNormalization);
           }
        });
        setRadioButtonProperties(radioButtonHousekeeper);
        setRadioButtonProperties(radioButtonTop100);
        setRadioButtonProperties(radioButtonAllGenes);
        setRadioButtonProperties(radioButtonLigation);
        setRadioButtonProperties(radioButtonProtein);
        if (isProteinSet()) {
            result.add(new JLabel("Select"), JideBoxLayout.FIX);
            result.add(radioButtonProtein, JideBoxLayout.FIX);
            result.add(new JLabel("OR"), JideBoxLayout.FIX);
            result.add(radioButtonAllGenes, JideBoxLayout.FIX);
            result.add(new JLabel("proteins for normalization"), JideBoxLayout.FIX);
        } else {
            result.add(new JLabel("Select"), JideBoxLayout.FIX);
            result.add(radioButtonTop100, JideBoxLayout.FIX);
            result.add(new JLabel("OR"), JideBoxLayout.FIX);
            result.add(radioButtonHousekeeper, JideBoxLayout.FIX);
            result.add(new JLabel("OR"), JideBoxLayout.FIX);
            result.add(radioButtonLigation, JideBoxLayout.FIX);
            result.add(new JLabel("OR"), JideBoxLayout.FIX);
            result.add(radioButtonAllGenes, JideBoxLayout.FIX);
            result.add(new JLabel("genes for normalization"), JideBoxLayout.FIX);
        }
        return result;
    }

    /**
     * Bold font, zero margins and no background so the buttons blend into the light panel.
     */
    private void setRadioButtonProperties(JRadioButton radioButton) {
        Font radioFont = radioButton.getFont();
        radioFont = new Font(radioFont.getName(), Font.BOLD, radioFont.getSize());
        Insets radioInsets  = new Insets(0, 0, 0, 0);
        radioButton.setFont(radioFont);
        radioButton.setMargin(radioInsets);
        radioButton.setOpaque(false);        
    }

    /**
     * Clears the selection and then selects each given record by its position in the sorted list;
     * used by every preset, not only the top 100.
     */
    private void selectCodesetRecords(List<CodesetRecord> top100Genes) {
        DualListModel geneTableModel = geneTable.getModel();
        geneTableModel.clearSelection();
        for (CodesetRecord record : top100Genes) {
            int index = codesetRecords.indexOf(record);
            geneTableModel.addSelectionInterval(index, index);
        }
    }

    /**
     * Both combos start from the same value: a saved parameter (id not 0) uses its own mean type,
     * a new one uses the preferred mean type when preferences exist, and the parameter's value
     * otherwise.
     */
    @SuppressWarnings("unchecked")
	private JPanel createCustomComputingMeanPanel() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
        mainPanel.setBorder(NormalizationParameterPanel.EMPTY_ROUND_BORDER);
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        CodesetType codesetType = model.getExperiment().getCodesetType();

        comboBoxMeanStandard = new JComboBox<>(MeanType.values());
        if (properties != null) {
            if (parameter.getId() != 0) {
                comboBoxMeanStandard.setSelectedItem(parameter.getMeanType());
            } else {
                comboBoxMeanStandard.setSelectedItem(properties.getContentNormalizationMeanType());
            }
        } else {
            comboBoxMeanStandard.setSelectedItem(parameter.getMeanType());
        }

        comboBoxMeanOther = new JComboBox<>(MeanType.values());
        if (properties != null) {
            if (parameter.getId() != 0) {
                comboBoxMeanOther.setSelectedItem(parameter.getMeanType());
            } else {
                comboBoxMeanOther.setSelectedItem(properties.getContentNormalizationMeanType());
            }
        } else {
            comboBoxMeanOther.setSelectedItem(parameter.getMeanType());
        }

        radioButtonMean = new JRadioButton();
        radioButtonScale = new JRadioButton();

        spinnerScale = new JSpinner(new SpinnerNumberModel(1, 1, 100000000, 1));
        spinnerScale.setValue(parameter.getScalingAvgBrightness());

        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButtonMean);
        buttonGroup.add(radioButtonScale);

        // Scale is set after mean and the buttons share a group, so scale wins whenever either
        // condition holds; for example, GX with scaling off still ends with scale selected.
        radioButtonMean.setSelected(!parameter.getUseScaling());
        radioButtonScale.setSelected(isLessFunctionalScaleToView() || parameter.getUseScaling());

        // The mean panel appears only for these types; GX gets both this panel and the scale
        // panel, and the GX mode decides which one is visible.
        if ((codesetType == CodesetType.miRGE && setIndex == 0) ||
                codesetType == CodesetType.GX || codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein || codesetType.equals(CodesetType.CNV)) {
            meanTypePanel = new JPanel();
            meanTypePanel.setLayout(new JideBoxLayout(meanTypePanel, JideBoxLayout.X_AXIS, 5));
            meanTypePanel.setOpaque(false);
            meanTypePanel.add(new JLabel("Use"), JideBoxLayout.FIX);
            meanTypePanel.add(comboBoxMeanStandard, JideBoxLayout.FIX);
            meanTypePanel.add(new JLabel("to compute normalization factor"), JideBoxLayout.FIX);
            mainPanel.add(meanTypePanel, JideBoxLayout.FIX);
        }

        // The scale panel exists only for these types; miRGE and GeneProtein get it only for set
        // index 1.
        if (codesetType == CodesetType.miRNA || codesetType == CodesetType.GX ||
                codesetType == CodesetType.Other ||
                (codesetType == CodesetType.miRGE && setIndex == 1) ||
                (codesetType == CodesetType.GeneProtein && setIndex == 1)) {
            radioButtonMean.setOpaque(false);
            radioButtonScale.setOpaque(false);

            scaleToPanel = new JPanel();
            scaleToPanel.setLayout(new JideBoxLayout(scaleToPanel, JideBoxLayout.Y_AXIS, 5));
            scaleToPanel.setOpaque(false);
            final JPanel firstLine = new JPanel();
            firstLine.setLayout(new JideBoxLayout(firstLine, JideBoxLayout.X_AXIS, 5));
            firstLine.setOpaque(false);

            // Clicking anywhere on the line selects its radio button, but only while the line is
            // enabled.
            firstLine.addMouseListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent e) {
                    if (firstLine.isEnabled()) {
                        radioButtonMean.setSelected(true);
                    }
                }
            });

            firstLine.add(radioButtonMean, JideBoxLayout.FIX);
            firstLine.add(new JLabel("Compute normalization factor using"), JideBoxLayout.FIX);
            firstLine.add(comboBoxMeanOther, JideBoxLayout.FIX);

            final JPanel secondLine = new JPanel();
            secondLine.setLayout(new JideBoxLayout(secondLine, JideBoxLayout.X_AXIS, 5));
            secondLine.setOpaque(false);

            secondLine.addMouseListener(new MouseAdapter() {
                @Override public void mouseClicked(MouseEvent e) {
                    if (secondLine.isEnabled()) {
                        radioButtonScale.setSelected(true);
                    }
                }
            });

            secondLine.add(radioButtonScale, JideBoxLayout.FIX);
            secondLine.add(new JLabel("Scale to "), JideBoxLayout.FIX);
            secondLine.add(spinnerScale, JideBoxLayout.FIX);
            secondLine.add(new JLabel("total count of the lane"), JideBoxLayout.FIX);

            // The full view shows the mean line and reruns setupScaleToOption whenever the
            // original table's model changes, so scaling becomes available only once every record
            // has been chosen.
            if (!isLessFunctionalScaleToView()) {
                scaleToPanel.add(firstLine, JideBoxLayout.FIX);
                TableModel originalTableModel = geneTable.getOriginalTable().getModel();
                originalTableModel.addTableModelListener(new TableModelListener() {
                    @Override
                    public void tableChanged(TableModelEvent e) {
                        setupScaleToOption();
                    }
                });
            }

            scaleToPanel.add(secondLine, JideBoxLayout.FIX);
            if (isLessFunctionalScaleToView()) {
                scaleToPanel.add(new JLabel("<html><b>Caution:</b> " +
                        "Normalizing to a summary statistic of all genes is only advised in large codesets where the majority of genes are expected to be unaffected by experimental conditions.</html>"));
            }
            mainPanel.add(scaleToPanel, JideBoxLayout.FIX);
        }
        return mainPanel;
    }

    /**
     * True for GX codesets and non-protein GeneProtein sets, which show only the scale line plus a
     * caution.
     */
    private boolean isLessFunctionalScaleToView() {
        CodesetType codesetType = model.getExperiment().getCodesetType();
        return codesetType == CodesetType.GX || (codesetType == CodesetType.GeneProtein && !isProteinSet());
    }

    /**
     * In the full view, scaling is allowed only when the original side is empty, meaning every
     * record is chosen; otherwise mean is forced and the scale line is disabled. For example, with
     * 3 of 20 records still unchosen, mean is forced.
     */
    private void setupScaleToOption() {
        CodesetType codesetType = model.getExperiment().getCodesetType();
        if (codesetType == CodesetType.miRNA || codesetType == CodesetType.GX ||
                codesetType == CodesetType.Other || (codesetType == CodesetType.miRGE && setIndex == 1)
                || (codesetType == CodesetType.GeneProtein && setIndex == 1)) {
            if (!isLessFunctionalScaleToView()) {
                boolean allRecordsSelected = geneTable.getOriginalTable().getModel().getRowCount() == 0;
                if (!allRecordsSelected && radioButtonScale.isSelected()) {
                    radioButtonMean.setSelected(true);
                }
                boolean enable = allRecordsSelected && switcher.isSelected();
                ComponentUtil.enableComponentTree((JComponent) scaleToPanel.getComponent(1), enable);
            } else {
                radioButtonScale.setSelected(true);
            }
            // Applies to both views of the listed types, so callers that want STANDARD must choose
            // it after this call.
            gxNormalizationType = GxNormalizationType.OTHER;
        }
    }

    /**
     * Minimum defaults to 0.1 and maximum to 10, both limited to 0 to 100; stored preferences take
     * priority over the parameter's range when they exist.
     */
    private JPanel createCustomRemovePanel() {
        spinnerMin = new JSpinner(new SpinnerNumberModel(0.1, 0.0, 100.0, 0.01));
        spinnerMin.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
        if (properties != null) {
            spinnerMin.setValue(properties.getMinContentNormalizationRange());
        } else {
            spinnerMin.setValue(parameter.getNormRangeMin());
        }

        spinnerMax = new JSpinner(new SpinnerNumberModel(10.0, 0.0, 100.0, 0.01));
        spinnerMax.setPreferredSize(ExperimentParameterPanel.SPINNER_DIMENSION);
        if (properties != null) {
            spinnerMax.setValue(properties.getMaxContentNormalizationRange());
        } else {
            spinnerMax.setValue(parameter.getNormRangeMax());
        }

        JPanel result = new JPanel(new BorderLayout(5, 5));
        result.setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        checkBoxRemove = new JCheckBox();
        checkBoxRemove.setOpaque(false);
        checkBoxRemove.setMargin(new Insets(0, 0, 0, 0));
        checkBoxRemove.setSelected(parameter.isRemoveNotInRangeFlag());

        JPanel factorPanelFirstLine = new JPanel();
        factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS, 5));
        factorPanelFirstLine.setOpaque(false);
        factorPanelFirstLine.add(new JLabel("Flag lanes if normalization factor is outside of the"), JideBoxLayout.FIX);
        factorPanelFirstLine.add(spinnerMin, JideBoxLayout.FIX);
        factorPanelFirstLine.add(new JLabel("-"), JideBoxLayout.FIX);
        factorPanelFirstLine.add(spinnerMax, JideBoxLayout.FIX);
        factorPanelFirstLine.add(new JLabel("range"), JideBoxLayout.FIX);

        result.add(factorPanelFirstLine, BorderLayout.CENTER);
        return result;
    }

    /**
     * updateModel runs first so the parameter and preferences hold the current choices before the
     * model saves; an IllegalArgumentException from the save is shown as a too-many-genes warning.
     */
    private class SaveAsDefaultListener implements ActionListener {

        @Override public void actionPerformed(ActionEvent e) {
            updateModel();
            try {
                model.saveSelectedGenes();
                DialogUtil.showMessage(SwingUtilities.windowForComponent(ContentNormalizationPanel.this),
                        "Default genes set", "Next time application will use these genes as default, if any.",
                        AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            } catch (IllegalArgumentException e1) {
                DialogUtil.showWarning(SwingUtilities.windowForComponent(ContentNormalizationPanel.this), "Default genes limit exceeded", "Selected too much genes.");
            }
        }
    }

}
