// Stand-in for the commercial grid component's table filter editor: lines of (column, condition,
// values) with Add/Remove, a choice between matching all or any line, and Apply / Clear buttons that
// call the listeners set by the program. saveFilterItems takes the lines over as the filter items.
package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.table.TableModel;

import com.jidesoft.comparator.ObjectComparatorManager;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.filter.CustomFilterEditor;
import com.jidesoft.filter.FilterFactoryManager;

public class TableCustomFilterEditor extends JPanel {
    protected int _style;
    private final TableModel tableModel;
    private final FilterFactoryManager filterFactoryManager = new FilterFactoryManager();
    private final JPanel linesPanel = new JPanel();
    private final List<Line> lines = new ArrayList<>();
    private final JRadioButton andButton = new JRadioButton("Match all", true);
    private IFilterableTableModel filterableTableModel;
    private IFilterableTableModel.FilterItem[] filterItems = new IFilterableTableModel.FilterItem[0];
    private ActionListener applyListener;
    private ActionListener clearListener;

    public TableCustomFilterEditor(TableModel tableModel) {
        super(new BorderLayout(4, 4));
        this.tableModel = tableModel;
        linesPanel.setLayout(new BoxLayout(linesPanel, BoxLayout.Y_AXIS));
        JRadioButton orButton = new JRadioButton("Match any");
        ButtonGroup group = new ButtonGroup();
        group.add(andButton);
        group.add(orButton);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        top.add(andButton);
        top.add(orButton);
        JButton add = new JButton("Add");
        add.addActionListener(e -> addLine());
        JButton apply = new JButton(getResourceString("Apply Filters"));
        apply.addActionListener(e -> {
            if (applyListener != null) {
                applyListener.actionPerformed(e);
            }
        });
        JButton clear = new JButton(getResourceString("Clear Filters"));
        clear.addActionListener(e -> {
            setFilterItems(new IFilterableTableModel.FilterItem[0]);
            if (clearListener != null) {
                clearListener.actionPerformed(e);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        buttons.add(add);
        buttons.add(apply);
        buttons.add(clear);
        add(top, BorderLayout.NORTH);
        add(linesPanel, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
        addLine();
    }

    /**
     * This stub returns the key unchanged, so the button captions are the keys themselves. JIDE's
     * editor looks its strings up in a localized resource bundle.
     */
    protected String getResourceString(String key) {
        return key;
    }

    public void setStyle(int style) {
        _style = style;
    }

    public FilterFactoryManager getFilterFactoryManager() {
        return filterFactoryManager;
    }

    protected JComboBox createColumnComboBox(String[] columns) {
        JComboBox<String> comboBox = new JComboBox<>(columns);
        comboBox.setSelectedIndex(-1);
        return comboBox;
    }

    /** The model whose possible column values are offered; made when first needed. */
    protected IFilterableTableModel createFilterableTableModel(TableModel model) {
        return new FilterableTableModel(model);
    }

    protected CustomFilterEditor createCustomFilterEditor(FilterFactoryManager filterFactoryManager, Class type,
            ConverterContext converterContext, Object[] selectedValues) {
        CustomFilterEditor editor = new CustomFilterEditor(filterFactoryManager, type, converterContext, selectedValues);
        editor.setSingleLineMode(_style == 1);
        return editor;
    }

    public void setApplyFilterActionListener(ActionListener listener) {
        applyListener = listener;
    }

    public void setClearFilterActionListener(ActionListener listener) {
        clearListener = listener;
    }

    public boolean isAnd() {
        return andButton.isSelected();
    }

    /** Takes the current lines over as the filter items. */
    public void saveFilterItems() {
        List<IFilterableTableModel.FilterItem> items = new ArrayList<>();
        for (Line line : lines) {
            int column = line.columnComboBox.getSelectedIndex();
            if (column >= 0 && line.editor != null) {
                items.add(new IFilterableTableModel.FilterItem(column, line.editor.getFilter()));
            }
        }
        filterItems = items.toArray(new IFilterableTableModel.FilterItem[0]);
    }

    public IFilterableTableModel.FilterItem[] getFilterItems() {
        return filterItems;
    }

    /** Sets the filter items; the lines are cleared (down to one empty line). */
    public void setFilterItems(IFilterableTableModel.FilterItem[] items) {
        filterItems = items;
        lines.clear();
        linesPanel.removeAll();
        addLine();
    }

    private void addLine() {
        Line line = new Line();
        lines.add(line);
        linesPanel.add(line);
        linesPanel.revalidate();
        linesPanel.repaint();
    }

    private class Line extends JPanel {
        private final JComboBox columnComboBox;
        private CustomFilterEditor editor;

        Line() {
            super(new BorderLayout(4, 0));
            setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            String[] names = new String[tableModel.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = tableModel.getColumnName(i);
            }
            columnComboBox = createColumnComboBox(names);
            columnComboBox.addActionListener(e -> columnChosen());
            JButton remove = new JButton("Remove");
            remove.addActionListener(e -> {
                lines.remove(this);
                linesPanel.remove(this);
                if (lines.isEmpty()) {
                    addLine();
                }
                linesPanel.revalidate();
                linesPanel.repaint();
            });
            add(columnComboBox, BorderLayout.WEST);
            add(remove, BorderLayout.EAST);
        }

        private void columnChosen() {
            int column = columnComboBox.getSelectedIndex();
            if (column < 0) {
                return;
            }
            if (filterableTableModel == null) {
                filterableTableModel = createFilterableTableModel(tableModel);
            }
            Class<?> type = tableModel.getColumnClass(column);
            Object[] values = filterableTableModel.getPossibleValues(column, ObjectComparatorManager.getComparator(type));
            if (editor != null) {
                remove(editor);
            }
            editor = createCustomFilterEditor(filterFactoryManager, type, null, values);
            add(editor, BorderLayout.CENTER);
            revalidate();
            repaint();
        }
    }
}
