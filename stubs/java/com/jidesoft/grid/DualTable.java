// Stand-in for the commercial grid component's dual table: two sortable tables, the items of a
// DualListModel that are not selected on the left and the selected ones on the right, with buttons
// between them that move the chosen rows (or all rows) from one side to the other (buttons of
// other names, such as the reordering ones, are not offered). Items that are
// Rows give their cell values for the adapter's columns.
package com.jidesoft.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

import com.jidesoft.list.DefaultDualListModel;
import com.jidesoft.list.DualListModel;

public class DualTable extends JPanel {
    private DualListModel model;
    private final TableModelAdapter adapter;
    private final SideModel originalModel = new SideModel(false);
    private final SideModel selectedModel = new SideModel(true);
    private final SortableTable originalTable;
    private final SortableTable selectedTable;
    private final Map<String, JButton> buttons = new HashMap<>();
    private final ListDataListener modelListener = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
            refresh();
        }

        public void intervalRemoved(ListDataEvent e) {
            refresh();
        }

        public void contentsChanged(ListDataEvent e) {
            refresh();
        }
    };

    public DualTable(List listData, TableModelAdapter adapter) {
        this(toModel(listData), adapter);
    }

    public DualTable(DualListModel model, TableModelAdapter adapter) {
        super(new GridBagLayout());
        this.adapter = adapter;
        originalTable = new SortableTable(originalModel);
        selectedTable = new SortableTable(selectedModel);
        JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 0, 4));
        addButton(buttonPanel, "moveRight", ">", this::moveRight);
        addButton(buttonPanel, "moveAllRight", ">>", this::moveAllRight);
        addButton(buttonPanel, "moveLeft", "<", this::moveLeft);
        addButton(buttonPanel, "moveAllLeft", "<<", this::moveAllLeft);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        add(new JScrollPane(originalTable), c);
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTH;
        JPanel middle = new JPanel();
        middle.add(buttonPanel);
        add(middle, c);
        c.weightx = 1;
        c.fill = GridBagConstraints.BOTH;
        add(new JScrollPane(selectedTable), c);
        setModel(model);
    }

    private static DualListModel toModel(List listData) {
        DefaultDualListModel model = new DefaultDualListModel();
        for (Object item : listData) {
            model.addElement(item);
        }
        return model;
    }

    private void addButton(JPanel panel, String name, String text, Runnable action) {
        JButton button = new JButton(text);
        button.setName(name);
        button.addActionListener(e -> action.run());
        buttons.put(name, button);
        panel.add(button);
    }

    public void setSelectionMode(int mode) {
        originalTable.setSelectionMode(mode);
        selectedTable.setSelectionMode(mode);
    }

    public void setButtonVisible(String name, boolean visible) {
        JButton button = buttons.get(name);
        if (button != null) {
            button.setVisible(visible);
        }
    }

    public DualListModel getModel() {
        return model;
    }

    public void setModel(DualListModel model) {
        if (this.model != null) {
            this.model.removeListDataListener(modelListener);
        }
        this.model = model;
        model.addListDataListener(modelListener);
        refresh();
    }

    private void refresh() {
        originalModel.rebuild();
        selectedModel.rebuild();
    }

    public JTable getOriginalTable() {
        return originalTable;
    }

    public JTable getSelectedTable() {
        return selectedTable;
    }

    public int[] getSelectedIndices() {
        return model.getSelectedIndices();
    }

    public Object[] getSelectedValues() {
        int[] indices = getSelectedIndices();
        Object[] values = new Object[indices.length];
        for (int i = 0; i < indices.length; i++) {
            values[i] = model.getElementAt(indices[i]);
        }
        return values;
    }

    public void clearSelection() {
        model.clearSelection();
    }

    public void addSelectionInteval(int index0, int index1) {
        model.addSelectionInterval(index0, index1);
    }

    /** Item indexes of the rows chosen in a side table. */
    private List<Integer> chosenItems(SortableTable table, SideModel side) {
        List<Integer> items = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            int actual = TableModelWrapperUtils.getActualRowAt(table.getModel(), row);
            if (actual >= 0) {
                items.add(side.items.get(actual));
            }
        }
        return items;
    }

    public void moveRight() {
        for (int item : chosenItems(originalTable, originalModel)) {
            model.addSelectionInterval(item, item);
        }
    }

    public void moveAllRight() {
        List<Integer> items = new ArrayList<>();
        for (int row = 0; row < originalTable.getRowCount(); row++) {
            items.add(originalModel.items.get(TableModelWrapperUtils.getActualRowAt(originalTable.getModel(), row)));
        }
        for (int item : items) {
            model.addSelectionInterval(item, item);
        }
    }

    public void moveLeft() {
        for (int item : chosenItems(selectedTable, selectedModel)) {
            model.removeSelectionInterval(item, item);
        }
    }

    public void moveAllLeft() {
        model.clearSelection();
    }

    private class SideModel extends AbstractTableModel {
        private final boolean selectedSide;
        private final List<Integer> items = new ArrayList<>();

        SideModel(boolean selectedSide) {
            this.selectedSide = selectedSide;
        }

        void rebuild() {
            items.clear();
            if (selectedSide) {
                for (int i : model.getSelectedIndices()) {
                    items.add(i);
                }
            } else {
                for (int i = 0; i < model.getSize(); i++) {
                    if (!model.isSelectedIndex(i)) {
                        items.add(i);
                    }
                }
            }
            fireTableDataChanged();
        }

        public int getRowCount() {
            return items.size();
        }

        public int getColumnCount() {
            return adapter.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return adapter.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return adapter.getColumnClass(column);
        }

        public Object getValueAt(int row, int column) {
            Object item = model.getElementAt(items.get(row));
            if (item instanceof Row) {
                return ((Row) item).getValueAt(column);
            }
            return column == 0 ? item : null;
        }
    }
}
