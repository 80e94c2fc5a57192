/*
 * Base class for the analysis wizard's pages. It ties each page to a shared AnalysisWizardModel
 * and sends the page's open and close events to the pageOpened and pageClosed hooks, which
 * subclasses override. It also gives default button states and validation that subclasses can
 * replace. Subclasses call its helpers: customizeTable and customizeTableHeader set up a
 * SortableTable inside a DualTable with renderers, a column chooser menu and one nested header
 * group. initializationCheckBoxes narrows the model's feature and sample ID lists by the exclusion
 * options in its parameters.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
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
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Texts;
import com.lorrivik.services.analysis.NextPageInfo;
import com.lorrivik.services.util.DataCubeService;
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

    /**
     * The model given at construction; pageEventFired passes it to the hooks, and getModel exposes
     * it to subclasses.
     */
    private final AnalysisWizardModel model;
    /**
     * Starts true; it is only read and written through isNewPage and setNewPage, and this class
     * never changes it itself.
     */
    private boolean newPage = true;

    //--------------------Constructors------------------------

    protected AnalysisWizardPage(AnalysisWizardModel model, String title, String description) {
        super(title, description, AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
        this.model = model;
        // The page registers itself as its own listener, so its open and close events reach
        // pageEventFired without outside wiring.
        addPageListener(this);
    }

    /**
     * True only for the GeneProtein and Protein codeset types; it is static, so it takes the model
     * as an argument instead of using the field.
     */
    protected static boolean isProteinSet(AnalysisWizardModel model) {
        return model.getCodesetType() == CodesetType.GeneProtein || model.getCodesetType() == CodesetType.Protein;
    }

    public void pageEventFired(PageEvent pageEvent) {
        final WizardDialog wizardDialog = model.getWizard().getDialog();
        // The finally block restores the default cursor even if a hook throws, so the dialog is
        // not left showing the wait cursor; any other event ID only flickers the cursor.
        wizardDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // 3199: page opened, 3200: page closed
            if (pageEvent.getID() == 3199) {
                pageOpened(model);
            } else if (pageEvent.getID() == 3200) {
                pageClosed(model);
            }
        } finally {
            wizardDialog.setCursor(Cursor.getDefaultCursor());
        }
    }

    protected void pageOpened(AnalysisWizardModel model) {
        //fire events about navigation buttons
    }

    protected void pageClosed(AnalysisWizardModel model) {
        //sync model from panels state
    }

    /**
     * The default accepts any model state; subclasses override it with their own checks.
     */
    protected boolean isPageValid(AnalysisWizardModel model) {
        return true;
    }

    public AnalysisWizardModel getModel() {
        return model;
    }

    /**
     * Default button state for a page in the middle of the wizard: Back and Next enabled, Finish
     * disabled.
     */
    public void setupWizardButtons() {
        // 3301 enables a button, 3302 disables it
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3301, "NEXT");
        fireButtonEvent(3302, "FINISH");
    }

    public boolean isHidden() {
        return false;
    }

    public int getLeftPaneItems() {
        return 2;
    }

    /**
     * Returns null by default, so a page that does not override it gives no next-page info.
     */
    public NextPageInfo getNextPageInfo() {
        return null;
    }


    /**
     * Needs a table with at least two columns, since column 1 is read directly. Each column gets a
     * DualTableRenderer: an existing renderer is wrapped so its output is kept, and columns
     * without one share a single renderer instance. All columns and the group share one header
     * renderer.
     */
    protected void customizeTable(final DualTable dualTable, SortableTable table, String columnGroupName) {
        table.setNestedTableHeader(true);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        // An empty array passes no favorite columns to the chooser menu.
        selectColumnMenu.setFavoriteColumns(new int[0]);
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        table.setSortable(true);
        TableColumn geneNameColumn = table.getColumnModel().getColumn(1);
        // Column 1 is capped at 90 pixels but never widened: a preferred width of 120 becomes 90,
        // while 60 stays 60.
        geneNameColumn.setPreferredWidth(Math.min(90, geneNameColumn.getPreferredWidth()));
        final DualTableRenderer renderer = new DualTableRenderer(dualTable);
        final DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(dualTable);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            if (columnRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(dualTable, columnRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            column.setHeaderRenderer(headerRenderer);
        }
        // Every column in the model at this point goes into one group named columnGroupName;
        // customizeTableHeader later takes the first group as this one.
        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        // The cast relies on the nested header switched on at the top of this method.
        final NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
        header.addColumnGroup(columnGroup);

        // Widths are set last, after the renderers and the header group are in place.
        setupColumnsWidth(table);

    }

    /**
     * With fewer than five columns, for example 4, they are stretched to fill the table width.
     * With five or more, auto-resize is off, so the table can grow wider than its view. Both
     * branches size the columns by TableUtils.
     */
    private static void setupColumnsWidth(SortableTable table) {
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

    /**
     * Each enabled option starts again from the initial data cube, cuts it down to the currently
     * kept IDs, applies one exclusion, and stores the survivors as both the kept and the filtered
     * list. The two feature steps run in the order shown, so the second sees rows already removed
     * by the first. The two sample steps chain the same way on columns.
     */
    protected void initializationCheckBoxes() {
        if (model.getParameter().isExcludeAllControls()) {
            DataCube dataCube = model.getInitialData().getDataCube();
            dataCube = DataCubeService.getDataCubeFilteredByFeatures(dataCube, model.getFeatureIDsWithoutExcluded());
            dataCube = model.excludeAllControls(dataCube);
            // An empty result stores new empty lists instead of the ID column, so both the kept
            // and the filtered lists end up cleared.
            if (dataCube.getRowCount() != 0) {
                // The cast assumes the rows' ID column is an ArrayLongList.
                model.setFeatureIDsWithoutExcluded((ArrayLongList) dataCube.getRowsInfo().getIdColumn());
                model.setFilteredFeatureIDs((ArrayLongList) dataCube.getRowsInfo().getIdColumn());
            } else {
                model.setFeatureIDsWithoutExcluded(new ArrayLongList());
                model.setFilteredFeatureIDs(new ArrayLongList());
            }
        }

        if (model.getParameter().isExcludeContentNormalizeProbes()) {
            DataCube dataCube = model.getInitialData().getDataCube();
            dataCube = DataCubeService.getDataCubeFilteredByFeatures(dataCube, model.getFeatureIDsWithoutExcluded());
            dataCube = model.excludeContentNormalizeProbes(dataCube);
            if (dataCube.getRowCount() != 0) {
                model.setFeatureIDsWithoutExcluded((ArrayLongList) dataCube.getRowsInfo().getIdColumn());
                model.setFilteredFeatureIDs((ArrayLongList) dataCube.getRowsInfo().getIdColumn());
            } else {
                model.setFeatureIDsWithoutExcluded(new ArrayLongList());
                model.setFilteredFeatureIDs(new ArrayLongList());
            }
        }

        // Sample exclusions filter columns rather than rows, so emptiness is checked on the column
        // count.
        if (model.getParameter().isExcludeSamplesByQCFlag()) {
            DataCube dataCube = model.getInitialData().getDataCube();
            dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, model.getSampleIDsWithoutExcluded());
            dataCube = model.excludeSamplesByQCFlag(dataCube);
            if (dataCube.getColumnCount() != 0) {
                model.setSampleIDsWithoutExcluded((ArrayLongList) dataCube.getColumnsInfo().getIdColumn());
                model.setFilteredSampleIDs((ArrayLongList) dataCube.getColumnsInfo().getIdColumn());
            } else {
                model.setSampleIDsWithoutExcluded(new ArrayLongList());
                model.setFilteredSampleIDs(new ArrayLongList());
            }
        }

        if (model.getParameter().isExcludeSamplesIfNotMerged()) {
            DataCube dataCube = model.getInitialData().getDataCube();
            dataCube = DataCubeService.getDataCubeFilteredBySamples(dataCube, model.getSampleIDsWithoutExcluded());
            dataCube = model.excludeSamplesIfNotMerged(dataCube);
            if (dataCube.getColumnCount() != 0) {
                model.setSampleIDsWithoutExcluded((ArrayLongList) dataCube.getColumnsInfo().getIdColumn());
                model.setFilteredSampleIDs((ArrayLongList) dataCube.getColumnsInfo().getIdColumn());
            } else {
                model.setSampleIDsWithoutExcluded(new ArrayLongList());
                model.setFilteredSampleIDs(new ArrayLongList());
            }
        }
    }

    /**
     * Shows every column, then adds to the first header group the model columns that follow its
     * current children, one for each external column. Example: a group with 6 children and 2
     * external columns gains model columns 6 and 7. This assumes the external columns sit right
     * after the group's columns in the column model.
     */
    protected void customizeTableHeader(SortableTable table, List<DataColumn> externalColumns) {
        NestedTableHeader tableHeader = (NestedTableHeader) table.getTableHeader();
        TableColumnGroup tableColumnGroup = tableHeader.getTableColumnGroups()[0];
        TableColumnChooser.showAllColumns(table);
        int childCount = tableColumnGroup.getChildCount();

        for (int i = 0; i < externalColumns.size(); i++) {
            tableColumnGroup.add(table.getColumnModel().getColumn(childCount + i));
        }
    }

}
