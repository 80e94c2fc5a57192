/*
 * Shows an experiment's expression data in its own frame, as a sortable and filterable table with
 * a scale chooser, export and nDesign search. Subclasses supply the data, its kind, the title text
 * and a tableDataChanged hook. The constructor builds only a banner, a waiting label and a status
 * bar. When the window opens, a single-thread executor runs initializeTable, which builds the
 * model, table and filter off the event thread and then swaps them in on the event thread. Filter
 * buttons, export and search all read the shared table, filterable model and experiment fields,
 * and map view rows to model rows before using them.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableCustomFilterEditor;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.status.TimeStatusBarItem;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.ndesign.webservice.client.SearchTermType;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.export.ExportWizard;
import com.lorrivik.ui.export.ExportWizardFactory;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModelFactory;
import com.lorrivik.ui.expressionData.tableModel.Raw2LaneSamplesTableModel;
import com.lorrivik.ui.nDesignSearch.NDesignSearchWizard;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public abstract class ExpressionDataDialog extends JFrame implements Texts, UIConstants {
    /**
     * A single worker thread, so table initialization runs off the event thread and never twice at
     * once; windowClosed stops it with shutdownNow.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Application application;
    /**
     * Null until initializeTable has run; getCodesetType, the scale switcher and the search
     * helpers all read it, so they need the table built first.
     */
    protected ExpressionTableModel tableModel;

    protected SortableTable table;

    protected ExperimentData experiment;

    private JPanel contentPanel;

    private FilterableTableModel filterableDataModel;
    private TableCustomFilterEditor filter;

    private LabelStatusBarItem statusBarActionLabel;
    private LabelStatusBarItem statusBarRowsLabel;
    private LabelStatusBarItem statusBarColumnsLabel;

    /**
     * A container given through setExperimentDataContainer before the window opens is kept;
     * initializeTable only looks one up while this is still null.
     */
    private ExperimentDataContainer experimentDataContainer = null;

    /**
     * Decides, for GX data, whether nDesign search may use the Probe Name column; set from the
     * first codeset here, or from the model when there is no experiment.
     */
    private boolean rlfLoadedCodeSet;

    protected JComboBox transformType;

    /**
     * The selected experiment may be null, which the blank-lane list, the RLF flag lookup and the
     * search-column rules below all allow for.
     */
    public ExpressionDataDialog(Application application) {
        this.application = application;
        this.experiment = (ExperimentData) application.getSelection().getExperiment();

        setTitle(application.getName() + " - " + getTitleCustomText());
        setIconImage(application.getFrame().getIconImage());

        Container contentPane = getContentPane();
        // FIX keeps the banner and status bar at their preferred height, while VARY gives the
        // content panel all remaining space.
        contentPane.setLayout(new JideBoxLayout(contentPane, JideBoxLayout.Y_AXIS));
        contentPane.add(createBannerPanel(), JideBoxLayout.FIX);
        contentPane.add(createContentPanel(), JideBoxLayout.VARY);
        contentPane.add(createStatusBar(), JideBoxLayout.FIX);

        if (experiment != null) {
            List<Codeset> codeset = experiment.getCodeset();
            // Only the first codeset is consulted; an empty list leaves the flag false.
            rlfLoadedCodeSet = !codeset.isEmpty() && codeset.get(0).isRlfLoaded();
        }

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosed(WindowEvent e) {
                // shutdownNow interrupts an initialization still in progress; if that thread is
                // waiting in invokeAndWait it gets an InterruptedException, which initializeTable
                // handles.
                executorService.shutdownNow();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                // Loading starts only once the window is showing, so the waiting label is visible
                // while the model is built on the worker thread.
                executorService.execute(new Runnable() {

                    @Override
                    public void run() {
                        ActionUtil.safeExecute(ExpressionDataDialog.this, "Initializing Data Table", new Runnable() {

                            @Override
                            public void run() {
                                initializeTable();
                            }
                        });
                    }
                });
            }
        });

        // Using the same size as the minimum stops the user shrinking the frame below its opening
        // size.
        Dimension size = DialogUtil.getLargeDialogSize();
        setSize(size);
        setMinimumSize(size);

        setLocationRelativeTo(application.getFrame());
    }

    private JPanel createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel(getTitleCustomText(), "Counts are presented here in a matrix to allow for visual checking of data, filtering of probes of interest, and/or quick export.",
            AppIconTheme.loadIcon(Icons.DIALOG_VIEW_EXPRESSION_DATA_BANNER_ICON));
        AbstractDialog.setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    public Application getApplication() {
        return application;
    }

    public abstract ExpressionDataKind getDataKind();

    protected abstract Object[] getData();

    protected abstract void tableDataChanged();

    protected abstract String getTitleCustomText();

    /**
     * The panel is kept in a field because initializeTable later empties it and refills it with
     * the filter, table and buttons.
     */
    public JComponent createContentPanel() {
        contentPanel = new JPanel(new BorderLayout(6, 6));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JLabel label = new JLabel("Initializing data table. Please wait...");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        contentPanel.add(label, BorderLayout.CENTER);
        return contentPanel;
    }

    /**
     * Called on the executor thread. The model, table and filter are created here, off the event
     * thread; only the swap into contentPanel goes through invokeAndWait, which blocks until the
     * event thread has finished it.
     */
    protected void initializeTable() {
        ExpressionDataKind dataKind = getDataKind();
        Entity selected = application.getSelection().getExperimentTreeSelection()
            .getSelected();

        if (experimentDataContainer == null) {
            // A container is fetched from the experiment only when both a tree selection and an
            // experiment exist; otherwise the factory gets null.
            experimentDataContainer = (selected == null || experiment == null) ? null : experiment.getExperimentDataContainer();
        }

        // With no experiment there are no blank lanes to report, so an empty list is passed.
        List<Long> blankLaneColumnIDs = experiment == null ? new LinkedList<Long>() : ExperimentUtil.getBlankLaneColumnIDs(experiment.getExperiment());
        tableModel = new ExpressionTableModelFactory().createModel(dataKind,
            experimentDataContainer, getData(), blankLaneColumnIDs);

        final WithRowNumberTable withRowNumberTable = new WithRowNumberTable(application, tableModel);
        table = withRowNumberTable.getTable();
        // The filterable model sits between the table and tableModel; filtering and export's row
        // mapping both go through it.
        filterableDataModel = withRowNumberTable.getFilterableTableModel();

        filter = new TableFilter(application, tableModel, filterableDataModel);
        final JPanel scrollPane = new JPanel(new BorderLayout());
        scrollPane.add(filter, BorderLayout.CENTER);
        TitledBorder titledBorder = new TitledBorder(" Filter Expression Data ");
        titledBorder.setTitleJustification(TitledBorder.LEFT);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));

        // The filter editor's buttons route back into this frame, which rebuilds the filter set
        // and updates the status line.
        filter.setApplyFilterActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                applyRawDataFilters();
            }
        });

        filter.setClearFilterActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clearRawDataFilters();
            }
        });

        // Drops the placeholder label before adding the real components; the shown panel is
        // changed on the event thread.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {

                @Override
                public void run() {
                    contentPanel.removeAll();
                    JPanel top = new JPanel();
                    top.setLayout(new JideBoxLayout(top, JideBoxLayout.Y_AXIS, 10));
                    top.add(scrollPane, JideBoxLayout.VARY);
                    addScaleSwitcher(top);
                    contentPanel.add(top, BorderLayout.NORTH);

                    contentPanel.add(withRowNumberTable, BorderLayout.CENTER);
                    contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
                    contentPanel.revalidate();

                    if (experiment == null) {
                        // Without an experiment the flag is read from the model, and the cast
                        // needs the factory to have returned a Raw2LaneSamplesTableModel.
                        rlfLoadedCodeSet = ((Raw2LaneSamplesTableModel) tableModel).isRlfLoadedCodeSet();
                    }
                    tableModel.showAll();

                    // Runs after showAll, so the subclass hook sees the fully shown table.
                    tableDataChanged();
                }
            });
        } catch (InterruptedException e) {
            // Restores the interrupt flag, set for instance by shutdownNow when the window closes,
            // so the worker thread can still see it.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // Rethrows what the event-thread code threw: unchecked exceptions and errors
            // unchanged, checked ones wrapped, so they propagate to the enclosing safeExecute
            // call.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    protected void addScaleSwitcher(JPanel top) {
        transformType = new JComboBox(tableModel.getScaleTypes());
        // Set before the listener is attached, so preselecting the model's current scale fires no
        // change.
        transformType.setSelectedItem(tableModel.getScaleType());
        transformType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stores the chosen scale on the model, then fires a full data change so every
                // cell is redrawn in that scale.
                tableModel.setScaleType((ScaleDataType)transformType.getSelectedItem());
                tableModel.fireTableDataChanged();
            }
        });

        TitledBorder ratioTitledBorder = new TitledBorder(" View Options ");
        ratioTitledBorder.setTitleJustification(TitledBorder.LEFT);
        JPanel ratioTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        ratioTypePanel.setBorder(ratioTitledBorder);
        ratioTypePanel.setBorder(BorderFactory.createCompoundBorder(ratioTitledBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        ratioTypePanel.add(new JLabel("Show data as"));
        ratioTypePanel.add(transformType);
        top.add(ratioTypePanel, JideBoxLayout.FIX);
    }

    /**
     * Built from inside initializeTable's event-thread block, because the search-column check
     * reads tableModel and table, which exist only by then.
     */
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        final JButton cancelButton = new JButton();
        cancelButton.setName("Close");

        final JButton exportButton = new JButton();
        exportButton.setName("Export");

        // The nDesign Search button appears only when a column for search terms was found; -1
        // means the data offers none.
        if (getColumnIndexForSearchTerm().columnIndex != -1) {
            final JButton nDesignSearchButton = new JButton();
            nDesignSearchButton.setName("nDesign Search");
            // The search button shares the cancel side of the panel with Close.
            buttonPanel.addButton(nDesignSearchButton, ButtonPanel.CANCEL_BUTTON);
            nDesignSearchButton.setAction(new AbstractAction("nDesign Search") {
                public void actionPerformed(final ActionEvent e) {
                    ActionUtil.safeExecute(e, application, "nDesign Search", new Runnable() {
                        public void run() {
                            doNDesignSearch();
                        }
                    });
                }
            });
        }

        buttonPanel.addButton(exportButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        cancelButton.setAction(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                // dispose fires windowClosed, which stops the worker thread.
                setVisible(false);
                dispose();
            }
        });

        exportButton.setAction(new AbstractAction("Export") {
            public void actionPerformed(final ActionEvent e) {
                ActionUtil.safeExecute(e, application, "Export", new Runnable() {
                    public void run() {
                        doExport();
                    }
                });
            }
        });

        // Pressing Enter in the frame triggers Export.
        getRootPane().setDefaultButton(exportButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));

        return buttonPanel;
    }

    /**
     * All three labels start with the text "Line". The filter methods set the action label, and
     * subclasses set the row and column labels through the protected setters.
     */
    private StatusBar createStatusBar() {
        statusBarActionLabel = new LabelStatusBarItem("Line");
        statusBarActionLabel.setAlignment(SwingConstants.LEFT);

        statusBarRowsLabel = new LabelStatusBarItem("Line");
        statusBarRowsLabel.setPreferredWidth(100);

        statusBarColumnsLabel = new LabelStatusBarItem("Line");
        statusBarColumnsLabel.setPreferredWidth(100);

        StatusBar statusBar = new StatusBar();
        statusBar.add(statusBarActionLabel, JideBoxLayout.VARY);
        statusBar.add(statusBarRowsLabel, JideBoxLayout.FLEXIBLE);
        statusBar.add(statusBarColumnsLabel, JideBoxLayout.FLEXIBLE);
        statusBar.add(new TimeStatusBarItem(), JideBoxLayout.FLEXIBLE);

        return statusBar;
    }

    /**
     * Removing every filter and then marking filters applied makes the filterable model show all
     * rows; tableDataChanged then lets the subclass react.
     */
    private void clearRawDataFilters() {
        filterableDataModel.clearFilters();
        filter.saveFilterItems();
        filterableDataModel.setFiltersApplied(true);
        setStatusMessage("Data filters cleared");
        tableDataChanged();
    }

    /**
     * Rebuilds the filter set from scratch on each apply: old filters are dropped, the editor's
     * AND/OR mode is copied, and only items that have a filter are added. For example, three
     * editor items of which one has no filter give two active filters.
     */
    private void applyRawDataFilters() {
        filterableDataModel.clearFilters();
        filter.saveFilterItems();
        IFilterableTableModel.FilterItem[] items = filter.getFilterItems();
        filterableDataModel.setAndMode(filter.isAnd());
        for (IFilterableTableModel.FilterItem item : items) {
            if (item != null && item.getFilter() != null) {
                filterableDataModel.addFilter(item);
            }
        }
        filterableDataModel.setFiltersApplied(true);
        setStatusMessage("Data filters applied");
        tableDataChanged();
    }

    public void setExperimentDataContainer(ExperimentDataContainer experimentDataContainer) {
        this.experimentDataContainer = experimentDataContainer;
    }

    private void setStatusMessage(String text) {
        statusBarActionLabel.setText(text);
    }

    protected void setRowCountLabel(String text) {
        statusBarRowsLabel.setText(text);
    }

    protected void setColumnCountLabel(String text) {
        statusBarColumnsLabel.setText(text);
    }

    /**
     * Counts the rows the table shows after filtering, not the model's full row count.
     */
    protected int getVisibleRowCount() {
        return table.getRowCount();
    }

    /**
     * Maps the rows the user sees back to model rows before handing them to the wizard; with no
     * selection, every shown row is exported. The shared experiment field is first reloaded from
     * the current selection, and later search-column checks also read it.
     */
    private boolean doExport() {
        experiment = (ExperimentData) application.getSelection().getExperiment();

        int[] selectedRows = table.getSelectedRows();
        if (selectedRows != null && selectedRows.length != 0) {
            int tupleDataIndex = 0;
            int[] actualRows;
            // With filters active, each selected view row is first mapped by the table's
            // getActualRowAt and then through the filterable model; without filters, the table's
            // model does the mapping.
            if (filterableDataModel.getFilterItems().size() > 0) {
                for (int i = 0; i < selectedRows.length; i++) {
                    selectedRows[i] = table.getActualRowAt(selectedRows[i]);
                }
                actualRows = TableModelWrapperUtils.getActualRowsAt(filterableDataModel, selectedRows, false);
            } else {
                actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
            }
            ExportWizard wizard = ExportWizardFactory
                .createWizard(this, application, getDataKind(), getData(),
                    actualRows, tableModel.getScaleType(), 0);
            return wizard.execute();
        } else {
            // With no selection, every shown row is mapped with getActualRowAt in view order; with
            // 120 rows shown, the wizard receives 120 indexes.
            selectedRows = new int[table.getRowCount()];
            for (int i = 0; i < table.getRowCount(); ++i) {
                selectedRows[i] = table.getActualRowAt(i);
            }
            int tupleDataIndex = 0;
            ExportWizard wizard = ExportWizardFactory
                .createWizard(this, application, getDataKind(), getData(),
                    selectedRows, tableModel.getScaleType(), 0);
            return wizard.execute();
        }
    }

    private boolean doNDesignSearch() {
        // Terms are collected first, so prepareData's exception for a missing search column stops
        // the search before any wizard opens.
        NDesignSearchItem nDesignSearchItem = prepareData();
        NDesignSearchWizard wizard = new NDesignSearchWizard(this, nDesignSearchItem.searchTerms, nDesignSearchItem.searchTermType, getCodesetType());
        return wizard.execute();
    }

    /**
     * Delegates to the model, so it needs initializeTable to have run.
     */
    public CodesetType getCodesetType() {
        return tableModel.getCodesetType();
    }

    /**
     * Search terms, deduplicated in a set, together with how the wizard should read them.
     */
    private static class NDesignSearchItem {
        private final Set<String> searchTerms;
        private final SearchTermType searchTermType;

        private NDesignSearchItem(Set<String> searchTerms, SearchTermType searchTermType) {
            this.searchTerms = searchTerms;
            this.searchTermType = searchTermType;
        }
    }

    /**
     * A columnIndex of -1 with a null type means no column can be used for nDesign search.
     */
    private static class NDesignSearchTermColumnItem {
        private final int columnIndex;
        private final SearchTermType searchTermType;

        private NDesignSearchTermColumnItem(int columnIndex, SearchTermType searchTermType) {
            this.columnIndex = columnIndex;
            this.searchTermType = searchTermType;
        }
    }

    /**
     * Takes the selected rows, or every shown row if none are selected, converts each to a model
     * row, and keeps those whose Class Name starts with Endogenous, Invariant or Housekeeping.
     * Merged experiments then keep only GX codeset rows, and each kept row contributes its
     * search-column value. Example: selecting Endogenous, Positive and Housekeeping rows that
     * share one gene symbol keeps two rows and yields a single term.
     */
    private NDesignSearchItem prepareData() {
        Set<String> terms = new HashSet<String>();
        NDesignSearchTermColumnItem columnItem = getColumnIndexForSearchTerm();
        if (columnItem.columnIndex == -1) {
            throw new RuntimeException("Can't collect appropriate search terms");
        }

        int classNameColumnIndex = tableModel.getColumnIndexByName("Class Name");

        int[] selectedRows = table.getSelectedRows();
        List<Integer> selectedRowsList = new ArrayList<Integer>();
        if (selectedRows != null && selectedRows.length != 0) {
            for (int selectedRow : selectedRows) {
                selectedRow = table.getActualRowAt(selectedRow);
                String className = (String) tableModel.getValueAt(selectedRow, classNameColumnIndex);
                if (className.startsWith("Endogenous") || className.startsWith("Invariant") || className.startsWith("Housekeeping")) {
                    selectedRowsList.add(selectedRow);
                }
            }
        } else {
            for (int i = 0; i < table.getRowCount(); ++i) {
                int selectedRow = table.getActualRowAt(i);
                String className = (String) tableModel.getValueAt(selectedRow, classNameColumnIndex);
                if (className.startsWith("Endogenous") || className.startsWith("Invariant") || className.startsWith("Housekeeping")) {
                    selectedRowsList.add(selectedRow);
                }
            }
        }
        if (experiment != null && experiment.getExperiment().isMerged() && !selectedRowsList.isEmpty()) {
            selectedRowsList = tableModel.filterRowsByCodesetType(selectedRowsList, CodesetType.GX);
        }
        for (Integer row : selectedRowsList) {
            terms.add((String) tableModel.getValueAt(row, columnItem.columnIndex));
        }

        return new NDesignSearchItem(terms, columnItem.searchTermType);
    }

    /**
     * Returns -1 when the experiment lists codeset types and none is GX, or when the model's
     * codeset type is not GX. For GX data loaded from an RLF, Probe Name is used with NSID search
     * if any scanned row has a non-empty probe name. Otherwise, and for GX data not loaded from an
     * RLF, the gene-name column is used with gene-symbol search.
     */
    private NDesignSearchTermColumnItem getColumnIndexForSearchTerm() {
        if (experiment != null && (!experiment.getExperiment().getCodesetTypes().isEmpty() && !experiment.getExperiment().getCodesetTypes().contains(CodesetType.GX))) {
            return new NDesignSearchTermColumnItem(-1, null);
        } else {
            if (getCodesetType() == CodesetType.GX) {
                if (isRlfLoadedCodeSet()) {
                    int columnIndex = tableModel.getColumnIndexByName("Probe Name");
                    // Scans model rows from 0 up to the table's shown row count and stops at the
                    // first non-empty probe name.
                    for (int i = 0; i < table.getRowCount(); ++i) {
                        if (!((String) tableModel.getValueAt(i, columnIndex)).isEmpty()) {
                            return new NDesignSearchTermColumnItem(tableModel.getColumnIndexByName("Probe Name"), SearchTermType.GENE_SEARCH_NSID);
                        }
                    }
                    return new NDesignSearchTermColumnItem(tableModel.getGeneNameColumnIndex(), SearchTermType.GENE_SEARCH_GENE_SYMBOL);
                } else {
                    return new NDesignSearchTermColumnItem(tableModel.getGeneNameColumnIndex(), SearchTermType.GENE_SEARCH_GENE_SYMBOL);
                }
            }
        }

        return new NDesignSearchTermColumnItem(-1, null);
    }

    private boolean isRlfLoadedCodeSet() {
        return rlfLoadedCodeSet;
    }
}
