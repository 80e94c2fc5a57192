/*
 * A Swing panel that shows a data table model with a row-number column on the left, and handles
 * selection, copy, paste, CSV export and column layout for it. setModel wraps the given model in a
 * filterable model, then in a row-number model, and puts the result in a TableScrollPane. That
 * pane yields two tables: the fixed number table and the main data table. Mouse handlers on the
 * number table turn clicks and drags into whole-row selections on the main table. Popup menus and
 * key bindings run shared actions on the main table's current selection. Column changes restart a
 * two-second timer that saves column state to preferences, and each model change shows or hides a
 * blinking warning label.
 */
package com.lorrivik.ui.component.table;

import com.lanteno.common.datatable.ExtendedTableModel;
import com.lanteno.common.datatable.renderer.CellRendererBridge;
import com.lanteno.common.datatable.renderer.HeaderCellRendererBridge;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.JideCellEditorAdapter;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooserDialog;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.grid.TextFieldCellEditor;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JidePopupMenu;
import com.lorrivik.services.export.impl.AbstractCsvExporter;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.tableModel.CustomFilterableTableModel;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.component.tableModel.TableModelUtil;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.expressionData.tableModel.ColumnChooserDialogProvider;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * UIConstants supplies the unqualified renderer and style constants that customizeTable uses.
 */
public class WithRowNumberTable extends JPanel implements UIConstants {
    /**
     * These labels name the actions and their menu items. EXPORT is also passed to
     * ActionUtil.safeExecute as the operation name.
     */
    private static final String SELECT_ALL = "Select All";
    private static final String UNSELECT_ALL = "Unselect All";
    private static final String COPY = "Copy";
    private static final String PASTE = "Paste";
    private static final String EXPORT = "Save";
    /**
     * Horizontal offset for the menu button's tooltip. Because it is negative, the tooltip appears
     * left of the button's left edge.
     */
    private static final int MENU_TOOLTIP_X = -240;

    /**
     * Built in customizeTable. It is shared by the header popup installer and the menu button, so
     * both menus get the same items.
     */
    private TableColumnChooserPopupMenuCustomizer selectColumnMenu;

