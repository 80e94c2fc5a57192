/*
 * A Swing wizard panel that edits two normalization settings for one set index: positive-control
 * normalization and codeset-content normalization. The constructor fetches the two
 * NormalizationParameter objects from the model and builds one bordered section for each. Each
 * section is switched on and off by its checkbox. The content section centres on a DualTable that
 * moves records between an "original" and a "selected" table. Its selection indices are positions
 * in the sorted customCodesetRecords list, so that list is the bridge between the table and the
 * model. isPanelValid rejects an enabled section with an empty selection, and updateModel copies
 * every widget's state back into the two parameter objects.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelAdapter;
import com.jidesoft.list.DualListModel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;
import com.lorrivik.ui.component.tableModel.CodesetRecordSelectionTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class NormalizationParameterPanel extends ExperimentParameterPanel
{
    /**
     * Positive-control settings for this set. The widgets start from its values, and updateModel
     * writes them back into this same object.
     */
    private final NormalizationParameter parameterPositive;
    /**
     * Codeset-content settings for this set (NormalizationType.CONTENT), read and written the same
     * way as parameterPositive.
     */
    private final NormalizationParameter parameterCustom;

    private JCheckBox checkBoxPositiveControls;
    private JCheckBox checkBoxCustomControls;
    private JPanel positiveControlsContainer;
    private JPanel customControlsContainer;
    private JCheckBox checkBoxRemoveCustom;
    private JCheckBox checkBoxRemovePositive;
    private JComboBox comboBoxPositiveMean;
    private JSpinner spinnerPositiveMin;
    private JSpinner spinnerPositiveMax;
    private CodesetRecordSelectionTableModel positiveTableModel;
    private JRadioButton radioButtonCustomMean;
    private JRadioButton radioButtonCustomScale;
    private JSpinner spinnerCustomScale;
    private JSpinner spinnerCustomMin;
    private JSpinner spinnerCustomMax;
    /**
     * Sorted copy of the records offered for content normalization. Row i of the DualTable is
     * element i of this list, and updateModel relies on that to turn selected indices back into
     * records.
     */
    private List<CodesetRecord> customCodesetRecords;
    private DualTable geneTable;
    private JComboBox comboBoxCustomMean;
    private JRadioButton radioButtonTop100;
    private JRadioButton radioButtonHousekeeper;
    private JRadioButton radioButtonAllGenes;
    /**
     * Only assigned in the miRNA / Other / miRGE-set-1 branch of createCustomComputingMeanPanel;
     * setupScaleToOption touches it only under that same condition.
     */
    private JPanel scaleToPanel;

    public NormalizationParameterPanel(ExperimentDesignModel model, int setIndex)
    {
        super(model, setIndex);

        parameterPositive = model.getNormalizationParameter(NormalizationType.POSITIVE, setIndex);
        parameterCustom = model.getNormalizationParameter(NormalizationType.CONTENT, setIndex);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout(20, 20));
        // Both containers must exist before the two setup calls below, because those read the
        // section checkboxes, the containers, geneTable and scaleToPanel.
        add(createPositiveControlsContainer(), BorderLayout.WEST);
        add(createCustomControlsContainer(), BorderLayout.CENTER);
        // Applies the initial enabled/disabled state from the checkboxes, which may already have
        // been forced off when a section has no records.
        setupPositiveControlsState();
        setupCustomControlsState();
    }

    private JPanel createCustomControlsContainer()
    {
        customControlsContainer = new JPanel();
        checkBoxCustomControls = new JCheckBox("2. CodeSet Content Normalization");
        // Starts from the saved flag; it is overridden further down when there are no records to
        // normalize against.
        checkBoxCustomControls.setSelected(parameterCustom.isEnabled());
        checkBoxCustomControls.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setupCustomControlsState();
            }
        });
        customControlsContainer.setLayout(new JideBoxLayout(customControlsContainer, JideBoxLayout.Y_AXIS, 20));
        // The section checkbox is handed to CheckBoxBorder rather than added as a child, so it is
        // drawn as part of the container's border.
        customControlsContainer.setBorder(BorderFactory.createCompoundBorder(
            new CheckBoxBorder(customControlsContainer, checkBoxCustomControls),
            BorderFactory.createEmptyBorder(20, 10, 20, 10)));
        CodesetType codesetType = getCodeset().getCodesetType();
        // Copies the model's list into a new ArrayList, so the sort below only reorders this
        // panel's copy.
        customCodesetRecords = new ArrayList<>(getModel().getRecordsForNormalization(getSetIndex()));
        CodesetRecordComparator comparator = CodesetRecordComparator.create(codesetType);
        Collections.sort(customCodesetRecords, comparator);
        List<CodesetRecordAttribute> attributes = new ArrayList<>();
        // Only attributes accepted for the current codeset type become columns. The same list is
        // shared by every row and by the adapter, so column i means the same attribute everywhere.
        for(CodesetRecordAttribute attribute : CodesetRecordAttribute.WIZARD)
        {
            if(attribute.accept(codesetType))
                attributes.add(attribute);
        }
        List<CodesetRecordRow> customGeneRows = new ArrayList<>(customCodesetRecords.size());
        for(CodesetRecord record : customCodesetRecords)
        {
            customGeneRows.add(new CodesetRecordRow(record, attributes));
        }
        RecordTableModelAdapter modelAdapter = new RecordTableModelAdapter(attributes);
        geneTable = new DualTable(customGeneRows, modelAdapter);
        // Hides the four reordering buttons, because row order inside the selected table carries
        // no meaning here.
        geneTable.setButtonVisible("moveUp", false);
        geneTable.setButtonVisible("moveDown", false);
        geneTable.setButtonVisible("moveToTop", false);
        geneTable.setButtonVisible("moveToBottom", false);

        // Restores the saved selection by looking up each saved record's position in the sorted
        // list with indexOf, which relies on CodesetRecord equality.
        for(CodesetRecord record : parameterCustom.getCodesetRecords())
        {
            int index = customCodesetRecords.indexOf(record);
            geneTable.getModel().addSelectionInterval(index, index);
        }
        // Both halves of the DualTable get the same styling; only the group header text differs.
        SortableTable originalTable = (SortableTable) geneTable.getOriginalTable();
        customizeGeneTable(originalTable, "Codeset Content");
        SortableTable selectedTable = (SortableTable) geneTable.getSelectedTable();
        customizeGeneTable(selectedTable, "Normalization Codes");
        // The selector panel is always built, so its three radio buttons exist for updateModel,
        // but it is only shown for miRNA and Other codesets.
        JPanel customSelectorPanel = createCustomSelectorPanel();
        if(getCodeset().getCodesetType() == CodesetType.miRNA || getCodeset().getCodesetType() == CodesetType.Other)
            customControlsContainer.add(customSelectorPanel, JideBoxLayout.FIX);
        customControlsContainer.add(geneTable, JideBoxLayout.VARY);
        customControlsContainer.add(createCustomComputingMeanPanel(), JideBoxLayout.FIX);
        customControlsContainer.add(createCustomRemovePanel(), JideBoxLayout.FIX);

        // With nothing to normalize against, the section is forced off and locked, so updateModel
        // will store it as disabled.
        if(customCodesetRecords.isEmpty())
        {
            checkBoxCustomControls.setSelected(false);
            checkBoxCustomControls.setEnabled(false);
        }

        return customControlsContainer;
    }

    /**
     * Builds the "Select Top 100 / Housekeeper / All genes" row. Each radio button replaces the
     * whole DualTable selection with a preset list from the model.
     */
    private JPanel createCustomSelectorPanel()
    {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        result.setBorder(EMPTY_ROUND_BORDER);
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        radioButtonTop100 = new JRadioButton("Top 100");
        radioButtonHousekeeper = new JRadioButton("Housekeeper");
        radioButtonAllGenes = new JRadioButton("All");

        ButtonGroup buttonGroup= new ButtonGroup();
        buttonGroup.add(radioButtonHousekeeper);
        buttonGroup.add(radioButtonTop100);
        buttonGroup.add(radioButtonAllGenes);

        // Pre-selects the radio matching the saved option. The three radios share one ButtonGroup,
        // so at most one is on.
        switch (parameterCustom.getHousekeepingGenesOption())
        {
            case Top100:
                radioButtonTop100.setSelected(true);
                break;
            case Housekeeping:
                radioButtonHousekeeper.setSelected(true);
                break;
            case All:
                radioButtonAllGenes.setSelected(true);
                break;
        }

        // Clears the selection, then selects each top-100 record by its position in
        // customCodesetRecords. Moving rows by hand afterwards does not change which radio is
        // selected.
        radioButtonTop100.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DualListModel geneTableModel= geneTable.getModel();
                geneTableModel.clearSelection();
                for(CodesetRecord record : getModel().getTop100Genes(getSetIndex()))
                {
                    int index= customCodesetRecords.indexOf(record);
                    geneTableModel.addSelectionInterval(index,index);
                }
            }
        });

        // Same replace-the-selection pattern, using the model's housekeeping controls as the
        // preset list.
        radioButtonHousekeeper.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DualListModel geneTableModel= geneTable.getModel();
                geneTableModel.clearSelection();
                for(CodesetRecord record : getModel().getHousekeepingControls(getSetIndex()))
                {
                    int index= customCodesetRecords.indexOf(record);
                    geneTableModel.addSelectionInterval(index, index);
                }
            }
        });

        // Uses the same source list that filled customCodesetRecords, so every row ends up in the
        // selected table.
        radioButtonAllGenes.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DualListModel geneTableModel= geneTable.getModel();
                geneTableModel.clearSelection();
                for(CodesetRecord record  : getModel().getRecordsForNormalization(getSetIndex()))
                {
                    int index= customCodesetRecords.indexOf(record);
                    geneTableModel.addSelectionInterval(index, index);
                }
            }
        });

        // Derives a bold variant of the radio's current font at the same size; zero margins and
        // transparency let the light panel background show through.
        Font radioFont = radioButtonHousekeeper.getFont();
        radioFont = new Font(radioFont.getName(), Font.BOLD, radioFont.getSize());
        Insets radioInsets = new Insets(0,0,0,0);

        radioButtonHousekeeper.setFont(radioFont);
        radioButtonHousekeeper.setMargin(radioInsets);
        radioButtonHousekeeper.setOpaque(false);

        radioButtonTop100.setFont(radioFont);
        radioButtonTop100.setMargin(radioInsets);
        radioButtonTop100.setOpaque(false);

        radioButtonAllGenes.setFont(radioFont);
        radioButtonAllGenes.setMargin(radioInsets);
        radioButtonAllGenes.setOpaque(false);

        result.add(new JLabel("Select"), JideBoxLayout.FIX);
        result.add(radioButtonTop100, JideBoxLayout.FIX);
        result.add(new JLabel("OR"), JideBoxLayout.FIX);
        result.add(radioButtonHousekeeper, JideBoxLayout.FIX);
        result.add(new JLabel("OR"), JideBoxLayout.FIX);
        result.add(radioButtonAllGenes, JideBoxLayout.FIX);
        result.add(new JLabel("genes for normalization"), JideBoxLayout.FIX);

        return result;
    }

    /**
     * Applies the shared look to one half of the DualTable: nested header, striped rows, a
     * column-chooser popup, sorting, DualTable-aware renderers and a single header group spanning
     * all columns.
     */
    private void customizeGeneTable(SortableTable table, String columnGroupName)
    {
        table.setNestedTableHeader(true);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        // An empty favourites array means the column chooser pins no columns.
        selectColumnMenu.setFavoriteColumns(new int[] {});
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        table.setSortable(true);

        // Caps the preferred width of column index 1 at 90 pixels. A preferred width of 120
        // becomes 90, while 60 stays 60.
        TableColumn geneNameColumn = table.getColumnModel().getColumn(1);
        geneNameColumn.setPreferredWidth(Math.min(90, geneNameColumn.getPreferredWidth()));

        DualTableRenderer renderer = new DualTableRenderer(geneTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(geneTable);
        // A column that already has a renderer keeps it, wrapped in a DualTableRenderer. Columns
        // without one share a single plain DualTableRenderer. Every column gets the same header
        // renderer.
        for(int i = 0; i < table.getColumnCount(); i++)
        {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            if(columnRenderer != null)
            {
                column.setCellRenderer(new DualTableRenderer(geneTable, columnRenderer));
            }
            else
            {
                column.setCellRenderer(renderer);
            }
            column.setHeaderRenderer(headerRenderer);
        }

        // Groups every column under one nested header labelled with columnGroupName ("Codeset
        // Content" or "Normalization Codes").
        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);
        for(int i = 0; i < table.getColumnModel().getColumnCount(); i++)
        {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
        header.addColumnGroup(columnGroup);
    }

    /**
     * Builds the positive-control section: a selection table of the set's positive controls with
     * the saved ones pre-selected, followed by the mean and range panels.
     */
    private JPanel createPositiveControlsContainer()
    {
        positiveControlsContainer = new JPanel();
        checkBoxPositiveControls = new JCheckBox("1. Positive Control Normalization");
        checkBoxPositiveControls.setSelected(parameterPositive.isEnabled());
        checkBoxPositiveControls.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                setupPositiveControlsState();
            }
        });
        // Preferred size is 245 pixels wide on Windows and 320 elsewhere, with a height of 100.
        positiveControlsContainer.setPreferredSize(new Dimension(SystemInfo.isWindowsOS() ? 245 :320, 100));
        positiveControlsContainer.setLayout(new JideBoxLayout(positiveControlsContainer, JideBoxLayout.Y_AXIS, 20));
        positiveControlsContainer.setBorder(BorderFactory.createCompoundBorder(
            new CheckBoxBorder(positiveControlsContainer, checkBoxPositiveControls),
            BorderFactory.createEmptyBorder(20, 10, 20, 10)));
        List<CodesetRecord> allRecords = getModel().getPositiveControls(getSetIndex());
        List<CodesetRecord> selectedRecords = parameterPositive.getCodesetRecords();
        positiveTableModel = new CodesetRecordSelectionTableModel();
        // The table model gets the full list of positive controls plus the saved subset to mark as
        // selected; isPanelValid and updateModel read the selection back from it.
        positiveTableModel.setData(allRecords, selectedRecords);
        JTable positiveTable = positiveTableModel.createTable();
        JPanel tableContainer = new JPanel(new BorderLayout());
        tableContainer.setBackground(positiveTable.getBackground());
        tableContainer.setBorder(VIEW_DEFAULT_BORDER);
        // Placing the table at NORTH keeps it at its natural height. The wrapper's background is
        // matched to the table, so the unused space below blends in.
        tableContainer.add(positiveTable, BorderLayout.NORTH);
        positiveControlsContainer.add(tableContainer, JideBoxLayout.FIX);
        // An empty label with VARY absorbs the extra vertical space, pushing the mean and range
        // panels to the bottom of the section.
        positiveControlsContainer.add(new JLabel(), JideBoxLayout.VARY);
        positiveControlsContainer.add(createPositiveComputingMeanPanel(), JideBoxLayout.FIX);
        positiveControlsContainer.add(createPositiveRemovePanel(), JideBoxLayout.FIX);

        // No positive controls for this set means the section is forced off and its checkbox
        // locked.
        if(allRecords.isEmpty())
        {
            checkBoxPositiveControls.setSelected(false);
            checkBoxPositiveControls.setEnabled(false);
        }

        return positiveControlsContainer;
    }

    /**
     * Runs at construction and on every click of the section checkbox, switching the section's
     * component tree to match the checkbox. The checkbox itself is passed along with the
     * container.
     */
    private void setupPositiveControlsState()
    {
        ComponentUtil.enableComponentTree(positiveControlsContainer,checkBoxPositiveControls.isSelected(), checkBoxPositiveControls);
    }

    /**
     * Runs at construction and on every click of the content checkbox. Besides the checkbox,
     * JideButton.class is passed to enableComponentTree.
     */
    private void setupCustomControlsState()
    {
        ComponentUtil.enableComponentTree(customControlsContainer,
                checkBoxCustomControls.isSelected(), JideButton.class, checkBoxCustomControls);
        // Runs after the whole container has been switched, so the scale-to rule has the last word
        // on scaleToPanel's enabled state.
        setupScaleToOption();
    }

    /**
     * One mean-type combo box between "Use … to compute" and "normalization factor", pre-set to
     * the saved MeanType.
     */
    private JPanel createPositiveComputingMeanPanel()
    {
        JPanel  result = new JPanel(new BorderLayout(4, 4));
        result.setBorder(EMPTY_ROUND_BORDER);
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        JPanel factorPanelFirstLine = new JPanel();
        factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS, 5));
        factorPanelFirstLine.setOpaque(false);
        factorPanelFirstLine.add(new JLabel("Use"), JideBoxLayout.FIX);
        comboBoxPositiveMean = new JComboBox(MeanType.values());
        comboBoxPositiveMean.setSelectedItem(parameterPositive.getMeanType());
        factorPanelFirstLine.add(comboBoxPositiveMean,JideBoxLayout.FIX);
        factorPanelFirstLine.add(new JLabel("to compute"), JideBoxLayout.FIX);

        result.add(factorPanelFirstLine, BorderLayout.NORTH);
        result.add(new JLabel("normalization factor"), BorderLayout.SOUTH);
        return result;
    }

    /**
     * Builds the content mean/scaling panel. The widgets are always created, so updateModel can
     * read them, but which ones are shown depends on codeset type and set index.
     */
    private JPanel createCustomComputingMeanPanel()
    {
        JPanel  result= new JPanel();
        result.setBorder(EMPTY_ROUND_BORDER);
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        comboBoxCustomMean = new JComboBox(MeanType.values());
        comboBoxCustomMean.setSelectedItem(parameterCustom.getMeanType());
        radioButtonCustomMean = new JRadioButton();
        radioButtonCustomScale = new JRadioButton();
        // The model allows whole numbers from 1 to 100000000 in steps of 1; the saved brightness
        // then replaces the initial 1.
        spinnerCustomScale= new JSpinner(new SpinnerNumberModel(1,1,100000000,1));
        spinnerCustomScale.setValue(parameterCustom.getScalingAvgBrightness());
        ButtonGroup buttonGroup= new ButtonGroup();
        buttonGroup.add(radioButtonCustomMean);
        buttonGroup.add(radioButtonCustomScale);

        // The two radios share a group and mirror the saved useScaling flag: true selects scaling,
        // false selects the mean.
        radioButtonCustomMean.setSelected(!parameterCustom.getUseScaling());
        radioButtonCustomScale.setSelected(parameterCustom.getUseScaling());

        CodesetType codesetType = getCodeset().getCodesetType();
        final int setIndex = getSetIndex();
        // && binds tighter than ||, so this reads (miRGE and set 0) or GX, and gives a one-line
        // layout with the combo box and no radio buttons.
        if(codesetType == CodesetType.miRGE && setIndex == 0 ||
            codesetType == CodesetType.GX )
        {
            result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
            result.add(new JLabel("Use"), JideBoxLayout.FIX);
            result.add(comboBoxCustomMean, JideBoxLayout.FIX);
            result.add(new JLabel("to compute normalization factor"), JideBoxLayout.FIX);
        }
        // CNV shows fixed text only. The combo box is never added, so updateModel stores whatever
        // mean it was initialised with.
        if(codesetType == CodesetType.CNV)
        {
            result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
            result.add(new JLabel("The "+MeanType.Mean+" will be used to compute normalization factor"), JideBoxLayout.FIX);
        }
        // These types get a two-row choice between computing a mean and scaling. A type that
        // matches none of the three branches leaves the panel empty.
        if(codesetType == CodesetType.miRNA || codesetType == CodesetType.Other
            || codesetType == CodesetType.miRGE && setIndex == 1 )
        {
            result.setLayout(new JideBoxLayout(result, JideBoxLayout.Y_AXIS, 5));
            radioButtonCustomMean.setOpaque(false);
            radioButtonCustomScale.setOpaque(false);

            JPanel firstLine = new JPanel();
            firstLine.setLayout(new JideBoxLayout(firstLine, JideBoxLayout.X_AXIS, 5));
            firstLine.setOpaque(false);
            // Clicking anywhere on the row selects its radio, but only while the row is enabled,
            // so a disabled section cannot be changed this way.
            firstLine.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    if(firstLine.isEnabled())
                        radioButtonCustomMean.setSelected(true);
                }
            });
            firstLine.add(radioButtonCustomMean, JideBoxLayout.FIX);
            firstLine.add(new JLabel("Compute normalization factor using"), JideBoxLayout.FIX);
            firstLine.add(comboBoxCustomMean, JideBoxLayout.FIX);
            result.add(firstLine, JideBoxLayout.FIX);

            scaleToPanel = new JPanel();
            scaleToPanel.setLayout(new JideBoxLayout(scaleToPanel, JideBoxLayout.X_AXIS, 5));
            scaleToPanel.setOpaque(false);
            // Same click-to-select behaviour for the scaling row. setupScaleToOption controls when
            // this row is enabled.
            scaleToPanel.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    if(scaleToPanel.isEnabled())
                        radioButtonCustomScale.setSelected(true);
                }
            });
            scaleToPanel.add(radioButtonCustomScale, JideBoxLayout.FIX);
            scaleToPanel.add(new JLabel("Scale to "), JideBoxLayout.FIX);
            scaleToPanel.add(spinnerCustomScale, JideBoxLayout.FIX);
            scaleToPanel.add(new JLabel("total count of the lane"), JideBoxLayout.FIX);
            result.add(scaleToPanel, JideBoxLayout.FIX);
            // Every change to the original table's model (rows moved in or out) re-runs
            // setupScaleToOption, so the scaling option follows the selection live.
            TableModel originalTableModel = geneTable.getOriginalTable().getModel();
            originalTableModel.addTableModelListener(new TableModelListener()
            {
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    setupScaleToOption();
                }
            });
        }
        return  result;
    }

    /**
     * Allows scaling only when all records are selected. It applies only to the codeset types
     * whose panel has the scaling row, which is also the only case where scaleToPanel is non-null.
     */
    private void setupScaleToOption()
    {
        CodesetType codesetType = getCodeset().getCodesetType();
        if(codesetType == CodesetType.miRNA || codesetType == CodesetType.Other ||
            codesetType == CodesetType.miRGE && getSetIndex() == 1)
        {
            // scaling is only offered when every record has been moved out of the original table
            boolean allRecordsSelected = geneTable.getOriginalTable().getModel().getRowCount() == 0;
            // Scaling was selected but some records are still unselected, so the choice falls back
            // to the mean. For example, with 10 records and 9 selected, the original table has 1
            // row left, so scaling is turned off and disabled.
            if(!allRecordsSelected && radioButtonCustomScale.isSelected())
                radioButtonCustomMean.setSelected(true);

            // Enabled only when the original table is empty and the whole content section is
            // switched on.
            boolean enable = allRecordsSelected && checkBoxCustomControls.isSelected();
            ComponentUtil.enableComponentTree(scaleToPanel, enable);
        }
    }

    private JPanel createPositiveRemovePanel()
    {
        // Default range is 0.3 to 3 within 0–100 in steps of 0.01; both defaults are immediately
        // replaced by the saved min and max.
        spinnerPositiveMin = new JSpinner(new SpinnerNumberModel(0.3, 0.0, 100., 0.01));
        spinnerPositiveMin.setPreferredSize(SPINNER_DIMENSION);
        spinnerPositiveMin.setValue(parameterPositive.getNormRangeMin());
        spinnerPositiveMax = new JSpinner(new SpinnerNumberModel(3, 0.0, 100., 0.01));
        spinnerPositiveMax.setPreferredSize(SPINNER_DIMENSION);
        spinnerPositiveMax.setValue(parameterPositive.getNormRangeMax());
        JPanel result = new JPanel(new BorderLayout(5, 5));
        result.setBorder(EMPTY_ROUND_BORDER);
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        checkBoxRemovePositive = new JCheckBox();
        checkBoxRemovePositive.setOpaque(false);
        checkBoxRemovePositive.setMargin(new Insets(0,0,0,0));
        // Reflects the saved remove/flag setting; updateModel writes this checkbox's state back.
        checkBoxRemovePositive.setSelected(parameterPositive.isRemoveNotInRangeFlag());
        JPanel factorPanelFirstLine = new JPanel();
        factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS, 5));
        factorPanelFirstLine.setOpaque(false);
        factorPanelFirstLine.add(new JLabel("Flag lanes if normalization factor is outside"), JideBoxLayout.FIX);

        result.add(factorPanelFirstLine, BorderLayout.NORTH);
        JPanel factorPanelSecondLine = new JPanel();
        factorPanelSecondLine.setLayout(new JideBoxLayout(factorPanelSecondLine, JideBoxLayout.X_AXIS, 5));
        factorPanelSecondLine.setOpaque(false);
        factorPanelSecondLine.add(new JLabel("of the"), JideBoxLayout.FIX);
        factorPanelSecondLine.add(spinnerPositiveMin,JideBoxLayout.FIX);
        factorPanelSecondLine.add(new JLabel("-"), JideBoxLayout.FIX);
        factorPanelSecondLine.add(spinnerPositiveMax,JideBoxLayout.FIX);
        factorPanelSecondLine.add(new JLabel("range"), JideBoxLayout.FIX);

        result.add(factorPanelSecondLine, BorderLayout.CENTER);
        return  result;
    }

    private JPanel createCustomRemovePanel()
    {
        // Same structure as the positive range, with defaults of 0.1 and 10, both replaced by the
        // saved values.
        spinnerCustomMin = new JSpinner(new SpinnerNumberModel(0.1, 0.0, 100.0, 0.01));
        spinnerCustomMin.setPreferredSize(SPINNER_DIMENSION);
        spinnerCustomMin.setValue(parameterCustom.getNormRangeMin());
        spinnerCustomMax = new JSpinner(new SpinnerNumberModel(10, 0.0, 100.0, 0.01));
        spinnerCustomMax.setPreferredSize(SPINNER_DIMENSION);
        spinnerCustomMax.setValue(parameterCustom.getNormRangeMax());
        JPanel result = new JPanel(new BorderLayout(5, 5));
        result.setBorder(EMPTY_ROUND_BORDER);
        result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        checkBoxRemoveCustom = new JCheckBox();
        checkBoxRemoveCustom.setOpaque(false);
        checkBoxRemoveCustom.setMargin(new Insets(0,0,0,0));
        checkBoxRemoveCustom.setSelected(parameterCustom.isRemoveNotInRangeFlag());

        JPanel factorPanelFirstLine = new JPanel();
        factorPanelFirstLine.setLayout(new JideBoxLayout(factorPanelFirstLine, JideBoxLayout.X_AXIS, 5));
        factorPanelFirstLine.setOpaque(false);
        factorPanelFirstLine.add(new JLabel("Flag lanes if normalization factor is outside of the"), JideBoxLayout.FIX);
        factorPanelFirstLine.add(spinnerCustomMin,JideBoxLayout.FIX);
        factorPanelFirstLine.add(new JLabel("-"), JideBoxLayout.FIX);
        factorPanelFirstLine.add(spinnerCustomMax,JideBoxLayout.FIX);
        factorPanelFirstLine.add(new JLabel("range"), JideBoxLayout.FIX);

        result.add(factorPanelFirstLine, BorderLayout.CENTER);
        return  result;
    }

    /**
     * One DualTable row per record. Column i shows attribute i's not-null value for the record,
     * using the attribute list shared with RecordTableModelAdapter.
     */
    private static class CodesetRecordRow  extends DefaultExpandableRow
    {
        private final CodesetRecord record;
        private final List<CodesetRecordAttribute> attributes;

        private CodesetRecordRow(CodesetRecord record, List<CodesetRecordAttribute> attributes)
        {
            this.record = record;
            this.attributes = attributes;
        }

        @Override
        public Object getValueAt(int columnIndex)
        {
            return attributes.get(columnIndex).getNotNullValue(record);
        }
    }

    /**
     * Supplies the DualTable's column count, names and classes from the same attribute list the
     * rows use, so headers and cell values line up by index.
     */
    private static class RecordTableModelAdapter implements TableModelAdapter
    {
        private final List<CodesetRecordAttribute> attributes;

        private RecordTableModelAdapter(List<CodesetRecordAttribute> attributes)
        {
            this.attributes = attributes;
        }

        @Override
        public int getColumnCount()
        {
            return attributes.size();
        }

        @Override
        public String getColumnName(int columnIndex)
        {
            return attributes.get(columnIndex).getName();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex)
        {
            return attributes.get(columnIndex).getPropertyClass();
        }
    }

    /**
     * Checks the content section first, so when both sections are invalid only the content warning
     * is shown. A section whose checkbox is off is never checked.
     */
    @Override
    public boolean isPanelValid()
    {
        ExperimentWizard wizard= getModel().getWizard();
        if(checkBoxCustomControls.isSelected() && geneTable.getSelectedIndices().length == 0)
        {
            wizard.showWarning("No Normalization Codes Selected","Normalization codes list cannot be empty.");
            return false;
        }
        if(checkBoxPositiveControls.isSelected() && positiveTableModel.getSelectedRecords().isEmpty())
        {
            wizard.showWarning("No Positive Control Codes Selected", "Positive codes list cannot be empty.");
            return false;
        }
        return true;
    }

    /**
     * Writes every widget back into the two parameter objects. Their record lists are cleared and
     * refilled in place, not replaced, so anything holding those lists sees the new contents.
     */
    @Override
    public void updateModel()
    {
        parameterPositive.getCodesetRecords().clear();
        parameterPositive.getCodesetRecords().addAll(positiveTableModel.getSelectedRecords());
        parameterPositive.setMeanType((MeanType) comboBoxPositiveMean.getSelectedItem());
        parameterPositive.setNormRangeMin(((Number) spinnerPositiveMin.getValue()).doubleValue());
        parameterPositive.setNormRangeMax(((Number) spinnerPositiveMax.getValue()).doubleValue());
        parameterPositive.setRemoveNotInRangeFlag(checkBoxRemovePositive.isSelected());
        parameterPositive.setEnabled(checkBoxPositiveControls.isSelected());
        List<CodesetRecord> customRecords = new ArrayList<>();
        // Maps each DualTable selection index to a record through the sorted list; for example,
        // index 3 is the fourth record in sort order.
        for(int i : geneTable.getSelectedIndices())
        {
            customRecords.add(customCodesetRecords.get(i));
        }
        parameterCustom.getCodesetRecords().clear();
        parameterCustom.getCodesetRecords().addAll(customRecords);
        parameterCustom.setMeanType((MeanType) comboBoxCustomMean.getSelectedItem());
        parameterCustom.setUseScaling(radioButtonCustomScale.isSelected());
        // The spinner holds whole numbers, and the value is converted through Number.doubleValue
        // to match the setter.
        parameterCustom.setScalingAvgBrightness(((Number) spinnerCustomScale.getValue()).doubleValue());
        parameterCustom.setNormRangeMin(((Number) spinnerCustomMin.getValue()).doubleValue());
        parameterCustom.setNormRangeMax(((Number) spinnerCustomMax.getValue()).doubleValue());
        parameterCustom.setRemoveNotInRangeFlag(checkBoxRemoveCustom.isSelected());
        // Writes the option of whichever radio is selected. If none is selected, the previously
        // stored option is left unchanged.
        if(radioButtonTop100.isSelected())
            parameterCustom.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.
                Top100);
        else if(radioButtonHousekeeper.isSelected())
            parameterCustom.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.
                Housekeeping);
        else if(radioButtonAllGenes.isSelected())
            parameterCustom.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.
                All);

        // The enabled flag comes straight from the checkbox, which is false whenever the section
        // was locked for lack of records.
        parameterCustom.setEnabled(checkBoxCustomControls.isSelected());
    }
}
