/*
 * Edits the experiment's annotation columns, with a table of factors on one side and the lanes
 * table in annotation view on the other. FactorTableModel keeps no data of its own: every row
 * reads and writes the factor list held by lanesTableModel, so both tables share one set of
 * factors. The add and remove actions change that list and then fire a data change, which also
 * recomputes whether remove is enabled. pageOpened loads lanes, factors and values from the wizard
 * model into the lanes table, and pageClosed copies the factors and values back.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TextFieldCellEditor;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.panel.LanesTablePanel;
import com.lorrivik.ui.component.tableModel.LanesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class SampleAnnotationPage extends ExperimentDesignPage {
    private LanesTablePanel lanesTablePanel;
    private LanesTableModel lanesTableModel;
    private FactorTableModel factorTableModel;
    private SortableTable factorTable;
    /**
     * Enabled only while a factor row is selected or being edited; see setupRemoveActionState.
     */
    private AbstractAction removeAction;

    public SampleAnnotationPage(ExperimentDesignModel model) {
        super(model, "Add Sample Annotation",
                "1. Add columns to the table below to further annotate your samples for downstream analysis." +
                        "\n2. Select Column Type: numeric, text, or true/false.\n3. Define units as appropriate.");
    }

    public JComponent createWizardContent() {
        lanesTablePanel = new LanesTablePanel(getModel().getApplication(), LanesViewArea.ANNOTATIONS);
        lanesTableModel = lanesTablePanel.getTableModel();
        factorTableModel = new FactorTableModel();

        factorTable = new SortableTable(factorTableModel);
        // Column 1 holds the FactorType, so it gets the shared enum renderer and the factor-type
        // editor.
        factorTable.getColumnModel().getColumn(1).setCellRenderer(RENDERER_EDITABLE_ENUM);
        factorTable.getColumnModel().getColumn(1).setCellEditor(EDITOR_FACTOR_TYPE);
        factorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Standard JTable client property: editing ends when the table loses focus, for example
        // when the user clicks a button outside it.
        factorTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        JPanel factorPanel = new JPanel(new BorderLayout(10, 10));
        factorPanel.add(createActionsPanel(), BorderLayout.NORTH);
        factorPanel.add(new JScrollPane(factorTable), BorderLayout.CENTER);

        JideSplitPane splitPane = new JideSplitPane(SwingConstants.HORIZONTAL);
        splitPane.setProportionalLayout(true);
        splitPane.add(factorPanel, JideBoxLayout.FLEXIBLE);
        splitPane.add(lanesTablePanel, JideBoxLayout.VARY);
        splitPane.setProportions(new double[]{0.33});
        return splitPane;
    }

    protected JPanel createActionsPanel() {
        ButtonPanel rawDataActionsPanel = new ButtonPanel();
        rawDataActionsPanel.setSizeConstraint(1);

        AbstractAction addAction = new AbstractAction("Add Annotation", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_ADD_ANNOTATION)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Commits an open edit first, so the typed value reaches its factor before the
                // list grows and the table is refreshed.
                if (factorTable.isEditing()) {
                    factorTable.editingStopped(new ChangeEvent(e.getSource()));
                }

                // New factors are text typed and get a name not used by any current factor.
                lanesTableModel.addFactor(new Factor(generateNewFactorName(), FactorType.String));
                factorTableModel.fireTableDataChanged();

                // start editing the name of the newly added annotation
                int rowToEdit = factorTableModel.getRowCount() - 1;
                // The new factor is last in model order, but sorting can show it elsewhere, so the
                // model row is mapped to its view row before editing starts.
                int viewRow = TableModelWrapperUtils.getRowAt(factorTable.getModel(), rowToEdit);
                factorTable.editCellAt(viewRow, 0);
                // The name editor is cast to TextFieldCellEditor so that its text field can take
                // focus and typing goes straight into the name.
                TextFieldCellEditor cellEditor = (TextFieldCellEditor) factorTable.getCellEditor();
                cellEditor.getTextField().requestFocus();
            }
        };
        removeAction = new AbstractAction("Remove Annotation", AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_REMOVE_ANNOTATION)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Uses the selected view row, or the row being edited when nothing is selected;
                // the action is disabled while both are -1.
                int rowToDelete = factorTable.getSelectedRow() > -1 ? factorTable.getSelectedRow() :
                        factorTable.getEditingRow();
                // Cancels rather than commits, so a half-typed value is not written into a factor
                // that is about to be removed.
                if (factorTable.isEditing()) {
                    factorTable.editingCanceled(new ChangeEvent(e.getSource()));
                }

                // Maps the view row back to the model row, since the factor list is indexed in
                // model order.
                int[] actualRows = TableModelWrapperUtils.getActualRowsAt(factorTable.getModel(), new int[]{rowToDelete}, false);
                for (int i : actualRows) {
                    Factor factor = lanesTableModel.getFactors().get(i);
                    // Removal goes through lanesTableModel, which owns the list; the factor table
                    // shows the change only after the data change fired below.
                    lanesTableModel.removeFactor(factor);
                }

                factorTableModel.fireTableDataChanged();
            }

        };
        removeAction.setEnabled(false);

        // Rechecks on clicks as well as on selection changes, since the state depends on both the
        // selected row and the editing row.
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

        rawDataActionsPanel.addButton(addButton, "HELP");
        rawDataActionsPanel.addButton(removeButton, "HELP");

        return rawDataActionsPanel;
    }

    private void setupRemoveActionState() {
        removeAction.setEnabled(factorTable.getSelectedRow() >= 0 || factorTable.getEditingRow() >= 0);
    }

    private String generateNewFactorName() {
        // Tries "New Annotation", then "New Annotation 2", "New Annotation 3" and so on, returning
        // the first that matches no factor name ignoring case; with "new annotation" and "New
        // Annotation 2" present it returns "New Annotation 3". The loop ends because the factor
        // list is finite.
        int count = 1;

        for (; ; ) {
            String result = "New Annotation";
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

            if (!exists) {
                return result;
            }

            count++;
        }
    }

    @Override
    protected void pageOpened(final ExperimentDesignModel model) {
        // The provider reads model.getLanes() each time it is asked, so the table gets the lanes
        // currently stored in the model.
        lanesTablePanel.setLanesProvider(new LanesProvider() {
            @Override
            public List<Lane> getLanes() {
                return model.getLanes();
            }
        }, model.getFactors(false), model.getFactorValues());
        // The factor table caches nothing, so firing a data change makes it re-read the factors
        // just loaded.
        factorTableModel.fireTableDataChanged();
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Stores the edited factors and their per-lane values in the wizard model when the page
        // closes.
        model.setFactors(lanesTableModel.getFactors(), lanesTableModel.getFactorValues());
    }

    @Override
    protected boolean isPageValid(ExperimentDesignModel model) {
        // Validity is decided by the lanes table model's own data check.
        boolean result = lanesTableModel.isDataValid();
        if (!result) {
            model.getWizard().showWarning("No Annotation Data", "You must enter data for all samples in the experiment" +
                    "\nto your added annotation columns before proceeding.");
        }

        return result;
    }

    private class FactorTableModel extends AbstractTableModel {
        @Override
        public void fireTableDataChanged() {
            // super runs first so listeners see the new rows; then the remove action's state is
            // recomputed for each change, including those fired by add, remove, pageOpened and
            // setValueAt.
            super.fireTableDataChanged();
            setupRemoveActionState();
        }

        @Override
        public int getRowCount() {
            // Rows map one to one onto the factor list in model order.
            return lanesTableModel.getFactors().size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Name and type are always editable; the unit only for Number factors, whose unit cell
            // otherwise shows "Not Applicable".
            return columnIndex != 2 || getValueAt(rowIndex, 1) == FactorType.Number;
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Column Name";
                case 1:
                    return "Column Type";
                case 2:
                    return "Unit Name";
                default:
                    return null;
            }
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:
                    return String.class;
                case 1:
                    return FactorType.class;
                case 2:
                    return String.class;
                default:
                    return null;
            }
        }

        @Override
        public Object getValueAt(int row, int column) {
            Factor factor = lanesTableModel.getFactors().get(row);
            switch (column) {
                case 0:
                    return factor.getFactorName();
                case 1:
                    return factor.getFactorType();
                case 2:
                    if (factor.getFactorType() != FactorType.Number) {
                        return "Not Applicable";
                    }
                    return factor.getUnitName();
                default:
                    return null;
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            Factor factor = lanesTableModel.getFactors().get(row);
            switch (column) {
                case 0:
                    factor.setFactorName((String) aValue);
                    break;
                case 1:
                    // Applied only when the chosen type differs, so picking the same type again
                    // keeps the unit and the values already entered.
                    if (!ObjectUtil.isSame(aValue, factor.getFactorType())) {
                        factor.setFactorType((FactorType) aValue);
                        if (factor.getFactorType() != FactorType.Number) {
                            // Units belong only to Number factors, so switching to another type
                            // drops the unit.
                            factor.setUnitName(null);
                        }

                        // Values entered under the old type are cleared for this factor; switching
                        // a factor from Number to text discards its unit and its value in each
                        // lane.
                        lanesTableModel.clearFactorData(factor);
                    }
                    break;
                case 2:
                    factor.setUnitName((String) aValue);
                    break;
            }

            // The refresh is deferred until the current event finishes, so it runs after the
            // table's edit commit returns; the factor table then re-checks which cells are
            // editable, and the structure change makes the lanes table re-read its columns after a
            // name, type or unit change.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    FactorTableModel.this.fireTableDataChanged();
                    lanesTableModel.fireTableStructureChanged();
                }
            });
        }
    }
}
