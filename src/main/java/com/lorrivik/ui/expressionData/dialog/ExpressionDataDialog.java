/*
 * Shows arrays of expression measurements as a sortable, filterable matrix, and lets the user
 * export rows or start a search built from them. The constructor lays out a banner, a placeholder
 * panel and a status bar. When the window first opens, a single background thread runs
 * initializeTable. That method builds the table model from the subclass's getDataKind and getData,
 * then swaps the placeholder for the filter editor, the scale switcher, the table and the buttons
 * on the event thread. Subclasses supply the data, the title text and the data kind, plus a
 * tableDataChanged hook that refreshes the status-bar counts after loading and after filters
 * change; closing the window shuts the thread down.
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
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.ndesign.webservice.client.SearchTermType;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.PropertiesUtil;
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
     * Runs initializeTable off the event thread so the window can paint its placeholder first;
     * shutdownNow on close interrupts a task that is still running.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Application application;
    protected ExpressionTableModel tableModel;
    protected SortableTable table;
    protected ExperimentData experiment;

    private JPanel contentPanel;
    private FilterableTableModel filterableDataModel;
    private TableCustomFilterEditor filter;
    private LabelStatusBarItem statusBarActionLabel;
    private LabelStatusBarItem statusBarRowsLabel;
    private LabelStatusBarItem statusBarColumnsLabel;
    protected JComboBox transformType;

	/**
	 * Stays null until initializeTable derives it from the experiment, unless
	 * setExperimentDataContainer supplied one earlier; a value supplied beforehand is kept.
	 */
	private ExperimentDataContainer experimentDataContainer = null;

	/**
	 * Chooses, in getColumnIndexForSearchTerm, whether the search may use the "NS Probe ID"
	 * column. Only the first codeset is consulted. Without an experiment, initializeTable
	 * overwrites it from the table model.
	 */
	private boolean rlfLoadedCodeSet;

    public ExpressionDataDialog(Application application) {
        this.application = application;
        // May be null when no experiment is selected; later code branches on that to pick its data
        // sources.
        this.experiment = application.getSelection().getExperimentData().orElse(null);
        // Subclass overrides such as getTitleCustomText run here before the subclass's own fields
        // are assigned, so they must not depend on those fields.
        setTitle(application.getName() + " - " + getTitleCustomText());
        setIconImage(application.getFrame().getIconImage());

        Container contentPane = getContentPane();
        JideBoxLayout layout = new JideBoxLayout(contentPane, JideBoxLayout.Y_AXIS);
        contentPane.setLayout(layout);

        // The banner and status bar keep a fixed height, while the content panel takes whatever
        // height is left.
        contentPane.add(createBannerPanel(), JideBoxLayout.FIX);
        contentPane.add(createContentPanel(), JideBoxLayout.VARY);
        contentPane.add(createStatusBar(), JideBoxLayout.FIX);

        if (experiment != null) {
            List<Codeset> codeset = experiment.getCodesets();
            // An empty codeset list leaves the flag false.
            rlfLoadedCodeSet = !codeset.isEmpty() && codeset.get(0).isRlfLoaded();
        } else {
            // With no experiment, the first codeset selected in the codeset list decides instead;
            // a null or empty selection leaves the flag at its default, false.
            List<Codeset> codesets = application.getSelection().getCodesetListSelection().getSelected();
            if (codesets != null && !codesets.isEmpty()) {
                rlfLoadedCodeSet = codesets.get(0).isRlfLoaded();
            }
        }

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                executorService.shutdownNow();
            }

            @Override
            public void windowOpened(WindowEvent e) {
                // The table is built once, on the first opening of the window, and the failure
                // label names the step.
                executorService.execute(() -> ActionUtil.safeExecute(
                        ExpressionDataDialog.this,
                        "Initializing Data Table",
                        ExpressionDataDialog.this::initializeTable));
            }
        });

        // The same size serves as both the starting size and the minimum, so the frame cannot
        // shrink below it.
        Dimension size = DialogUtil.getLargeDialogSize();
        setSize(size);
        setMinimumSize(size);
        setLocationRelativeTo(application.getFrame());
    }

    protected JPanel createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel(
                getTitleCustomText(),
                "Counts are presented here in a matrix to allow for visual checking of data, "
                        + "filtering of probes of interest, and/or quick export.",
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

    public JComponent createContentPanel() {
        // Kept in a field so initializeTable can remove the placeholder label and fill in the real
        // components.
        contentPanel = new JPanel(new BorderLayout(6, 6));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        JLabel label = new JLabel("Initializing data table. Please wait...");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        contentPanel.add(label, BorderLayout.CENTER);

        return contentPanel;
    }


    /**
     * Runs on the executor thread. It builds the model and the table components off the event
     * thread, then assembles the visible panel inside invokeAndWait. A model with no data rows
     * closes the window with a warning instead.
     */
    protected void initializeTable() {
        ExpressionDataKind dataKind = getDataKind();
        Entity selected = application.getSelection().getExperimentTreeSelection().getSelected();
		// A derived container requires both a tree selection and an experiment; if either is
		// missing, the model is created with null.
		if(experimentDataContainer == null){
			experimentDataContainer = (selected == null || experiment == null ? null : experiment.getExperimentDataContainer());
		}
		// Without an experiment, no blank-lane columns are passed to the model.
		List<Long> blankLaneColumnIDs = experiment == null ? new LinkedList<>() : ExperimentUtil
            .getBlankLaneColumnIDs(experiment.getExperiment());
        tableModel =
                new ExpressionTableModelFactory().createModel(dataKind,
                                                              experimentDataContainer, getData(),
                                                              blankLaneColumnIDs);

		// Returns before any component is built, so the window is disposed while it still shows
		// the placeholder.
		if (tableModel.getDataRowCount() == 0) {
            DialogUtil.showWarning(this, "Nothing to show", "There is nothing to show. All Probes were filtered.");
            dispose();
            return;
        }

        // The wrapper adds a row-number column. The field keeps the inner SortableTable for
        // selection and row mapping, while the filters work on the wrapper's filterable model.
        WithRowNumberTable table = new WithRowNumberTable(application, tableModel);
        this.table = table.getTable();

        filterableDataModel = table.getFilterableTableModel();
        filter = new TableFilter(application, tableModel, filterableDataModel);

        JPanel scrollPane = new JPanel(new BorderLayout());

        scrollPane.add(filter, BorderLayout.CENTER);

        TitledBorder titledBorder = new TitledBorder(" Filter Expression Data ");
        titledBorder.setTitleJustification(TitledBorder.LEFT);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));

        filter.setApplyFilterActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyRawDataFilters();
            }
        });
        filter.setClearFilterActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearRawDataFilters();
            }
        });

        // Clears the placeholder label before the real components are added; the shown panel is
        // changed on the event thread.
        try {
            // Blocks this worker until the panel is assembled; anything thrown inside comes back
            // wrapped in InvocationTargetException.
            SwingUtilities.invokeAndWait(() -> {
                contentPanel.removeAll();
                JPanel top = new JPanel();
                top.setLayout(new JideBoxLayout(top, JideBoxLayout.Y_AXIS, 10));
                top.add(scrollPane, JideBoxLayout.VARY);

                // Called before the table is added, so the view options appear under the filter
                // editor in the top panel.
                addScaleSwitcher(top);

                contentPanel.add(top, BorderLayout.NORTH);
                contentPanel.add(table, BorderLayout.CENTER);
                contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
                contentPanel.revalidate();
                if (experiment == null) {
                    // Without an experiment, the model built by the factory must be a
                    // Raw2LaneSamplesTableModel, and its codeset state replaces the value from the
                    // constructor.
                    rlfLoadedCodeSet = ((Raw2LaneSamplesTableModel) tableModel).isRlfLoadedCodeSet();
                }
                // Shows every row first, so the counts set by tableDataChanged describe the full
                // table.
                tableModel.showAll();
                tableDataChanged();
            });
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which is cleared when shutdownNow on close interrupts
            // the wait.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // Rethrows the task's own unchecked exception or error unchanged, and wraps only
            // checked causes, so callers see the original failure type.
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

    /**
     * The combo lists the model's scale types and preselects the current one. A change stores the
     * new type on the model and fires a full data change so every cell is redrawn in the new
     * scale.
     */
    protected void addScaleSwitcher(JPanel top) {
        transformType = new JComboBox<ScaleDataType>(tableModel.getScaleTypes());
        transformType.setSelectedItem(tableModel.getScaleType());
        transformType.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tableModel.setScaleType((ScaleDataType) transformType.getSelectedItem());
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
     * Needs tableModel and table to be set, because the search-button check reads both;
     * initializeTable calls it only after building them. Export is the root pane's default button.
     */
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton cancelButton = new JButton();
        cancelButton.setName("Close");
        JButton exportButton = new JButton();
        exportButton.setName("Export");

        // The search button is added only when a search column exists, for example when the data
        // contains mRNA analytes.
        if (getColumnIndexForSearchTerm().columnIndex != -1) {
            JButton nDesignSearchButton = new JButton();
            nDesignSearchButton.setName("nDesign Search");
            buttonPanel.addButton(nDesignSearchButton, ButtonPanel.CANCEL_BUTTON);
            nDesignSearchButton.setAction(new AbstractAction("nDesign Search") {
                public void actionPerformed(ActionEvent e) {
                    ActionUtil.safeExecute(e, application, "nDesign Search", ExpressionDataDialog.this::doNDesignSearch);
                }
            });

            // Even when the button is present, it stays disabled if the "NDesign.Search" action is
            // turned off in properties.
            nDesignSearchButton.setEnabled(!PropertiesUtil.isActionDisabled("NDesign.Search"));
        }

        buttonPanel.addButton(exportButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        cancelButton.setAction(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                // Disposing fires windowClosed, which shuts down the executor.
                setVisible(false);
                dispose();
            }
        });

        exportButton.setAction(new AbstractAction("Export") {
            public void actionPerformed(ActionEvent e) {
                ActionUtil.safeExecute(e, application, "Export", ExpressionDataDialog.this::doExport);
            }
        });
        exportButton.setEnabled(!PropertiesUtil.isActionDisabled("Export.Expression.Data"));

        getRootPane().setDefaultButton(exportButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        return buttonPanel;
    }

    /**
     * All three labels start with the text "Line" until they are set; the action label stretches,
     * and the row and column labels prefer 100 pixels each.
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
     * Removes every filter but still marks filters as applied and saves the editor's now-empty
     * items, then refreshes the subclass counts.
     */
    private void clearRawDataFilters() {
        filterableDataModel.clearFilters();
        filter.saveFilterItems();
        filterableDataModel.setFiltersApplied(true);
        setStatusMessage("Data filters cleared");
        tableDataChanged();
    }

    /**
     * Rebuilds the filters from scratch each time, so pressing apply twice does not stack
     * duplicates. Empty editor slots are skipped; for example, three items where one has no filter
     * add two. AND or OR combining follows the editor.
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


	public void setExperimentDataContainer(final ExperimentDataContainer experimentDataContainer) {
		this.experimentDataContainer = experimentDataContainer;
	}

    private void setStatusMessage(String message) {
        statusBarActionLabel.setText(message);
    }

    protected void setRowCountLabel(String message) {
        statusBarRowsLabel.setText(message);
    }

    protected void setColumnCountLabel(String message) {
        statusBarColumnsLabel.setText(message);
    }

    protected int getVisibleRowCount() {
        return table.getRowCount();
    }

    /**
     * Reads the current experiment again before exporting. With no selection, every visible row is
     * exported, in view order, mapped to model rows. With a selection, the selected view rows are
     * mapped through the filterable model when filters exist, otherwise through the table's model.
     * The tuple index passed to the wizard is always 0.
     */
    private boolean doExport() {
        experiment = application.getSelection().getExperimentData().orElse(null);

        int[] selectedRows = table.getSelectedRows();
        Object[] data = getData();
        int[] actualRows;
        int tupleDataIndex = 0;
        // A null or empty selection means the whole visible table is exported, and the method
        // returns from this branch.
        if (selectedRows == null || (selectedRows != null) && selectedRows.length == 0) {
            selectedRows = new int[table.getRowCount()];
            for (int i = 0; i < table.getRowCount(); i++) {
                selectedRows[i] = table.getActualRowAt(i);
            }
            ExportWizard wizard = ExportWizardFactory.createWizard(this, application,
                    getDataKind(),
                    data, selectedRows,
                    tableModel.getScaleType(),
                    tupleDataIndex);
            return wizard.execute();
        }

        if (filterableDataModel.getFilterItems().size() > 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = table.getActualRowAt(selectedRows[i]);
            }
            actualRows = TableModelWrapperUtils.getActualRowsAt(filterableDataModel, selectedRows, false);
        } else {
            actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        }

        ExportWizard wizard = ExportWizardFactory.createWizard(this, application,
                getDataKind(),
                data, actualRows,
                tableModel.getScaleType(),
                tupleDataIndex);
        return wizard.execute();
    }

    private boolean doNDesignSearch() {
        NDesignSearchItem nDesignSearchItem = prepareData();
        NDesignSearchWizard wizard =
                new NDesignSearchWizard(this, nDesignSearchItem.searchTerms,
                                        nDesignSearchItem.searchTermType, getAnalyteTypes());
        return wizard.execute();
    }

	public List<AnalyteType> getAnalyteTypes() {
		return tableModel.getAnalyteTypes();
	}

    /**
     * Pairs the collected search terms with the kind of term they are, for the search wizard.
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
     * A columnIndex of -1, with a null type, means no column is usable for searching.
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
     * Throws if no search column exists. Rows come from the selection, or from every visible row
     * when nothing is selected, and each is mapped to its model row. Only rows whose "Class Name"
     * starts with Endogenous, Invariant or Housekeeping are kept. A merged experiment further
     * limits them to mRNA. Terms go into a set, so three rows sharing one gene yield a single
     * term.
     */
    private NDesignSearchItem prepareData() {
        Set<String> terms = new HashSet<>();
        NDesignSearchTermColumnItem columnItem = getColumnIndexForSearchTerm();

        if (columnItem.columnIndex == -1) {
            throw new RuntimeException("Can't collect appropriate search terms");
        }

        // The class-name check requires a "Class Name" column holding String values.
        int classNameColumnIndex = tableModel.getColumnIndexByName("Class Name");
        int[] selectedRows = table.getSelectedRows();
        List<Integer> selectedRowsList = new ArrayList<>();

		if (selectedRows != null && selectedRows.length != 0) {
			for (int selectedRow : selectedRows) {
				selectedRow = table.getActualRowAt(selectedRow);
				String className = (String) tableModel.getValueAt(selectedRow, classNameColumnIndex);
				if (className.startsWith("Endogenous")
						|| className.startsWith("Invariant")
						|| className.startsWith("Housekeeping")) {
					selectedRowsList.add(selectedRow);
				}

			}
        } else {
            for (int i = 0; i < table.getRowCount(); i++) {
                int selectedRow = table.getActualRowAt(i);
                String className = (String) tableModel.getValueAt(selectedRow, classNameColumnIndex);
                if (className.startsWith("Endogenous")
                        || className.startsWith("Invariant")
                        || className.startsWith("Housekeeping")) {
                    selectedRowsList.add(selectedRow);
                }
            }
        }
        // The analyte filter is skipped when no rows survived the class-name check.
        if (experiment != null && ExperimentUtil.isMerged(experiment.getExperiment()) && !selectedRowsList.isEmpty()) {
            selectedRowsList = tableModel.filterRowsByAnalyteType(selectedRowsList, AnalyteType.mRNA);
		}

        for (Integer row : selectedRowsList) {
            terms.add((String) tableModel.getValueAt(row, columnItem.columnIndex));
        }
        return new NDesignSearchItem(terms, columnItem.searchTermType);
    }

    /**
     * Returns -1 when no mRNA analyte is present. For an RLF-loaded codeset, it returns -1 if the
     * "NS Probe ID" column is missing, otherwise that column with the NSID term type. Every other
     * case uses the probe-name column with the gene-symbol term type.
     */
    private NDesignSearchTermColumnItem getColumnIndexForSearchTerm() {
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), new AnalyteType[]{AnalyteType.mRNA})) {
            if (isRlfLoadedCodeSet()) {
                int columnIndex = tableModel.getColumnIndexByName("NS Probe ID");
                if (columnIndex == -1) {
                    return new NDesignSearchTermColumnItem(-1, null);
                }
                // Search by NS probe ID only when at least one row has one, otherwise by gene symbol
                for (int i = 0; i < table.getRowCount(); i++) {
                    if (!((String) tableModel.getValueAt(i, columnIndex)).isEmpty()) {
                        return new NDesignSearchTermColumnItem(
                                tableModel.getColumnIndexByName("NS Probe ID"),
                                SearchTermType.GENE_SEARCH_NSID);
                    }
                }
                return new NDesignSearchTermColumnItem(tableModel.getProbeNameColumnIndex(),
                        SearchTermType.GENE_SEARCH_GENE_SYMBOL);
            } else {
                return new NDesignSearchTermColumnItem(
                        tableModel.getProbeNameColumnIndex(),
                        SearchTermType.GENE_SEARCH_GENE_SYMBOL);
            }
        } else {
            return new NDesignSearchTermColumnItem(-1, null);
        }
    }

    private boolean isRlfLoadedCodeSet() {
        return rlfLoadedCodeSet;
    }
}
