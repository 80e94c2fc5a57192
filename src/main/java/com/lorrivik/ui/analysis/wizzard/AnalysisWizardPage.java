/*
 * Base class for the analysis wizard pages. It holds the shared AnalysisWizardModel and turns the
 * wizard's page-opened and page-closing events into the pageOpened and pageClosed hooks that
 * subclasses override. It also supplies defaults for buttons, validation, visibility and next-page
 * information. Subclasses call two helpers on their own tables: customizeTable builds a sortable
 * table under one named header group, and customizeTableHeader later adds appended external
 * columns to that group. filterDataCube applies the exclusion options set in the model's
 * parameters and stores the surviving row and column IDs back in the model.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.Texts;
import com.lorrivik.services.analysis.NextPageInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;

import java.awt.Cursor;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.joda.primitives.list.impl.ArrayLongList;

public abstract class AnalysisWizardPage extends AbstractWizardPage implements PageListener, Texts, UIConstants {
    private final AnalysisWizardModel model;
    /**
     * Starts true; in this class it is only changed through setNewPage.
     */
    private boolean newPage = true;

    protected AnalysisWizardPage(AnalysisWizardModel model, String title, String description) {
        super(title, description, AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
        this.model = model;
        // Registering itself as listener is what routes this page's own open and close events to
        // pageEventFired.
        addPageListener(this);
    }

    @Override
    public void pageEventFired(PageEvent pageEvent) {
        final WizardDialog wizardDialog = model.getWizard().getDialog();

        // The wait cursor covers the whole hook call, and the finally block restores the default
        // cursor even if a hook throws.
        wizardDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Only PAGE_OPENED and PAGE_CLOSING reach a hook; any other page event only sets and
            // resets the cursor.
            if (pageEvent.getID() == PageEvent.PAGE_OPENED) {
                pageOpened(model);
            } else if (pageEvent.getID() == PageEvent.PAGE_CLOSING) {
                pageClosed(model);
            }
        } finally {
            wizardDialog.setCursor(Cursor.getDefaultCursor());
        }
    }

    protected void pageOpened(AnalysisWizardModel model) {
        // do nothing
    }

    protected void pageClosed(AnalysisWizardModel model) {
        // do nothing
    }

    protected boolean isPageValid(AnalysisWizardModel model) {
        return true;
    }

    public AnalysisWizardModel getModel() {
        return model;
    }

	@Override
	public void setupWizardButtons() {
        // Default state is Back and Next enabled and Finish disabled; pages that can end the
        // wizard override this.
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
    }

    public int getLeftPaneItems(){
        return 2;
    };
    
    public boolean isHidden() {
        return false;
    }

    public NextPageInfo getNextPageInfo() {
        return null;
    }

    /**
     * Needs at least two columns, because column index 1 is read, and a NestedTableHeader, because
     * the header is cast to one after nested headers are switched on.
     */
    protected void customizeTable(DualTable dualTable, SortableTable table, String columnGroupName) {
        table.setNestedTableHeader(true);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);
        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        selectColumnMenu.setFavoriteColumns(new int[] {});
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        table.setSortable(true);
        TableColumn geneNameColumn = table.getColumnModel().getColumn(1);
        // Caps the second column's width at 90 without ever widening it: a preferred width of 120
        // becomes 90, and one of 60 stays 60.
        geneNameColumn.setPreferredWidth(Math.min(90, geneNameColumn.getPreferredWidth()));
        DualTableRenderer renderer = new DualTableRenderer(dualTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(dualTable);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            // A renderer already set on a column is wrapped, so its own formatting is kept inside
            // the DualTableRenderer; columns without one share a single instance.
            TableCellRenderer columnRenderer = column.getCellRenderer();
            if (columnRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(dualTable, columnRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            column.setHeaderRenderer(headerRenderer);
        }
        // Every column goes into one group, so the nested header shows columnGroupName once above
        // all of them.
        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
        header.addColumnGroup(columnGroup);
        setupColumnsWidth(table);
    }
    
    private static void setupColumnsWidth(SortableTable table) {
        // With fewer than 5 columns they are stretched to fill the view; with 5 or more, auto
        // resize is off, so the columns keep their own widths instead of being squeezed to fit.
        if (table.getColumnCount() < 5) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            TableUtils.autoResizeAllColumns(table, true);
        } else {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            TableUtils.autoResizeAllColumns(table, true);
        }
    }

    public boolean isNewPage() {
        return newPage;
    }

    public void setNewPage(boolean newPage) {
        this.newPage = newPage;
    }

    protected void filterDataCube() {
        // Each call starts again from the model's initial cube, so the current options are
        // reapplied rather than stacked on an earlier filtered result.
        DataCube dataCube = model.getInitialData().getDataCube();
        // Each enabled exclusion works on the result of the one before, in this fixed order:
        // controls, content-normalize probes, QC-flagged samples, unmerged samples.
        if (model.getParameter().isExcludeAllControls()) {
            dataCube = model.excludeAllControls(dataCube);
        }
        if (model.getParameter().isExcludeContentNormalizeProbes()) {
            dataCube = model.excludeContentNormalizeProbes(dataCube);
        }
        if (model.getParameter().isExcludeSamplesByQCFlag()) {
            dataCube = model.excludeSamplesByQCFlag(dataCube);
        }
        if (model.getParameter().isExcludeSamplesIfNotMerged()) {
            dataCube = model.excludeSamplesIfNotMerged(dataCube);
        }

        // Rows give the feature IDs and columns the sample IDs. The without-excluded list and the
        // filtered list both get the same survivors, and a dimension with no entries gets fresh
        // empty lists instead of having its info read.
        if (dataCube.getRowCount() != 0) {
            model.setFeatureIDsWithoutExcluded(dataCube.getRowsInfo().getIdColumn());
            model.setFilteredFeatureIDs(dataCube.getRowsInfo().getIdColumn());
        } else {
            model.setFeatureIDsWithoutExcluded(new ArrayLongList());
            model.setFilteredFeatureIDs(new ArrayLongList());
        }
        if (dataCube.getColumnCount() != 0) {
            model.setSampleIDsWithoutExcluded(dataCube.getColumnsInfo().getIdColumn());
            model.setFilteredSampleIDs(dataCube.getColumnsInfo().getIdColumn());
        } else {
            model.setSampleIDsWithoutExcluded(new ArrayLongList());
            model.setFilteredSampleIDs(new ArrayLongList());
        }
    }

    protected void customizeTableHeader(SortableTable table, List<DataColumn> externalColumns) {
        NestedTableHeader tableHeader = (NestedTableHeader) table.getTableHeader();
        // Assumes the first column group is the one customizeTable created and that the external
        // columns sit directly after its current children.
        TableColumnGroup tableColumnGroup = (TableColumnGroup) tableHeader.getTableColumnGroups()[0];
        // All columns are shown first, so the column model indices also count columns the user
        // hid.
        TableColumnChooser.showAllColumns(table);
        int childCount = tableColumnGroup.getChildCount();
        for (int i = 0; i < externalColumns.size(); i++) {
            // Example: a group with 10 children and 2 external columns gets model columns 10 and
            // 11 added.
            tableColumnGroup.add(table.getColumnModel().getColumn(childCount + i));
        }
    }
}