    private Application application;
    /**
     * Innermost model of the chain. While it is null (the constructor skips setModel for a null
     * model), table, numberTable and the other built fields are null as well.
     */
    private DataChangeSupportTableModel originalModel;
    /**
     * Debounce for saving column state. Each column event restarts this timer, and it stops itself
     * on its first tick, so a burst of changes leads to one save. For example, three column drags
     * 500 ms apart give a single save about 2000 ms after the third. Nothing is saved when there
     * is no application.
     */
    private final Timer timerSaveToPreference = new Timer(2000, new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            timerSaveToPreference.stop();
            if (application != null) {
                originalModel.savePropertiesIntoPreference(application.getPreferences());
            }
        }
    });
    /**
     * Wraps originalModel. The auto-filter header returns this same instance, so the header and
     * the table filter one model.
     */
    private FilterableTableModel filterableTableModel;
    /**
     * The main data table. Every row and column index that this class passes to table is a view
     * index of this table.
     */
    private SortableTable table;

    /**
     * Writes true into every selected cell. It is offered only from the header popup, and only
     * when isHeaderSelectAllVisible allows it.
     */
    private final Action selectAllAction = new AbstractAction(SELECT_ALL) {
        public void actionPerformed(ActionEvent e) {
            doSelectAll();
        }
    };

    /**
     * Writes false into every selected cell. It is offered from the header popup only when
     * isHeaderUnselectAllVisible allows it.
     */
    private final Action unselectAllAction = new AbstractAction(UNSELECT_ALL) {
        public void actionPerformed(ActionEvent e) {
            doUnselectAll();
        }
    };

    private final Action copyAction = new AbstractAction(COPY) {
        public void actionPerformed(ActionEvent e) {
            doCopy();
        }
    };

    private final Action pasteAction = new AbstractAction(PASTE) {
        public void actionPerformed(ActionEvent e) {
            doPaste();
        }
    };

    private final Action exportAction = new AbstractAction(EXPORT) {
        public void actionPerformed(ActionEvent e) {
            doExport(e);
        }
    };

    /**
     * Lets the Up and Down keys end a text edit and move the row selection by one. customizeTable
     * installs it only when the system is not Windows.
     */
    private final JideCellEditorAdapter tableEditorListener = new JideCellEditorAdapter() {
        private final KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The edit is committed first, and only then does the selection move. On the last
                // row the edit still ends, but the selection stays where it is.
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    table.editingStopped(new ChangeEvent(this));
                    int newRowIndex = table.getSelectedRow() + 1;
                    if (newRowIndex < table.getRowCount()) {
                        table.setRowSelectionInterval(newRowIndex, newRowIndex);
                        table.scrollRowToVisible(newRowIndex - 1);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    table.editingStopped(new ChangeEvent(this));
                    int newRowIndex = table.getSelectedRow() - 1;
                    // On the first row the new index would be -1, so the selection is left
                    // unchanged.
                    if (newRowIndex > -1) {
                        table.setRowSelectionInterval(newRowIndex, newRowIndex);
                        table.scrollRowToVisible(newRowIndex + 1);
                    }
                }
            }
        };
        // The text field that currently carries keyListener, or null when no edit is running.
        private JTextField textField;

        // Removing the listener when each edit ends keeps the field from collecting one extra
        // listener per edit.
        public void editingStopped(ChangeEvent e) {
            if (textField != null) {
                textField.removeKeyListener(keyListener);
            }
            textField = null;
        }

        // The editor component is read on a later event-dispatch pass, after the table has
        // finished starting the edit. Only text-field editors get the key listener.
        public void editingStarted(ChangeEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Component editorComponent = table.getEditorComponent();
                    if (editorComponent instanceof JTextField) {
                        textField = (JTextField) editorComponent;
                        textField.addKeyListener(keyListener);
                    }
                }
            });
        }
    };

    /**
     * Fixed first column of the scroll pane, showing row numbers. customizeNumberTable replaces
     * its mouse listeners so that its clicks select rows in table.
     */
    private SortableTable numberTable;

    private JPopupMenu popupMenu;
    /**
     * A text of a single space means "no warning". setupWarningState uses a text length above 1 to
     * tell that a warning is showing.
     */
    private JLabel warningLabel = new JLabel(" ");
    private TableScrollPane tableScrollPane;
    private int blinkCount = 0;
    /**
     * Every 350 ms the text colour alternates between black and the background colour. blinkCount
     * runs 0 to 4, giving black, hidden, black, hidden, black. On the fifth tick blinkCount
     * becomes 5, which is greater than 4, so the counter resets and the timer stops with the text
     * left black, after about 1.75 s.
     */
    private Timer blinkTimer = new Timer(350, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            warningLabel.setForeground(blinkCount % 2 == 0 ? Color.black : warningLabel.getBackground());
            blinkCount++;
            if (blinkCount > 4) {
                blinkCount = 0;
                blinkTimer.stop();
            }
        }
    });
    /**
     * When true, a right-click on a header cell first selects that whole column. When false, the
     * header click leaves the selection alone.
     */
    private boolean selectColumn = true;

    /**
     * A null model is allowed here. The panel then stays empty until setModel is called.
     */
    public WithRowNumberTable(Application application, DataChangeSupportTableModel model) {
        this.application = application;
        if (model != null) {
            setModel(model);
        }
    }

    /**
     * Builds the whole panel from scratch: the model chain, both tables, renderers, saved column
     * state, menus and listeners. Calling it again replaces the visible components.
     */
    public void setModel(DataChangeSupportTableModel model) {
        originalModel = model;
        warningLabel.setBorder(new EmptyBorder(5, 5, 0, 5));
        // The label starts hidden, and its text is drawn in the background colour until blinkTimer
        // paints it black.
        warningLabel.setForeground(warningLabel.getBackground());
        warningLabel.setVisible(false);

        // Model chain: originalModel, then CustomFilterableTableModel, then
        // WithRowNumberTableModel, which feeds the TableScrollPane.
        filterableTableModel = new CustomFilterableTableModel(originalModel);

        WithRowNumberTableModel tableModel = new WithRowNumberTableModel(filterableTableModel);
        tableScrollPane = new TableScrollPane(tableModel, true);

        // Column 0 of the scroll pane is the row-number table. The main table is read separately,
        // on the next lines.
        numberTable = (SortableTable) tableScrollPane.getTableAtColumn(0).getTable();
        customizeNumberTable();

        table = (SortableTable) tableScrollPane.getMainTable();
        // Rows are not re-sorted automatically when data changes. This keeps row positions steady
        // after edits and pastes.
        table.setAutoResort(false);
        customizeTable();

        if (originalModel instanceof ExtendedTableModel) {
            table.setDefaultCellRenderer(new CellRendererBridgeDecorator(new CellRendererBridge((ExtendedTableModel) originalModel)));
            table.getTableHeader().setDefaultRenderer(new CellRendererBridgeDecorator(new HeaderCellRendererBridge((ExtendedTableModel) originalModel)));
        }
        // This must come before the preference block below. TableModelUtil.hideColumns gets its
        // table back through originalModel.getTable().
        originalModel.setTable(table);
        // Without an application there are no preferences, so no saved hidden columns, sort order
        // or widths are applied.
        if (application != null) {
            TableProperty tableProperty = originalModel.getTableProperty(application.getPreferences());
            List<String> hiddenColumns = originalModel.getHiddenColumns(tableProperty);
            TableModelUtil.hideColumns(originalModel.getTable(), hiddenColumns);
            originalModel.sortColumn(tableProperty);
            originalModel.resizeAllColumns(tableProperty);
        }


        // Shared by the number-table popup and the cell popup. The header popup is built
        // separately by selectColumnMenu.
        popupMenu = new JidePopupMenu();
        popupMenu.add(new JMenuItem(copyAction));
        popupMenu.add(new JMenuItem(pasteAction));
        popupMenu.add(new JMenuItem(exportAction));

        // Clears components left by an earlier setModel call before the new scroll pane, label and
        // button panel are added.
        removeAll();
        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);
        add(warningLabel, BorderLayout.SOUTH);

        // Every model change re-checks the warning state, including changes fired by doPaste and
        // tableMouseClicked.
        originalModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                setupWarningState();
            }
        });
        // Added, removed and moved columns and width changes all restart the save timer. Column
        // selection changes are ignored.
        table.getTableHeader().getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                startTimerSaveToPreference();
            }

            public void columnRemoved(TableColumnModelEvent e) {
                startTimerSaveToPreference();
            }

            public void columnMoved(TableColumnModelEvent e) {
                startTimerSaveToPreference();
            }

            public void columnMarginChanged(ChangeEvent e) {
                startTimerSaveToPreference();
            }

            public void columnSelectionChanged(ListSelectionEvent e) {

            }

            private void startTimerSaveToPreference() {
                // Restarting a running timer pushes the save back by another full delay instead of
                // queuing a second save.
                if (timerSaveToPreference.isRunning()) {
                    timerSaveToPreference.restart();
                } else {
                    timerSaveToPreference.start();
                }
            }
        });

        ButtonPanel buttonPanel = new ButtonPanel(SwingConstants.CENTER);
        // The tooltip is placed just below the button and shifted left by MENU_TOOLTIP_X.
        JideButton menuButton = new JideButton(AppIconTheme.loadIcon(Icons.MAIN_VIEW_TAB_LIST)) {
            @Override
            public Point getToolTipLocation(MouseEvent e) {
                return new Point(MENU_TOOLTIP_X, getHeight());
            }
        };
        menuButton.setToolTipText("Copy \u2022 Paste \u2022 Hide column \u2022 Select columns");
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttonPanel.add(menuButton, ButtonPanel.HELP);
        add(buttonPanel, BorderLayout.NORTH);

        // Each click builds a new popup through selectColumnMenu for the currently selected
        // column. If rows exist and a column is selected, every row is selected first, so Copy and
        // Paste from this menu cover the whole column.
        menuButton.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JPopupMenu popupMenu = new JPopupMenu();
                if (table.getRowCount() > 0 && table.getSelectedColumn() != -1) {
                    table.setRowSelectionInterval(0, table.getRowCount() - 1);
                }
                selectColumnMenu.customizePopupMenu(table.getTableHeader(), popupMenu, table.getSelectedColumn());
                popupMenu.setVisible(false);
                // The popup is shown once at x = 0 so that it gets its real width. It is then
                // shown again, right-aligned. For example, a pane 800 wide and a popup 200 wide
                // put it at x = 600.
                popupMenu.show(tableScrollPane, 0, 0);
                int popupXPosition = tableScrollPane.getWidth() - popupMenu.getWidth();
                popupMenu.show(tableScrollPane, popupXPosition, 0);
                popupMenu.setVisible(true);
            }
        });
    }

    /**
     * Stops any running blink and hides the text, then sets the label visible only while the model
     * reports a warning. The text update is queued only when a warning is up or the shown state
     * has changed. For example, if a warning was showing (text longer than 1) and none is up now,
     * the text is reset to a single space. With no warning and a blank text, nothing is queued.
     */
    private void setupWarningState() {
        blinkTimer.stop();
        blinkCount = 0;
        warningLabel.setForeground(warningLabel.getBackground());
        final boolean warningShown = warningLabel.getText().length() > 1;
        final boolean warningUp = originalModel.isWarningUp();
        warningLabel.setVisible(warningUp);
        if (warningUp || warningShown != warningUp) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    warningLabel.setText(warningUp ? originalModel.getWarningText() : " ");
                    if (warningUp) {
                        blinkTimer.start();
                    }
                }
            });
        }
    }

    /**
     * Row indices of this model are at the filter layer. getActualSelectedRows converts view rows
     * to it and through it.
     */
    public FilterableTableModel getFilterableTableModel() {
        return filterableTableModel;
    }

    public SortableTable getTable() {
        return table;
    }

    public SortableTable getNumberTable() {
        return numberTable;
    }

    /**
     * Anchor row for Shift-click and drag ranges. It is a numberTable row that is applied
     * unchanged to table, which relies on both tables showing the same rows.
     */
    private int lastClickedRowNumber;

    /**
     * Selects the rows from the anchor to the row under the pointer, in either direction. It then
     * scrolls to the row one step back toward the anchor. For example, with anchor 3 and a drag to
     * row 10, rows 3 to 10 are selected and row 9 is scrolled into view. Column selection is not
     * changed here.
     */
    private void numberTableMouseDragged(MouseEvent e) {
        int clickedRow = numberTable.rowAtPoint(e.getPoint());
        if (clickedRow < 0) {
            return;
        }
        table.setRowSelectionInterval(Math.min(lastClickedRowNumber, clickedRow), Math.max(lastClickedRowNumber, clickedRow));
        int rowToScroll = clickedRow > lastClickedRowNumber ? (clickedRow - 1) : (clickedRow + 1);
        table.scrollRowToVisible(rowToScroll);
    }

    /**
     * A click on the number table's header selects every cell of the main table.
     */
    private void numberTableHeaderClicked() {
        table.selectAll();
    }

    /**
     * Runs on both press and release, because whether isPopupTrigger is true on press or on
     * release depends on the platform. A selection is kept only if it already holds the clicked
     * row and every column. Otherwise the clicked row alone is selected across all columns and
     * becomes the anchor.
     */
    private void numberTableShowPopupMenu(MouseEvent e) {
        int clickedRow = numberTable.rowAtPoint(e.getPoint());
        if (clickedRow < 0) {
            return;
        }
        // Check if the popup is shown now
        if (!e.isPopupTrigger()) {
            return;
        }
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();
        // isInSelection uses a binary search, which works here because JTable returns selected
        // indices in ascending order.
        if (!isInSelection(selectedRows, clickedRow) // Change selection if we clicked something different
                || selectedColumns.length != table.getColumnCount()) {  // Change selection if some columns are not selected
            table.setRowSelectionInterval(clickedRow, clickedRow);
            table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            lastClickedRowNumber = clickedRow;
        }
        popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
    }

    /**
     * Handles non-right-button presses on the number table. Ctrl toggles the clicked row. Shift
     * extends the selection from the anchor without moving the anchor. A plain click selects only
     * that row. In every case all columns are selected, so each row is selected whole.
     */
    private void numberTableMousePressed(MouseEvent e) {
        int clickedRow = numberTable.rowAtPoint(e.getPoint());
        if (clickedRow < 0) {
            return;
        }
        // Right-button presses are skipped here, so numberTableShowPopupMenu alone decides the
        // selection for a right-click.
        if (e.getButton() == MouseEvent.BUTTON3) {
            return;
        }
        int[] selectedRows = table.getSelectedRows();
        if (e.isControlDown()) {
            boolean contains = isInSelection(selectedRows, clickedRow);
            if (contains) {
                table.removeRowSelectionInterval(clickedRow, clickedRow);
            } else {
                table.addRowSelectionInterval(clickedRow, clickedRow);
            }
            table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            lastClickedRowNumber = clickedRow;
        } else if (e.isShiftDown()) {
            // A Shift-click with nothing selected acts like a plain click and sets the anchor.
            if (selectedRows.length == 0) {
                table.setRowSelectionInterval(clickedRow, clickedRow);
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                lastClickedRowNumber = clickedRow;
            } else {
                // For example, with anchor 2, a Shift-click on row 7 selects rows 2 to 7. A
                // following Shift-click on row 0 selects rows 0 to 2, because the anchor is still
                // 2.
                table.setRowSelectionInterval(Math.min(clickedRow, lastClickedRowNumber), Math.max(clickedRow, lastClickedRowNumber));
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
        } else {
            table.setRowSelectionInterval(clickedRow, clickedRow);
            table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            lastClickedRowNumber = clickedRow;
        }

    }

    /**
     * For header events this only adjusts the selection and shows no menu itself. Menus for the
     * header come from the popup installer set up in customizeTable. For cell events it keeps a
     * selection that already holds the clicked cell, otherwise selects that single cell, and then
     * shows popupMenu.
     */
    private void tableShowPopupMenu(MouseEvent e, boolean header) {
        if (!e.isPopupTrigger()) {
            return; // Check if the popup is shown now
        }
        int column = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());
        // On an empty table rowAtPoint gives -1, so the header branch never asks for the row range
        // 0 to -1.
        if (column < 0 || row < 0) {
            return;
        }
        // Any running edit is committed first, so the menu actions see the edited value.
        if (table.isEditing()) {
            table.editingStopped(new ChangeEvent(table));
        }
        if (header) {
            if (selectColumn) {
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
                table.setColumnSelectionInterval(column, column);
            }
        } else {
            if (!isInSelection(table.getSelectedRows(), row)
                    || !isInSelection(table.getSelectedColumns(), column)) {
                table.setRowSelectionInterval(row, row);
                table.setColumnSelectionInterval(column, column);
            }
            popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    /**
     * Writes true into every cell of the cross product of the selected rows and columns, using
     * view indices. For example, rows {1, 2} with column {3} make two writes.
     */
    private void doSelectAll() {
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();
        for (int row : selectedRows) {
            for (int column : selectedColumns) {
                table.setValueAt(true, row, column);
            }
        }
        table.repaint();
    }

    private void doUnselectAll() {
        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();
        for (int row : selectedRows) {
            for (int column : selectedColumns) {
                table.setValueAt(false, row, column);
            }
        }
        table.repaint();
    }

    /**
     * Only Boolean columns qualify. Rows are scanned from the top: a non-editable cell met first
     * gives false, and a null or false cell met first gives true. For example, the values true,
     * false, then a non-editable cell give true at the second row, without reaching the third.
     */
    private boolean isHeaderSelectAllVisible(int column) {
        if (table.getRowCount() == 0 || column < 0) {
            return false;
        }
        Class<?> columnClass = table.getColumnClass(column);
        if (columnClass == Boolean.class || columnClass == boolean.class) {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (!table.isCellEditable(row, column)) {
                    return false;
                }
                Boolean cellValue = (Boolean) table.getValueAt(row, column);
                if (cellValue == null || !cellValue) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True only when the column is Boolean, every cell is editable, and no cell holds false. Null
     * cells count as not false, so the values true and null give true.
     */
    private boolean isHeaderUnselectAllVisible(int column) {
        if (table.getRowCount() == 0 || column < 0) {
            return false;
        }
        Class<?> columnClass = table.getColumnClass(column);
        if (columnClass == Boolean.class || columnClass == boolean.class) {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (!table.isCellEditable(row, column)) {
                    return false;
                }
                Boolean cellValue = (Boolean) table.getValueAt(row, column);
                if (cellValue != null && !cellValue) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void doCopy() {
        TableCopyPasteSupport.copyToClipboard(table);
    }

    /**
     * A cell must be selected to paste. pasteFromClipboard returns the size of the pasted block,
     * or null, and the selection is then set to that block starting at the anchor cell. For
     * example, anchor (4, 2) with a block 3 wide and 5 high selects rows 4 to 8 and columns 2 to
     * 4.
     */
    private void doPaste() {
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();
        if (selectedRow < 0 || selectedColumn < 0) {
            return;
        }
        Dimension area = TableCopyPasteSupport.pasteFromClipboard(table);
        // The data change is fired on originalModel, which also triggers setupWarningState through
        // the listener added in setModel.
        originalModel.fireTableDataChanged();
        if (area != null) {
            table.setRowSelectionInterval(selectedRow, selectedRow + area.height - 1);
            table.setColumnSelectionInterval(selectedColumn, selectedColumn + area.width - 1);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                table.repaint();
            }
        });
    }

    /**
     * Does nothing without a selected cell. Otherwise it runs the CSV export through
     * ActionUtil.safeExecute, and the exporter reads its rows from the table's current selection
     * when it builds its data.
     */
    private void doExport(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();
        if (selectedRow < 0 || selectedColumn < 0) {
            return;
        }
        ActionUtil.safeExecute(e, application, EXPORT, new Runnable() {

            public void run() {
                ExportUtil.doCsvExport(e, application, new AbstractCsvExporter() {
                    @Override
                    protected Object[][] buildData() {
                        return TableCopyPasteSupport.copySelectedData(table, true);
                    }

                    @Override
                    public String getDefaultFileName() {
                        return "exported_data.csv";
                    }
                });
            }
        });
    }

    /**
     * Every mouse and mouse-motion listener already on the number table is removed, including its
     * default selection handling, so only the handlers added below change the selection. A press
     * runs the selection logic and then the popup check, while a release runs only the popup
     * check.
     */
    private void customizeNumberTable() {
        WithRowNumberTableModel.setupRowNumberTable(numberTable);
        for (MouseListener listener : numberTable.getMouseListeners()) {
            numberTable.removeMouseListener(listener);
        }
        for (MouseMotionListener listener : numberTable.getMouseMotionListeners()) {
            numberTable.removeMouseMotionListener(listener);
        }

        numberTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                numberTableMousePressed(e);
                numberTableShowPopupMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                numberTableShowPopupMenu(e);
            }
        });
        numberTable.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                numberTableMouseDragged(e);
            }
        });
        numberTable.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                numberTableHeaderClicked();
            }
        });
    }

    private void customizeTable() {
        // The header returns the panel's own filterableTableModel, so it does not create a second
        // filter layer. Auto-filtering is turned off but the header is still used.
        AutoFilterTableHeader autoFilterTableHeader = new AutoFilterTableHeader(table) {
            protected IFilterableTableModel createFilterableTableModel(TableModel model) {
                return filterableTableModel;
            }
        };

        autoFilterTableHeader.setAutoFilterEnabled(false);
        autoFilterTableHeader.setShowFilterNameAsToolTip(true);
        table.setTableHeader(autoFilterTableHeader);
        table.setAutoResizeMode(JideTable.AUTO_RESIZE_OFF);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);
        table.setColumnSelectionAllowed(true);
        table.setCellSelectionEnabled(true);
        table.setRowSelectionAllowed(true);
        table.setShowSortOrderNumber(false);

        table.getTableHeader().setReorderingAllowed(true);
        // Editing starts on a double click. tableMouseClicked handles single clicks on Boolean and
        // enum cells.
        table.setClickCountToStart(2);
        // The Swing client property "terminateEditOnFocusLost" ends a cell edit when the table
        // loses focus.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // After a text editor starts, focus is moved into its field on a later event pass, so
        // typed keys reach the field.
        table.addCellEditorListener(new JideCellEditorAdapter() {
            @Override
            public void editingStarted(ChangeEvent e) {
                Object source = e.getSource();
                if (source instanceof TextFieldCellEditor) {
                    final TextFieldCellEditor editor = (TextFieldCellEditor) source;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            editor.getTextField().requestFocus();
                            editor.getTextField().repaint();
                        }
                    });
                }
            }
        });
        // Table header popup menu:
        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        // Header menu customizer. It takes the column chooser dialog from the model when the model
        // provides one.
        selectColumnMenu = new TableColumnChooserPopupMenuCustomizer() {
            @Override
            protected TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
                if (ColumnChooserDialogProvider.class.isAssignableFrom(originalModel.getClass())) {
                    return ((ColumnChooserDialogProvider) originalModel).getColumnChooserDialog(owner, title, table);
                }
                return super.createTableColumnChooserDialog(owner, title, table);
            }

            @Override
            public void customizePopupMenu(JTableHeader header, JPopupMenu popup, final int clickingColumn) {
                super.customizePopupMenu(header, popup, clickingColumn);

                // Items are collected first and removed after the loop, because removing by index
                // inside the loop would shift the remaining items and skip some.
                List<Component> itemsToRemove = new ArrayList<Component>();
                for (int i = 0; i < popup.getComponentCount(); i++) {
                    Component component = popup.getComponent(i);
                    if (component instanceof JSeparator) {
                        itemsToRemove.add(component);
                    }
                    if ("TableColumnChooser.otherColumns".equals(component.getName())) {
                        itemsToRemove.add(component);
                    }
                    if ("TableColumnChooser.resetColumns".equals(component.getName())) {
                        itemsToRemove.add(component);
                    }
                    if (component instanceof JMenuItem) {
                        JMenuItem menuItem = (JMenuItem) component;
                        if ("TableColumnChooser.more".equals(component.getName())) {
                            menuItem.setText("Select Columns...");
                        }
                    }
                    // For an ExpressionTableModel, the text between the first and last double
                    // quote of the hide item is taken as a column name. It is looked up by index
                    // and replaced by getColumnNameWithout's result. For example, Hide "A" becomes
                    // Hide "" plus the new name between the quotes. A text without quotes would
                    // break the substring calls.
                    if ("TableColumnChooser.hide".equals(component.getName())) {
                        JMenuItem menuItem = (JMenuItem) component;
                        if (originalModel instanceof ExpressionTableModel) {
                            String text = menuItem.getText();
                            ExpressionTableModel model = (ExpressionTableModel) originalModel;
                            int index = model.getColumnIndexByName(text.substring(text.indexOf('"') + 1, text.lastIndexOf('"')));
                            String newNameColumn = model.getColumnNameWithout(index);
                            menuItem.setText(text.substring(0, text.indexOf('"') + 1) + newNameColumn + '"');
                        }
                    }
                }
                for (Component component : itemsToRemove) {
                    popup.remove(component);
                }
                // Each insert goes at the top. After Copy, Paste and the separator are in place,
                // Unselect All and then Select All are inserted at index 0. The final order is
                // Select All, Unselect All, Copy, Paste, separator, then the chooser items.
                if (table.getRowCount() > 0 && clickingColumn != -1) {
                    popup.insert(copyAction, 0);
                    popup.insert(pasteAction, 1);
                    popup.insert(new JPopupMenu.Separator(), 2);
                    if (isHeaderUnselectAllVisible(clickingColumn)) {
                        popup.insert(unselectAllAction, 0);
                    }
                    if (isHeaderSelectAllVisible(clickingColumn)) {
                        popup.insert(selectAllAction, 0);
                    }
                }
            }
        };
        selectColumnMenu.setFavoriteColumns(new int[0]);
        // Column 0 is marked fixed in the column chooser. The favourite columns list is set to
        // empty.
        selectColumnMenu.setFixedColumns(new int[]{0});
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        installer.addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());

        // Popups are checked on both press and release because the popup trigger differs by
        // platform. Single clicks go to tableMouseClicked.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                tableShowPopupMenu(e, false);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                tableShowPopupMenu(e, false);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                tableMouseClicked(e);
            }
        });

        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                tableShowPopupMenu(e, true);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                tableShowPopupMenu(e, true);
            }
        });

        // Double columns whose identifier contains "P value of:" get RENDERER_NUMBER_4, and other
        // double columns get RENDERER_NUMBER_2. Only primitive boolean columns get
        // RENDERER_QC_FLAG, and Boolean columns keep the table default.
        for (int i = 0; i < table.getColumnCount(); i++) {
            Class<?> columnClass = table.getColumnClass(i);
            TableColumn column = table.getColumnModel().getColumn(i);
            if (columnClass == double.class || columnClass == Double.class) {
                if (column.getIdentifier().toString().contains("P value of:")) {
                    column.setCellRenderer(RENDERER_NUMBER_4);
                } else {
                    column.setCellRenderer(RENDERER_NUMBER_2);
                }
            }
            if (columnClass == boolean.class) {
                column.setCellRenderer(RENDERER_QC_FLAG);
            }
        }

        // Keyboard shortcuts for copy and paste:
        KeyStroke ctrlCKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
        // Each shortcut is bound with both Ctrl and Meta, where Meta is the Command key on macOS,
        // plus the Insert-key forms.
        table.registerKeyboardAction(copyAction, PASTE, ctrlCKeyStroke, JComponent.WHEN_FOCUSED);
        KeyStroke commandCKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK, false);
        table.registerKeyboardAction(copyAction, PASTE, commandCKeyStroke, JComponent.WHEN_FOCUSED);

        KeyStroke ctrlInsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK, false);
        table.registerKeyboardAction(copyAction, PASTE, ctrlInsKeyStroke, JComponent.WHEN_FOCUSED);

        KeyStroke ctrlVKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
        table.registerKeyboardAction(pasteAction, PASTE, ctrlVKeyStroke, JComponent.WHEN_FOCUSED);
        KeyStroke commandVKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK, false);
        table.registerKeyboardAction(pasteAction, PASTE, commandVKeyStroke, JComponent.WHEN_FOCUSED);

        KeyStroke shiftInsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK, false);
        table.registerKeyboardAction(pasteAction, PASTE, shiftInsKeyStroke, JComponent.WHEN_FOCUSED);

        // The Up and Down arrow editor handling is added only when the system is not Windows.
        if (!SystemInfo.isWindowsOS()) {
            table.addCellEditorListener(tableEditorListener);
        }
    }

    /**
     * Acts only on a single click, and only when editing needs more than one click, which
     * customizeTable sets to 2. An editable Boolean cell is toggled, and an editable enum cell
     * starts editing and opens its combo box list.
     */
    private void tableMouseClicked(MouseEvent e) {
        if (e.getClickCount() != 1 || table.getClickCountToStart() == 1) {
            return;
        }
        int column = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());
        if (column < 0 || row < 0) {
            return;
        }
        boolean cellEditable = table.isCellEditable(row, column);
        if (!cellEditable) {
            return;
        }
        Class<?> columnClass = table.getColumnClass(column);
        if (columnClass == boolean.class || columnClass == Boolean.class) {
            Boolean value = (Boolean) table.getValueAt(row, column);
            if (value == null) {
                value = false;
            }
            // A null value is treated as false. For example, null becomes true, and the model then
            // fires a data change.
            table.setValueAt(!value, row, column);
            originalModel.fireTableDataChanged();
        }

        if (Enum.class.isAssignableFrom(columnClass)) {
            // Editing is started only when no edit is already running, so a second click leaves an
            // open editor alone.
            if (!table.isEditing()) {
                table.editCellAt(row, column);
                Component editorComponent = table.getEditorComponent();
                editorComponent.requestFocus();
                if (editorComponent instanceof JComboBox) {
                    ((JComboBox) editorComponent).showPopup();
                }
            }
        }
    }

    /**
     * Arrays.binarySearch expects ascending input. The selected row and column arrays passed in
     * here come from JTable, which returns them in ascending order.
     */
    private static boolean isInSelection(int[] selectedItems, int item) {
        int index = Arrays.binarySearch(selectedItems, item);
        return index >= 0;
    }

    public boolean isSelectColumn() {
        return selectColumn;
    }

    public void setSelectColumn(boolean selectColumn) {
        this.selectColumn = selectColumn;
    }

    /**
     * Converts the current view selection in two steps: first through the model that table shows,
     * then through filterableTableModel, the layer that filters originalModel.
     */
    public int[] getActualSelectedRows() {
        int[] selectedRows = table.getSelectedRows();
        int[] rightSelectedRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        return TableModelWrapperUtils.getActualRowsAt(filterableTableModel, rightSelectedRows, false);
    }

    /**
     * Same two-step conversion as above, for a row array supplied by the caller, which must be
     * view rows of table.
     */
    public int[] getActualSelectedRows(int[] selectedRows) {
        int[] rightSelectedRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        return TableModelWrapperUtils.getActualRowsAt(filterableTableModel, rightSelectedRows, false);
    }


}
