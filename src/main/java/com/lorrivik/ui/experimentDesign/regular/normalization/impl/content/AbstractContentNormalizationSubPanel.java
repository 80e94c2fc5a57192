/*
 * Swing base panel for picking normalization codes for one analyte type. The constructor copies
 * the settings from NormalizationPanelParams and then adds the content from createContent, so that
 * content can already read those fields. initGeneTable keeps the wizard codeset attributes that
 * accept the analyte type and builds a dual table from them, with a "Codeset Content" source table
 * and a "Normalization Codes" chosen table, both styled through customizeGeneTable.
 * getSelectedRecords maps the dual table's selected indices back onto the cached list of all
 * codeset records for the current analyte type details. getPanelParams rebuilds a parameter bundle
 * from the stored fields.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content;

import com.google.common.collect.Lists;
import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.list.DefaultDualListModel;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.RecordTableModelAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sub panel base class for Content Normalization.
 */
public abstract class AbstractContentNormalizationSubPanel extends NormalizationCustomComponent {

    protected static final String NO_NORMALIZATION_CODES_SELECTED = "Normalization codes not selected for all Analyte types";
    /**
     * Longer warning text with embedded line breaks, for the case where only some analyte types
     * lack normalization codes.
     */
    protected static final String NORMALIZATION_CODES_LIST_CANNOT_BE_EMPTY = "Normalization codes not selected for some Analyte types.\n"
            + "Review normalization options for all Analyte types.\n"
            + "Select normalization probes where necessary or uncheck\noption to perform normalization for the desired Analyte type.";

    /**
     * Gene DualTable (between Gene list and Selections list).
     */
    protected DualTable geneTable;
    protected DefaultDualListModel tableModel;
    protected ActionListener buttonListener;
    protected JCheckBox switcher;
    protected String featureName;
    protected List<CodesetRecordAttribute> attributes;

    public AbstractContentNormalizationSubPanel(NormalizationPanelParams panelParams) {
        super(panelParams.getModel(), panelParams.getAnalyteType());
        this.model = panelParams.getModel();
        this.buttonListener = panelParams.getButtonListener();
        this.switcher = panelParams.getSwitcher();
        this.analyteType = panelParams.getAnalyteType();
        this.featureName = panelParams.getFeatureName();
        // The list is created before createContent runs, because initGeneTable calls clear on it
        // and would fail on null if reached from there.
        attributes = new ArrayList<>();
        add(createContent(), BorderLayout.CENTER);
    }

    @Override
    public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter,
                           PreferenceNormalizationProperties properties) {
        super.initialize(analyteTypeDetails, parameter, properties);
    }

    /**
     * Each call rebuilds the attribute list, the dual list model and the dual table from scratch,
     * replacing the previous geneTable and tableModel instead of reusing them.
     */
    protected void initGeneTable() {
        attributes.clear();
        for (CodesetRecordAttribute attribute : CodesetRecordAttribute.WIZARD) {
            // Each attribute is tested against a one-element list holding only this panel's
            // analyte type, so the columns depend on that type alone.
            if (attribute.accept(Lists.newArrayList(analyteType))) {
                attributes.add(attribute);
            }
        }
        tableModel = new DefaultDualListModel();

        // The table's columns come from the filtered attributes through RecordTableModelAdapter.
        geneTable = new CustomDualTable(tableModel, new RecordTableModelAdapter(attributes));
        // The four reorder buttons are hidden, so only the add and remove buttons stay visible.
        geneTable.setButtonVisible("moveUp", false);
        geneTable.setButtonVisible("moveDown", false);
        geneTable.setButtonVisible("moveToTop", false);
        geneTable.setButtonVisible("moveToBottom", false);

        // customize table
        SortableTable originalTable = (SortableTable) geneTable.getOriginalTable();
        customizeGeneTable(originalTable, "Codeset Content");

        // customize selected table
        SortableTable selectedTable = (SortableTable) geneTable.getSelectedTable();
        customizeGeneTable(selectedTable, "Normalization Codes");

        // make the add-remove buttons down a little
        JComponent component = (JComponent) geneTable.getComponent(1);
        // miRNA gets a 50-pixel top inset and every other analyte type gets 75.
        if (analyteType == AnalyteType.miRNA) {
            component.setBorder(new EmptyBorder(50, 0, 0, 0));
        } else {
            component.setBorder(new EmptyBorder(75, 0, 0, 0));
        }
    }

    private void customizeGeneTable(SortableTable table, String columnGroupName) {
        table.setNestedTableHeader(true);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        // With an empty favorites array, the header popup's column chooser marks no column as a
        // favorite.
        selectColumnMenu.setFavoriteColumns(new int[0]);
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);

        table.setSortable(true);

        // This assumes at least two columns. The second column's width is capped at 90, so a
        // preferred width of 120 becomes 90 while 60 stays 60.
        TableColumn geneNameColumn = table.getColumnModel().getColumn(1);
        geneNameColumn.setPreferredWidth(Math.min(90, geneNameColumn.getPreferredWidth()));

        DualTableRenderer renderer = new DualTableRenderer(geneTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(geneTable);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            // A column that already has a cell renderer gets it wrapped in a DualTableRenderer.
            // Columns without one share a single plain DualTableRenderer.
            if (columnRenderer != null) {
                // keep the column's own cell renderer, wrapped
                column.setCellRenderer(new DualTableRenderer(geneTable, columnRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            column.setHeaderRenderer(headerRenderer);
        }

        // One group spans every column under the given title, which gives the nested header a
        // single caption above all columns.
        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        // The table starts sorted on its first column.
        table.sortColumn(0);

        ((NestedTableHeader) table.getTableHeader()).addColumnGroup(columnGroup);
    }

    protected List<CodesetRecord> getSelectedRecords(DualTable geneTable) {
        List<CodesetRecord> selectedRecords = new LinkedList<>();
        int[] selectedIndices = geneTable.getSelectedIndices();
        // Each index from the dual table is used directly as a position in the cached All-genes
        // list, so indices {0, 3} return that list's first and fourth records. This needs
        // analyteTypeDetails to be set and cached.
        List<CodesetRecord> allCodesetRecords = codesetRecordsCache.get(analyteTypeDetails).get(
                NormalizationParameter.HousekeepingGenesOption.All);
        for (int index : selectedIndices) {
            selectedRecords.add(allCodesetRecords.get(index));
        }
        return selectedRecords;
    }

    /**
     * Builds a fresh bundle from the current field values, in the same order the constructor reads
     * them.
     */
    protected NormalizationPanelParams getPanelParams() {
        return new NormalizationPanelParams(model, buttonListener, switcher,
                analyteType, featureName);
    }
}
