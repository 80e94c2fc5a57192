/*
 * A wizard page lets the user add, rename, retype and remove annotation columns (factors) for lane
 * samples, in a small factor table placed above a lane-sample table. The factor table model holds
 * no data of its own: each row reads and writes the factor list of the lane-sample table model, so
 * both tables show the same Factor objects. On opening, pageOpened loads samples, factors and
 * values from the design model, plus read-only columns from other experiments when the model is
 * merged. On closing, pageClosed writes factors and values back, and isPageValid keeps the user on
 * the page while annotation data is incomplete. createWizardContent has to run before pageOpened,
 * because it creates the panels and models that pageOpened uses.
 */
package com.lorrivik.ui.experimentDesign;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideSplitPane;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.LaneSamplesProvider;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class SampleAnnotationPage extends ExperimentDesignPage {
    private LaneSamplesTablePanel lanesTablePanel;
    /**
     * Owns the factor list and the per-sample factor values; FactorTableModel reads and writes
     * through it.
     */
    private LaneSamplesTableModel lanesTableModel;

    private FactorTableModel factorTableModel;
    private SortableTable factorTable;

    /**
     * Kept as a field so setupRemoveActionState can enable or disable it from the listeners and
     * from FactorTableModel.fireTableDataChanged.
     */
    private AbstractAction removeAction;

    public SampleAnnotationPage(ExperimentDesignModel model) {
        super(model, "Add Sample Annotation",
                "1. Add columns to the table below to further annotate your samples for downstream analysis.\n" +
                "2. Select Column Type: numeric, text, or true/false.\n" +
                "3. Define units as appropriate.");
    }

    public JComponent createWizardContent() {
        lanesTablePanel = new LaneSamplesTablePanel(getModel().getApplication(),LanesViewArea.ANNOTATIONS);
        lanesTableModel = lanesTablePanel.getTableModel();

        factorTableModel = new FactorTableModel();
        factorTable = new SortableTable(factorTableModel);
        // Rows keep their current order when values change instead of being re-sorted.
        factorTable.setAutoResort(false);

        // Column 1 holds the FactorType, so it gets the enum renderer and the factor-type editor.
        factorTable.getColumnModel().getColumn(1).setCellRenderer(RENDERER_EDITABLE_ENUM);
        factorTable.getColumnModel().getColumn(1).setCellEditor(EDITOR_FACTOR_TYPE);
        factorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Standard JTable property: an edit in progress is committed when the table loses focus.
        factorTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        JPanel factorPanel = new JPanel(new BorderLayout(10, 10));
        factorPanel.add(createActionsPanel(), BorderLayout.NORTH);
        factorPanel.add(new JScrollPane(factorTable), BorderLayout.CENTER);

        JideSplitPane splitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        splitPane.setProportionalLayout(true);
        splitPane.add(factorPanel, "flexible");
        splitPane.add(lanesTablePanel, "vary");
        // One proportion for two panes gives the factor panel about a third of the height and the
        // lane table the rest.
        splitPane.setProportions(new double[] {0.33});

        return splitPane;
    }

    //region ActionsPanel

    protected JPanel createActionsPanel() {

        final ButtonPanel rawDataActionsPanel = new ButtonPanel();
        rawDataActionsPanel.setSizeConstraint(1);
        AbstractAction addAction = new AbstractAction("Add Annotation", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_ADD_ANNOTATION)) {
            public void actionPerformed(ActionEvent e) {
                // A pending cell edit is committed to its factor first, so it is not lost when the
                // table refreshes after the list grows.
                if (factorTable.isEditing()) {
                    factorTable.editingStopped(new ChangeEvent(e.getSource()));
                }

                // Each new factor starts as a String column with a name no other factor uses.
                lanesTableModel.addFactor(new Factor(generateNewFactorName(), FactorType.String));
                factorTableModel.fireTableDataChanged();

                // In multiplexed-32 experiments the lane table is re-sorted by sample name after
                // each change to its columns.
                boolean multiplexed32 = getModel().getExperiment().isMultiplexed32();
                if (multiplexed32) {
                    lanesTablePanel.getTable().sortColumn("Lane Sample Name");
                }
            }
        };

        removeAction = new AbstractAction("Remove Annotation", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_REMOVE_ANNOTATION)) {
            public void actionPerformed(ActionEvent e) {
                // The selected row wins; with no selection it falls back to the row being edited.
                // This index is a view row.
                int rowToDelete = (factorTable.getSelectedRow() > -1 ? factorTable.getSelectedRow() : factorTable.getEditingRow());

                if (factorTable.isEditing()) {
                    // The edit is cancelled rather than committed, because its row is about to be
                    // removed.
                    factorTable.editingCanceled(new ChangeEvent(e.getSource()));
                }

                // factorTable.getModel() is the sorting wrapper, so the view row is mapped to the
                // underlying row before it is used as an index into getFactors.
                int[] actualRows = TableModelWrapperUtils.getActualRowsAt(factorTable.getModel(), new int[]{rowToDelete}, false);
                for (int i : actualRows) {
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

        // Disabled until a row is selected or edited.
        removeAction.setEnabled(false);

        // A mouse click and a selection change both recompute whether removal is possible.
        factorTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                setupRemoveActionState();
            }
        });

        factorTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                setupRemoveActionState();
            }
        });

        CustomActionBarButton addButton = new CustomActionBarButton(addAction);
        CustomActionBarButton removeButton = new CustomActionBarButton(removeAction);

        rawDataActionsPanel.addButton(addButton, ButtonPanel.HELP_BUTTON);
        rawDataActionsPanel.addButton(removeButton, ButtonPanel.HELP_BUTTON);
        return rawDataActionsPanel;

    }

    private void setupRemoveActionState() {
        // The test matches the two sources removeAction takes its row from: a selected row or an
        // editing row.
        removeAction.setEnabled(factorTable.getSelectedRow() >= 0 || factorTable.getEditingRow() >= 0);
    }

    /**
     * Tries "New Annotation", then "New Annotation 2", "New Annotation 3" and so on, and returns
     * the first candidate that matches no factor name, ignoring case. Example: with "new
     * annotation" and "New Annotation 2" present, count 1 and 2 clash, so the result is "New
     * Annotation 3".
     */
    private String generateNewFactorName() {
        int count = 1;

        outer:
        while (true) {
            String result = "New Annotation";
            if (count > 1)
                result += " " + count;

            for (Factor factor : lanesTableModel.getFactors()) {
                if (factor.getFactorName().equalsIgnoreCase(result)) {
                    count++;
                    // Each clash restarts the full scan with the next number, so the order of the
                    // existing names does not matter.
                    continue outer;
                }
            }

            return result;
        }
    }

    //endregion

    //region Overrides of common ExperimentDesignPage methods
    @Override
    protected void pageOpened(final ExperimentDesignModel model) {
        // The provider hands the panel a new list holding the model's samples on each call, so the
        // panel's list is separate from the model's list.
        lanesTablePanel.setLaneSamplesProvider(new LaneSamplesProvider() {

            public List<LaneSample> getLaneSamples() {
                final List<LaneSample> result = new ArrayList<LaneSample>();
                result.addAll(model.getLaneSamples());
                return result;
            }
        }, model.getExperiment(), model.getFactors(false), model.getFactorValues());

        // Merged designs also show other experiments' factors as extra columns in the lane table.
        if (getModel() instanceof MergedExperimentDesignModel){
            lanesTableModel.setExternalColumns(getExternalColumns(model));
        }

        factorTableModel.fireTableDataChanged();
        // The lane table's columns depend on the factors just loaded, so its structure is rebuilt,
        // not only its data.
        lanesTableModel.fireTableStructureChanged();

        boolean multiplexed32 = getModel().getExperiment().isMultiplexed32();
        if (multiplexed32) {
            lanesTablePanel.getTable().sortColumn("Lane Sample Name");
        }
    }

    /**
     * Builds one string column per external factor. The value list runs parallel to the factor
     * list: the i-th Object[] holds the values for the i-th factor, and nulls become empty
     * strings. A factor "Dose" from experiment "Run A" gives a column named "Dose (Run A)".
     */
    private List<DataColumn> getExternalColumns(ExperimentDesignModel model) {
        final MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel)model;

        final List<Factor> externalFactors = mergedModel.getExternalFactors();
        final List<Object[]> externalFactorValues = mergedModel.getExternalFactorValues();
        final List<DataColumn> externalColumns = new ArrayList<DataColumn>();
        for (int i=0;i< externalFactors.size();i++){
            final Factor externalFactor = externalFactors.get(i);
            final PrimitiveList<String> data = new ArrayObjectList<String>();
            for (Object value : externalFactorValues.get(i)) {
                data.add(value != null ? value.toString() : "");
            }
            String columnName = externalFactor.getFactorName() + " (" + externalFactor.getExperiment().getName() + ")";
            final DataColumn<PrimitiveList<String>> dataColumn = new DataColumn<PrimitiveList<String>>(columnName, data);
            externalColumns.add(dataColumn);
        }
        return externalColumns;
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Edits made on this page reach the design model only here, when the page closes.
        model.setFactors(lanesTableModel.getFactors(), lanesTableModel.getFactorValues());
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        boolean result = lanesTableModel.isDataValid();
        if (!result) {
            // The warning is shown only when validation fails, and the false result keeps the
            // wizard on this page.
            model.getWizard().showWarning("No Annotation Data", "You must enter data for all samples in the experiment\nto your added annotation columns before proceeding.");
        }
        return result;
    }

    //endregion

    private class FactorTableModel extends AbstractTableModel {
        /**
         * Each refresh also re-evaluates removeAction, so removing the last row, which leaves no
         * selection, disables it.
         */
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
            // Name and type are always editable; the unit is editable only for Number factors.
            // Example: on a String row, column 2 returns false.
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
            }
            // Only three columns exist, so null is returned for any other index.
            return null;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0: return String.class;
                case 1: return FactorType.class;
                case 2: return String.class;
            }
            return null;
        }

        @Override
        public Object getValueAt(int row, int column) {
            Factor factor = lanesTableModel.getFactors().get(row);
            switch (column) {
                case 0: return factor.getFactorName();
                case 1: return factor.getFactorType();
                // Non-numeric factors show "Not Applicable" in place of a unit.
                case 2: {
                    if (factor.getFactorType() != FactorType.Number)
                        return "Not Applicable";
                    else
                        return factor.getUnitName();
                }
            }
            return null;
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            Factor factor = lanesTableModel.getFactors().get(row);
            switch (column) {
                case 0: factor.setFactorName((String) aValue); break;
                case 1: {
                    // Only a real change of type has effects: the unit is cleared unless the new
                    // type is Number, and the factor's entered values in the lane table are
                    // cleared. Choosing the same type again keeps the data.
                    if (!ObjectUtil.isSame(aValue, factor.getFactorType())) {
                        factor.setFactorType((FactorType) aValue);
                        if (factor.getFactorType() != FactorType.Number)
                            factor.setUnitName(null);
                        lanesTableModel.clearFactorData(factor);
                    }
                    break;
                }
                case 2: factor.setUnitName((String) aValue); break;
            }

            // The refresh is queued on the event thread, so it runs after setValueAt returns. Both
            // tables refresh, and the lane table's structure is rebuilt so its factor columns
            // reflect the changed name, type or unit.
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    factorTableModel.fireTableDataChanged();
                    lanesTableModel.fireTableStructureChanged();
                }
            });
        }


    }
}
