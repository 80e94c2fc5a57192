/*
 * Wraps a data model in a scrollable grid with a fixed row-number column on the left, and adds row
 * selection, copy, paste, CSV export, header menus and a warning label around it. setModel builds
 * the whole view. It wraps the caller's model for filtering and then for the number column, takes
 * the number table and the main table out of one TableScrollPane, customizes both, and restores
 * hidden columns, sort and widths from preferences. Clicks on row numbers select whole rows of the
 * main table, and the grid body and header drive popup menus. Column changes restart a two-second
 * timer that saves the layout, and model changes refresh a blinking warning label below the grid.
 */
package com.lorrivik.ui.component.table;

import com.lanteno.common.datatable.ExtendedTableModel;
import com.lanteno.common.datatable.renderer.CellRendererBridge;
import com.lanteno.common.datatable.renderer.HeaderCellRendererBridge;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.AutoResizePopupMenuCustomizer;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.JideCellEditorAdapter;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserDialog;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableScrollPane;
import com.jidesoft.grid.TextFieldCellEditor;
import com.jidesoft.swing.JidePopupMenu;
import com.lorrivik.services.export.impl.AbstractCsvExporter;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.tableModel.CustomFilterableTableModel;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.expressionData.tableModel.ColumnChooserDialogProvider;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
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
 * Panel holding one grid and one warning label; table, numberTable and all their listeners are
 * created in setModel, so nothing else here works until it has run.
 */
public class WithRowNumberTable extends JPanel implements UIConstants {

    /**
     * Action labels, which become the menu item text when the actions are added to popup menus;
     * EXPORT also labels the export run in ActionUtil.safeExecute.
     */
    private static final String SELECT_ALL = "Select All";
    private static final String UNSELECT_ALL = "Unselect All";
    private static final String COPY = "Copy";
    private static final String PASTE = "Paste";
    private static final String EXPORT = "Save";

    private Application application;
    /**
     * The caller's model, wrapped first by filterableTableModel and then by the row-number model,
     * so view rows must be mapped back through both layers, as getActualSelectedRows does.
     */
    private DataChangeSupportTableModel originalModel;

