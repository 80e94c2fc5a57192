/*
 * Drives the wizard step where the user adds, renames, retypes and removes sample annotation
 * columns (factors) and fills in their values for each lane sample. The small factor table is a
 * view over the factor list held by lanesTableModel, so every add, remove or edit goes through
 * that model and is followed by a refresh of both tables. pageOpened loads lane samples, factors
 * and values from the design model into the panels that createWizardContent built, so
 * createWizardContent has to run first. pageClosed writes factors back only when the lanes data is
 * valid, and isPageValid warns and blocks moving on otherwise.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideSplitPane;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.panel.LaneSamplesTablePanel;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentDesignModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class SampleAnnotationPage  extends ExperimentDesignPage{

    /**
     * Lanes panel and its model; the model owns the factor list that both tables show.
     */
    private LaneSamplesTablePanel lanesTablePanel;
    private LaneSamplesTableModel lanesTableModel;

    /**
     * Holds no data of its own: every row is read from lanesTableModel.getFactors().
     */
    private FactorTableModel factorTableModel;

    private SortableTable factorTable;
    private AbstractAction removeAction;


    public SampleAnnotationPage(ExperimentDesignModel model) {
        super(model, "Add Sample Annotation",
                "1. Add columns to the table below to further annotate your samples for downstream analysis.\n" +
                        "2. Select Column Type: numeric, text, or true/false.\n" +
                        "3. Define units as appropriate."
        );
    }

    /**
     * Puts the factor editor with its action buttons in the first pane and the lanes table in the
     * second; the first pane gets about a third of the space.
     */
    public JComponent createWizardContent() {
        lanesTablePanel = new LaneSamplesTablePanel(getModel().getApplication(), LanesViewArea.ANNOTATIONS);
        lanesTableModel = lanesTablePanel.getTableModel();

        factorTableModel = new FactorTableModel();
        factorTable = new SortableTable(factorTableModel);
        // Rows stay in model order after edits; the remove action still maps the view row back to
        // the model row in case the user sorted by hand.
        factorTable.setAutoResort(false);
        // Column 1 is the factor type column, rendered and edited as an enum through the shared
        // renderer and editor.
        factorTable.getColumnModel().getColumn(1).setCellRenderer(RENDERER_EDITABLE_ENUM);
        factorTable.getColumnModel().getColumn(1).setCellEditor(EDITOR_FACTOR_TYPE);
        factorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Commits a pending cell edit when focus leaves the table, for example when a button or
        // another page is clicked.
        factorTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        JPanel factorPanel = new JPanel(new BorderLayout(10, 10));
        factorPanel.add(createActionsPanel(), BorderLayout.NORTH);
        factorPanel.add(new JScrollPane(factorTable), BorderLayout.CENTER);

        JideSplitPane splitPane = new JideSplitPane(0);
        splitPane.setProportionalLayout(true);
        splitPane.add(factorPanel, "flexible");
        splitPane.add(lanesTablePanel, "vary");
        splitPane.setProportions(new double[] {0.33});

        return splitPane;
    }


    protected JPanel createActionsPanel() {
        ButtonPanel rawDataActionsPanel = new ButtonPanel();
        rawDataActionsPanel.setSizeConstraint(1);

        AbstractAction addAction = new AbstractAction("Add Annotation", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_ADD_ANNOTATION)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Commits any running cell edit first, so the typed value is stored before the row
                // count changes under the editor.
                if (factorTable.isEditing()) factorTable.editingStopped(new ChangeEvent(e.getSource()));
                // New annotations start as text columns with a name that no existing factor uses.
                lanesTableModel.addFactor(new Factor(generateNewFactorName(), FactorType.String));
                factorTableModel.fireTableDataChanged();
                // For 32-plex experiments the lanes table is re-sorted by sample name after each
                // change so its rows keep that order.
                boolean multiplexed32 = getModel().getExperiment().isMultiplexed32();
                if (multiplexed32) {
                    lanesTablePanel.getTable().sortColumn("Lane Sample Name");
                }
            }
        };
        removeAction = new AbstractAction("Remove Annotation", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_REMOVE_ANNOTATION)) {
            @Override
            public void actionPerformed(ActionEvent e) {

                // Falls back to the editing row when nothing is selected; both are view indices,
                // and -1 means neither.
                int rowToDelete = factorTable.getSelectedRow() > -1 ? factorTable.getSelectedRow() : factorTable.getEditingRow();
                // Cancels rather than commits the edit, since the row being edited is about to be
                // removed.
                if (factorTable.isEditing()) factorTable.editingCanceled(new ChangeEvent(e.getSource()));
                // Maps the view row through the sortable table's wrappers to the underlying model
                // row.
                for (int i : TableModelWrapperUtils.getActualRowsAt(factorTable.getModel(),
                        new int[]{ rowToDelete }, false)) {

                    // A model row index is also an index into getFactors(), because
                    // FactorTableModel rows are that list in order.
                    Factor factor = lanesTableModel.getFactors().get(i);
                    lanesTableModel.removeFactor(factor);
                }
                factorTableModel.fireTableDataChanged();
                factorTable.setAutoResort(false);
                boolean multiplexed32 = getModel().getExperiment().isMultiplexed32();
                if (multiplexed32) {
                    lanesTablePanel.getTable().sortColumn("Lane Sample Name");
                }
            }
        };
        // Starts disabled; setupRemoveActionState enables it once a row is selected or being
        // edited.
        removeAction.setEnabled(false);

        // Clicks update the state as well as selection changes, since a click can start an edit
        // without changing the selection.
        factorTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                setupRemoveActionState();
            }
        });
        factorTable.getSelectionModel().addListSelectionListener((e) -> { setupRemoveActionState(); });

        CustomActionBarButton addButton = new CustomActionBarButton(addAction);

        CustomActionBarButton removeButton = new CustomActionBarButton(removeAction);


        rawDataActionsPanel.addButton(addButton, ButtonPanel.HELP_BUTTON);

        rawDataActionsPanel.addButton(removeButton, ButtonPanel.HELP_BUTTON);

        return rawDataActionsPanel;
    }


    private void setupRemoveActionState() {
        // Enabled when a row is selected or a cell is being edited, the same two cases the remove
        // action can resolve to a row.
        removeAction.setEnabled(factorTable.getSelectedRow() >= 0 || factorTable.getEditingRow() >= 0);
    }


    /**
     * Tries "New Annotation", then "New Annotation 2", "New Annotation 3" and so on, comparing
     * without case, so with "New Annotation" and "new annotation 2" present it returns "New
     * Annotation 3". It ends because the factor list is finite.
     */
    private String generateNewFactorName() {
        int count = 1;
        while(true) {String result = "New Annotation";
            if (count > 1) {
                result += " " + count;
            }

            boolean exists = false;
            for (Factor study : lanesTableModel.getFactors()) {
                if (study.getFactorName().equalsIgnoreCase(result)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) return result;
            count++;
        }
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        // The provider copies the model's lane samples into a fresh list on each call, so the
        // panel never holds the model's own list.
        lanesTablePanel.setLaneSamplesProvider(
                () -> {
                    List<LaneSample> result = new ArrayList<LaneSample>();
                    result.addAll(model.getLaneSamples());
                    return result;
                },
                model.getExperiment(), model.getFactors(false),
                model.getFactorValues()
        );
        // Merged designs also show the factors of the other experiments as extra columns in the
        // lanes table.
        if (getModel() instanceof MergedExperimentDesignModel) {
            lanesTableModel.setExternalColumns(getExternalColumns(model));
        }

        // Refreshes the factor rows and rebuilds the lanes columns, since the loaded factors
        // decide which columns exist.
        factorTableModel.fireTableDataChanged();
        lanesTableModel.fireTableStructureChanged();

        boolean multiplexed32 = getModel().getExperiment().isMultiplexed32();
        if (multiplexed32) {
            lanesTablePanel.getTable().sortColumn("Lane Sample Name");
        }
    }

    /**
     * Builds one text column per external factor. Values are matched to factors by list index, and
     * nulls become empty strings. A factor "Dose" from experiment "Run A" gives a column named
     * "Dose (Run A)".
     */
    private List<DataColumn> getExternalColumns(ExperimentDesignModel model) {
        MergedExperimentDesignModel mergedModel = ((MergedExperimentDesignModel)model);
        List<Factor> externalFactors = mergedModel.getExternalFactors();
        List<Object[]> externalFactorValues = mergedModel.getExternalFactorValues();

        List<DataColumn> externalColumns = new ArrayList<>();
        for (int i = 0; i < externalFactors.size(); i++) {
            Factor externalFactor = externalFactors.get(i);
            PrimitiveList<String> data = new ArrayObjectList();
            for (Object v : externalFactorValues.get(i)) {
                data.add(v != null ? v.toString() : "");
            }
            String columnName = externalFactor.getFactorName() + " (" + externalFactor.getExperiment().getName() + ")";
            DataColumn<PrimitiveList<String>> dataColumn = new DataColumn<>(columnName, data);

            externalColumns.add(dataColumn);
        }
        return externalColumns;
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Invalid data is not written back, so the design model keeps its earlier factors and
        // values.
        if (lanesTableModel.isDataValid()) {
            model.setFactors(lanesTableModel.getFactors(), lanesTableModel.getFactorValues());
        }
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // When validation fails, the warning is shown here and false is returned.
        boolean result = lanesTableModel.isDataValid();
        if (!result) {
            model.getWizard().showWarning(
                    "No Annotation Data",
                    "You must enter data for all samples in the experiment\n" +
                            "to your added annotation columns before proceeding."
            );
        }
        return result;
    }

    /**
     * Presents each factor as a row with name, type and unit; edits go straight to the shared
     * Factor objects.
     */
    private class FactorTableModel extends AbstractTableModel {

        @Override
        public void fireTableDataChanged() {
            super.fireTableDataChanged();
            setupRemoveActionState();
        }

        @Override
        public int getRowCount() {
            return lanesTableModel.getFactors().size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Name and type are always editable; the unit is editable only for numeric factors.
            return columnIndex != 2 || getValueAt(rowIndex, 1) == FactorType.Number;
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0: return "Column Name";
                case 1: return "Column Type";
                case 2: return "Unit Name";
                default: return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0: return String.class;
                case 1: return FactorType.class;
                case 2: return String.class;
                default: return null;
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            Factor factor = lanesTableModel.getFactors().get(row);
            switch (column) {
                case 0: return factor.getFactorName();
                case 1: return factor.getFactorType();
                case 2:

                    // Non-numeric factors show this text in place of a unit.
                    if (factor.getFactorType() != FactorType.Number) return "Not Applicable";
                    return factor.getUnitName();
                default: return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            Factor factor = lanesTableModel.getFactors().get(row);
            switch (column) {
                case 0: factor.setFactorName((String)aValue); break;
                case 1:
                    // Acts only on a real change of type: drops the unit unless the new type is
                    // numeric, and clears that factor's entered values, which may not fit the new
                    // type.
                    if (!ObjectUtil.isSame(aValue, factor.getFactorType())) {
                        factor.setFactorType((FactorType)aValue);
                        if (factor.getFactorType() != FactorType.Number) factor.setUnitName(null);
                        lanesTableModel.clearFactorData(factor);
                    }
                    break;
                case 2: factor.setUnitName((String)aValue); break;
            }
            // The refresh is deferred until after the current edit call returns; the lanes table
            // rebuilds its structure because a column's name or type may have changed.
            SwingUtilities.invokeLater(() -> {
                        fireTableDataChanged();
                        lanesTableModel.fireTableStructureChanged();
                    });
        }
    }
}