    private FilterableTableModel filterableTableModel;
    /**
     * table is the main grid and numberTable the fixed row-number column; both come from the same
     * TableScrollPane, and row indexes read from numberTable are used directly on table.
     */
    private SortableTable table, numberTable;
    private JPopupMenu popupMenu;
    /**
     * Holds a single space when idle so the label keeps its height; setupWarningState treats any
     * text longer than one character as a warning already shown.
     */
    private JLabel warningLabel = new JLabel(" ");
    private TableScrollPane tableScrollPane;
    /**
     * Blinks the warning every 350 ms: an even count paints black, an odd count paints the
     * background colour. Ticks run with counts 0 to 4, so the fifth tick paints black, resets the
     * count and stops the timer, leaving the text visible.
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
     * Debounces saving of the column layout: it fires 2000 ms after the last column change, stops
     * itself so it runs once, and has the model write its properties into the application's
     * preferences.
     */
    private final Timer timerSaveToPreference = new Timer(2000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            timerSaveToPreference.stop();
            originalModel.savePropertiesIntoPreference(application.getPreferences());
        }
    });

    private int blinkCount = 0;
    /**
     * When true, a popup trigger on the header selects the whole clicked column; read only by
     * tableShowPopupMenu.
     */
    private boolean selectColumn = true;
    /**
     * Anchor for shift-click and drag selection in the number table, as a view row index; set by
     * plain and control clicks, left unchanged by shift clicks.
     */
    private int lastClickedRowNumber;

    /**
     * Header-menu action that writes true into every selected cell; it is offered only when
     * isHeaderSelectAllVisible allows it for the clicked column.
     */
    private final Action selectAllAction = new AbstractAction(SELECT_ALL) {
        public void actionPerformed(ActionEvent e) {
            doSelectAll();
        }
    };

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
     * Lets Up and Down leave a text editor. When an edit starts, a key listener is attached to the
     * editor's text field, and an arrow press commits the edit and moves the row selection by one.
     * It is installed only when the OS is not Windows (see customizeTable).
     */
    private final JideCellEditorAdapter tableEditorListener = new JideCellEditorAdapter() {
        private JTextField textField;
        private final KeyAdapter keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    // The edit is committed before the selection moves, so the typed value is
                    // stored in the row being left.
                    table.editingStopped(new ChangeEvent(this));
                    int newRowIndex = table.getSelectedRow() + 1;
                    if (newRowIndex < table.getRowCount()) {
                        table.setRowSelectionInterval(newRowIndex, newRowIndex);
                        table.scrollRowToVisible(newRowIndex - 1);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    table.editingStopped(new ChangeEvent(this));
                    int newRowIndex = table.getSelectedRow() - 1;
                    // Row 0 has no row above it, so the selection stays and only the commit
                    // happens.
                    if (newRowIndex > -1) {
                        table.setRowSelectionInterval(newRowIndex, newRowIndex);
                        table.scrollRowToVisible(newRowIndex + 1);
                    }
                }
            }
        };

        // The listener is removed when editing ends, so each edit session leaves at most one key
        // listener on the field.
        public void editingStopped(ChangeEvent e) {
            if (textField != null) {
                textField.removeKeyListener(keyListener);
            }
            textField = null;
        }

        public void editingStarted(ChangeEvent e) {
            // Runs on a later turn of the event queue, after the code that started the edit has
            // returned; only a JTextField editor gets the key listener.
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
     * A null model leaves the panel empty, and setModel must then be called before any other
     * method is used.
     */
    public WithRowNumberTable(Application application, DataChangeSupportTableModel model) {
        this.application = application;
        if (model != null) setModel(model);
    }

    /**
     * Builds or rebuilds the whole view for a model; removeAll below drops the previous scroll
     * pane, so it can be called again with another model.
     */
    public void setModel(DataChangeSupportTableModel model) {
        originalModel = model;

        // The label starts hidden with its text in the background colour, so nothing shows until
        // setupWarningState reports a warning.
        warningLabel.setBorder(new EmptyBorder(5, 5, 0, 5));
        warningLabel.setForeground(warningLabel.getBackground());
        warningLabel.setVisible(false);

        // Wrapping order matters: the caller's model is filtered first, then the row-number model
        // puts the number column on top, and the scroll pane shows that column as a separate fixed
        // table.
        filterableTableModel = new CustomFilterableTableModel(originalModel);
        WithRowNumberTableModel tableModel = new WithRowNumberTableModel(filterableTableModel);
        tableScrollPane = new TableScrollPane(tableModel, true);
        // Column 0 of the combined model is the row-number column, so the table holding it is the
        // number table.
        numberTable = (SortableTable) tableScrollPane.getTableAtColumn(0).getTable();
        customizeNumberTable();
        table = (SortableTable) tableScrollPane.getMainTable();
        // Rows are not re-sorted automatically when data changes, so a sorted view keeps its row
        // positions after edits.
        table.setAutoResort(false);
        customizeTable();

        // Only an ExtendedTableModel supplies cell and header renderers; any other model keeps the
        // table's defaults.
        if (originalModel instanceof ExtendedTableModel) {
            table.setDefaultCellRenderer(new CellRendererBridgeDecorator(new CellRendererBridge((ExtendedTableModel) originalModel)));
            table.getTableHeader().setDefaultRenderer(
                    new CellRendererBridgeDecorator(new HeaderCellRendererBridge((ExtendedTableModel) originalModel))
            );
        }
        // The model receives the main table here, before sortColumn and resizeAllColumns are
        // called on it below.
        originalModel.setTable(table);
        
        // All columns are shown first, so hideColumns starts from a full set and no column stays
        // hidden from an earlier layout.
        TableColumnChooser.showAllColumns(table);
        // Hidden columns, sort and widths all come from the same TableProperty read from the
        // application's preferences.
        TableProperty tableProperty = originalModel.getTableProperty(application.getPreferences());
        TableColumnChooser.hideColumns(table, originalModel.getHiddenColumnIndexes(tableProperty));
        originalModel.sortColumn(tableProperty);
        originalModel.resizeAllColumns(tableProperty);

        
        // Menu for the grid body and the number table; header clicks get their own menu from the
        // header popup installer in customizeTable.
        popupMenu = new JidePopupMenu();
        popupMenu.add(new JMenuItem(copyAction));
        popupMenu.add(new JMenuItem(pasteAction));
        popupMenu.add(new JMenuItem(exportAction));

        removeAll();
        setLayout(new BorderLayout());
        add(tableScrollPane, BorderLayout.CENTER);
        add(warningLabel, BorderLayout.SOUTH);

        // Each change of the caller's model refreshes the warning label, including the changes
        // fired by paste and boolean toggling.
        originalModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                setupWarningState();
            }
        });

        // Adding, removing, moving or resizing a column restarts the save timer, so a drag that
        // fires many events leads to one save after it ends; selection changes are ignored.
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

            public void columnSelectionChanged(ListSelectionEvent e) {}

            private void startTimerSaveToPreference() {
                // restart resets the 2000 ms delay of a running timer; start is used when it is
                // idle.
                if (timerSaveToPreference.isRunning()) timerSaveToPreference.restart();
                else timerSaveToPreference.start();
            }
        });
    }

    /**
     * Stops any running blink and hides the text, then shows the label only while the model
     * reports a warning. state records whether warning text was showing before this call. The text
     * is rewritten only when a warning is up or that shown state differs; e.g. no warning with
     * text " " gives state false and schedules nothing.
     */
    private void setupWarningState() {
        blinkTimer.stop();
        blinkCount = 0;
        warningLabel.setForeground(warningLabel.getBackground());

        boolean state = warningLabel.getText().length() > 1;
        final boolean warningUp = originalModel.isWarningUp();
        warningLabel.setVisible(warningUp);

        if (warningUp || state != warningUp) {
            // Text and blink start are applied after the current event handling returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    warningLabel.setText(warningUp ? originalModel.getWarningText() : " ");
                    if (warningUp) blinkTimer.start();
                }
            });
        }
    }

    /**
     * The filter layer between the caller's model and the view; the header filters through this
     * same instance.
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
     * Extends the row selection from the anchor to the row under the pointer; e.g. anchor 3
     * dragged over row 7 selects rows 3 to 7 and scrolls to row 6, one step back toward the
     * anchor. Column selection is left as it is.
     */
    private void numberTableMouseDragged(MouseEvent e) {
        int clickedRow = numberTable.rowAtPoint(e.getPoint());
        // A point below the last row gives -1, which is ignored.
        if (clickedRow < 0) return;

        table.setRowSelectionInterval(
                Math.min(lastClickedRowNumber, clickedRow),
                Math.max(lastClickedRowNumber, clickedRow)
        );

        int rowToScroll = (clickedRow > lastClickedRowNumber) ? clickedRow - 1 : clickedRow + 1;
        table.scrollRowToVisible(rowToScroll);
    }

    /**
     * Any press on the number table's header selects every cell of the main table.
     */
    private void numberTableHeaderClicked() {
        table.selectAll();
    }

    /**
     * Called on both press and release, since isPopupTrigger is true on press on some platforms
     * and on release on others.
     */
    private void numberTableShowPopupMenu(MouseEvent e) {
        int clickedRow = numberTable.rowAtPoint(e.getPoint());
        if (clickedRow < 0) return;
        if (!e.isPopupTrigger()) return;

        int[] selectedRows = table.getSelectedRows();
        int[] selectedColumns = table.getSelectedColumns();

        // The current selection is kept when the clicked row is in it and every column is
        // selected; otherwise the clicked row alone, across all columns, becomes the selection and
        // the new anchor.
        if (!isInSelection(selectedRows, clickedRow)
                || selectedColumns.length != table.getColumnCount() ) {

            table.setRowSelectionInterval(clickedRow, clickedRow);
            table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
            lastClickedRowNumber = clickedRow;
        }

        popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
    }

    /**
     * Turns presses on row numbers into whole-row selections on the main table. Control toggles
     * one row, shift spans from the anchor, and a plain press selects one row. Right-button
     * presses return early, so they leave a multi-row selection in place for the popup.
     */
    private void numberTableMousePressed(MouseEvent e) {
        int clickedRow = numberTable.rowAtPoint(e.getPoint());
        if (clickedRow < 0) return;
        if (e.getButton() == MouseEvent.BUTTON3) return;

        int[] selectedRows = table.getSelectedRows();

        if (e.isControlDown()) {
            // Control toggles this row and keeps the others; it becomes the new anchor, and
            // columns are always reset to all.
            boolean contains = isInSelection(selectedRows, clickedRow);
            if (contains) table.removeRowSelectionInterval(clickedRow, clickedRow);
            else table.addRowSelectionInterval(clickedRow, clickedRow);
            table.setColumnSelectionInterval(0, table.getColumnCount()-1);

            lastClickedRowNumber = clickedRow;
        } else
            if (e.isShiftDown()) {
                // Adjust an existing selection
                if (selectedRows.length == 0) {
                    // With nothing selected there is no span to extend, so this acts like a plain
                    // press and sets the anchor.
                    table.setRowSelectionInterval(clickedRow, clickedRow);
                    table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                    lastClickedRowNumber = clickedRow;
                } else {
                    // The anchor stays put, so repeated shift presses resize the span from the
                    // same row; e.g. anchor 2 and a shift press on 5 select 2 to 5, and a later
                    // shift press on 0 selects 0 to 2.
                    table.setRowSelectionInterval(
                            Math.min(clickedRow, lastClickedRowNumber),
                            Math.max(clickedRow, lastClickedRowNumber));
                    table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                }
            } else {
                table.setRowSelectionInterval(clickedRow, clickedRow);
                table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
                lastClickedRowNumber = clickedRow;
            }
    }

    /**
     * Handles popup triggers on the grid body and on its header; a point outside any row or column
     * does nothing.
     */
    private void tableShowPopupMenu(MouseEvent e, boolean header) {
        if (!e.isPopupTrigger()) return;

        int column = table.columnAtPoint(e.getPoint());
        int row = table.rowAtPoint(e.getPoint());

        if (column < 0 || row < 0) return;

        // Any edit in progress is committed first, so menu actions see the stored value.
        if (table.isEditing()) {
            table.editingStopped(new ChangeEvent(table));
        }

        // On the header only the selection changes here; the menu itself comes from the header
        // popup installer.
        if (header) {
            if (selectColumn) {
                table.setRowSelectionInterval(0, table.getRowCount() - 1);
                table.setColumnSelectionInterval(column, column);
            }
        } else {
            int[] selectedRows = table.getSelectedRows();
            int[] selectedColumns = table.getSelectedColumns();

            // A right click inside the current row and column selection keeps it, so copy or
            // export act on all selected cells; outside it, the clicked cell alone is selected.
            if (!isInSelection(selectedRows, row) || !isInSelection(selectedColumns, column)) {
                table.setRowSelectionInterval(row, row);
                table.setColumnSelectionInterval(column, column);
            }

            popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
        }
    }

    /**
     * Writes true into each selected cell through the view, so rows and columns are view indexes;
     * the repaint shows the new values.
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
     * Offers Select All for a boolean column with rows that has an unchecked cell. The scan
     * returns true at the first null or false value and only checks editability up to that row;
     * e.g. values true, false, then a read-only row give true.
     */
    private boolean isHeaderSelectAllVisible(int column) {
        if (table.getRowCount() == 0 || column < 0) return false;
        Class<?> columnClass = table.getColumnClass(column);
        if (columnClass != Boolean.class && columnClass != boolean.class) return false;

        for (int row = 0; row < table.getRowCount(); row++) {
            if (!table.isCellEditable(row, column)) return false;

            Boolean cellValue = (Boolean) table.getValueAt(row, column);
            if (cellValue == null || !cellValue) return true;
        }
        return false;
    }

    /**
     * Offers Unselect All when every cell is editable and none is false; null counts as checked
     * here, so an all-null column offers both items.
     */
    private boolean isHeaderUnselectAllVisible(int column) {
        if (table.getRowCount() == 0 || column < 0) return false;
        Class<?> columnClass = table.getColumnClass(column);
        if (columnClass != Boolean.class && columnClass != boolean.class) return false;

        for (int row = 0; row < table.getRowCount(); row++) {
            if (!table.isCellEditable(row, column)) return false;

            Boolean cellValue = (Boolean) table.getValueAt(row, column);
            if (cellValue != null && !cellValue) return false;
        }
        return true;
    }

    /**
     * Copying is left to TableCopyPasteSupport, which reads the selection from table.
     */
    private void doCopy() {
        TableCopyPasteSupport.copyToClipboard(table);
    }

    /**
     * Pastes at the first selected row and column, then selects the pasted block; e.g. row 4,
     * column 2 and a 3-row, 2-column area select rows 4 to 6 and columns 2 to 3. A null area
     * leaves the selection unchanged.
     */
    private void doPaste() {
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();
        if (selectedRow < 0 || selectedColumn < 0) return;

        Dimension area = TableCopyPasteSupport.pasteFromClipboard(table);
        // Fired on the caller's model so the wrappers, the view and setupWarningState see the new
        // data; a data-changed event can reset the selection, so the block is selected after it.
        originalModel.fireTableDataChanged();
        if (area != null) {
            table.setRowSelectionInterval(selectedRow, selectedRow + area.height - 1);
            table.setColumnSelectionInterval(selectedColumn, selectedColumn + area.width - 1);
        }

        // A further repaint is queued and waits 100 ms on the event thread before running.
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
     * Exports only when a cell is selected. The CSV rows come from copySelectedData on table when
     * the exporter asks for them, inside ActionUtil.safeExecute labelled with EXPORT.
     */
    private void doExport(final ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        int selectedColumn = table.getSelectedColumn();
        if (selectedRow < 0 || selectedColumn < 0) return;


        ActionUtil.safeExecute(e, application, EXPORT, new Runnable() {
            public void run() {
                ExportUtil.doCsvExport(e, application, new AbstractCsvExporter() {
                    @Override
                    protected Object[][] buildData() {
                        return TableCopyPasteSupport.copySelectedData(table, true);
                    }

                    // Name suggested for the output file.
                    public String getDefaultFileName() {
                        return "exported_data.csv";
                    }

                });
            }
        });
    }

    /**
     * All mouse listeners the number table came with are removed first, so clicks on row numbers
     * reach only the handlers added below.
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
                // Selection handling runs before the popup check; right-button presses skip the
                // first and are handled by the second.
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

    /**
     * Sets up the main table: a header filtering through filterableTableModel, cell-wise
     * multi-interval selection, double-click editing, header menus, renderers by column class and
     * copy and paste keys.
     */
    private void customizeTable() {
        // createFilterableTableModel returns the filterableTableModel built in setModel, so the
        // header filters through it rather than a new wrapper; auto-filter popups are turned off.
        AutoFilterTableHeader autoFilterTableHeader = new AutoFilterTableHeader(table) {
            protected IFilterableTableModel createFilterableTableModel(TableModel model) {
                return filterableTableModel;
            }
        };
        autoFilterTableHeader.setAutoFilterEnabled(false);
        autoFilterTableHeader.setShowFilterNameAsToolTip(true);

        table.setTableHeader(autoFilterTableHeader);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);
        table.setColumnSelectionAllowed(true);
        table.setCellSelectionEnabled(true);
        table.setRowSelectionAllowed(true);
        table.setShowSortOrderNumber(false);
        table.getTableHeader().setReorderingAllowed(true);

        // Editing needs a double click; single clicks go to tableMouseClicked, which toggles
        // booleans and opens enum combo boxes directly.
        table.setClickCountToStart(2);
        // JTable's terminateEditOnFocusLost property ends the edit when focus leaves the table.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Focus moves into the text field after the edit starts, so typing goes to the editor at
        // once.
        table.addCellEditorListener(new JideCellEditorAdapter() {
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
        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        // Header menu: a model-provided column chooser dialog when there is one, a trimmed item
        // list and, for tables with rows, copy, paste and boolean select items on top.
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer() {
            @Override
            protected TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
                // Same test as instanceof ColumnChooserDialogProvider on the model.
                if (ColumnChooserDialogProvider.class.isAssignableFrom(originalModel.getClass())) {
                    return ((ColumnChooserDialogProvider) originalModel).getColumnChooserDialog(owner, title, table);
                }
                return super.createTableColumnChooserDialog(owner, title, table);
            }

            @Override
            public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
                super.customizePopupMenu(header, popup, clickingColumn);
                List<Component> itemsToRemove = new ArrayList<Component>();

                //Hide JSeparators and set new menu text
                for (int i = 0; i < popup.getComponentCount(); i++) {
                    Component component = popup.getComponent(i);

                    // Items to drop are collected and removed after the loop, since removing
                    // during the index loop would skip the next component.
                    if (component instanceof JSeparator) itemsToRemove.add(component);
                    if ("TableColumnChooser.otherColumns".equals(component.getName())) itemsToRemove.add(component);
                    if ("TableColumnChooser.resetColumns".equals(component.getName())) itemsToRemove.add(component);
                    if (component instanceof JMenuItem) {
                        JMenuItem menuItem = (JMenuItem) component;

                        //Select Columns item
                        if ("TableColumnChooser.more".equals(component.getName())) menuItem.setText("Select Columns...");
                    }

                    //Hide column item: show the column name as the model presents it
                    if ("TableColumnChooser.hide".equals(component.getName())) {
                        JMenuItem menuItem = (JMenuItem) component;

                        if (originalModel instanceof ExpressionTableModel) {
                            String text = menuItem.getText();
                            // For an ExpressionTableModel, the
                            // quoted column name in the menu text is replaced by the model's own
                            // form of that name.
                            ExpressionTableModel model = (ExpressionTableModel) originalModel;
                            // The name is taken between the first and last double quote; the
                            // rebuilt text keeps everything up to the first quote, adds the new
                            // name and closes with a quote.
                            int index = model.getColumnIndexByName(text.substring(text.indexOf('\"') + 1,
                                    text.lastIndexOf('\"')));
                            String newNameColumn = model.getColumnNameWithout(index);
                            menuItem.setText(text.substring(0, text.indexOf('\"') + 1) + newNameColumn + '\"');
                        }
                    }
                }

                for (Component component : itemsToRemove) popup.remove(component);

                // Each insert at index 0 pushes earlier items down: copy, paste and a separator go
                // first, then Unselect All and Select All are each put on top, so with both the
                // order is Select All, Unselect All, Copy, Paste.
                if (table.getRowCount() > 0) {
                    //Add Copy & Paste actions to the Popup menu
                    popup.insert(copyAction, 0);
                    popup.insert(pasteAction, 1);
                    popup.insert(new JPopupMenu.Separator(), 2);

                    if(isHeaderUnselectAllVisible(clickingColumn))
                        popup.insert(unselectAllAction, 0); //first on the top
                    if(isHeaderSelectAllVisible(clickingColumn))
                        popup.insert(selectAllAction, 0); //first on the top
                }
            }
        };
        // No favourite columns, and column 0 is passed as the fixed column.
        selectColumnMenu.setFavoriteColumns(new int[0]);
        selectColumnMenu.setFixedColumns(new int[]{0});
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);

        // Adds column auto-resize items to the same header menu.
        installer.addTableHeaderPopupMenuCustomizer(new AutoResizePopupMenuCustomizer());

        // Popup handling is attached to both press and release because popup triggers differ by
        // platform; single clicks go to tableMouseClicked.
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

        // Renderers by declared column class: doubles get RENDERER_NUMBER_4 when the identifier
        // contains "P value of:" and RENDERER_NUMBER_2 otherwise; primitive boolean columns get
        // RENDERER_QC_FLAG.
        for (int i = 0; i < table.getColumnCount(); i++) {
            Class<?> columnClass = table.getColumnClass(i);
            TableColumn column = table.getColumnModel().getColumn(i);
            if (columnClass == double.class || columnClass == Double.class) {
                if(column.getIdentifier().toString().contains("P value of:")){
                    column.setCellRenderer(RENDERER_NUMBER_4);
                } else{
                    column.setCellRenderer(RENDERER_NUMBER_2);
                }
            }
            if (columnClass == boolean.class) {
                column.setCellRenderer(RENDERER_QC_FLAG);
            }
        }

        // Copy is bound to Ctrl+C, Meta+C (Command on macOS) and Ctrl+Insert, and paste to Ctrl+V,
        // Meta+V and Shift+Insert, all active while the table has focus.
        KeyStroke ctrlCKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false);
        table.registerKeyboardAction(copyAction, PASTE, ctrlCKeyStroke, WHEN_FOCUSED);

        KeyStroke commandCKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_MASK, false);
        table.registerKeyboardAction(copyAction, PASTE, commandCKeyStroke, WHEN_FOCUSED);

        KeyStroke ctrlInsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.CTRL_MASK, false);
        table.registerKeyboardAction(copyAction, PASTE, ctrlInsKeyStroke, WHEN_FOCUSED);


        KeyStroke ctrlVKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK, false);
        table.registerKeyboardAction(pasteAction, PASTE, ctrlVKeyStroke, WHEN_FOCUSED);

        KeyStroke commandVKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_MASK, false);
        table.registerKeyboardAction(pasteAction, PASTE, commandVKeyStroke, WHEN_FOCUSED);

        KeyStroke shiftInsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK, false);
        table.registerKeyboardAction(pasteAction, PASTE, shiftInsKeyStroke, WHEN_FOCUSED);

        // The arrow-key editor listener is added only when SystemInfo reports an OS other than
        // Windows.
        if (!SystemInfo.isWindowsOS()) table.addCellEditorListener(tableEditorListener);
    }

    /**
     * Single-click shortcut for editable cells, skipped when one click already starts editing. A
     * boolean cell flips, with null counted as false so it becomes true; an enum cell starts
     * editing and opens its list when the editor is a combo box.
     */
    private void tableMouseClicked(MouseEvent e) {
        if (e.getClickCount() != 1 || table.getClickCountToStart() == 1) return;

        final int column = table.columnAtPoint(e.getPoint());
        final int row = table.rowAtPoint(e.getPoint());
        if (column < 0 || row < 0) return;

        boolean cellEditable = table.isCellEditable(row, column);
        if (!cellEditable) return;

        final Class<?> columnClass = table.getColumnClass(column);
        if (columnClass == boolean.class || columnClass == Boolean.class) {
            Boolean value = (Boolean) table.getValueAt(row, column);
            if (value == null) value = false;
            table.setValueAt(!value, row, column);
            // Fired on the caller's model so the wrappers and setupWarningState see the toggled
            // value.
            originalModel.fireTableDataChanged();
        }

        if (Enum.class.isAssignableFrom(columnClass)) {
            // Only when no edit is running, so a further click does not restart the editor.
            if (!table.isEditing()) {
                table.editCellAt(row, column);
                Component editorComponent = table.getEditorComponent();
                editorComponent.requestFocus();
                if (editorComponent instanceof JComboBox) {
                    JComboBox comboBox = (JComboBox) editorComponent;
                    comboBox.showPopup();
                }
            }
        }
    }

    /**
     * The binary search needs an ascending array, which holds for getSelectedRows and
     * getSelectedColumns.
     */
    private static boolean isInSelection(int[] selection, int index) {
        return Arrays.binarySearch(selection, index) >= 0;
    }

    public boolean isSelectColumn() {
        return selectColumn;
    }

    public void setSelectColumn(boolean selectColumn) {
        this.selectColumn = selectColumn;
    }

    /**
     * Maps view rows to rows of the caller's model in two steps: through the table's model chain
     * down to filterableTableModel's rows, then through the filter to originalModel.
     */
    public int[] getActualSelectedRows() {
        int[] selectedRows = table.getSelectedRows();

        int[] rightSelectedRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        return TableModelWrapperUtils.getActualRowsAt(filterableTableModel, rightSelectedRows, false);
    }

    /**
     * Same two-step mapping for rows the caller supplies, which must be view row indexes of table.
     */
    public int[] getActualSelectedRows(int[] selectedRows) {

        int[] rightSelectedRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        return TableModelWrapperUtils.getActualRowsAt(filterableTableModel, rightSelectedRows, false);
    }
}
