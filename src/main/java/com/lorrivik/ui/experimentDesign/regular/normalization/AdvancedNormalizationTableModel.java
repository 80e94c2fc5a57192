/*
 * Backs a JIDE table with one row per lane sample and four columns, of which only the calibrator
 * factor column is editable. Factors live in a map keyed by lane sample id. Either constructor
 * fills it, with copies of the given values or with 1.0, and setFactors replaces it wholesale.
 * Cell reads and edits find the factor through the row's lane sample id. getFactors builds a list
 * in row order from the same map, so later table edits change the objects it returned.
 * customizeTable bolds the factor column header after the table has built its columns.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.math.NumberUtils;

public class AdvancedNormalizationTableModel extends DataChangeSupportTableModelImpl {

    /**
     * Held by reference: row count and row order follow this list, and each element's id needs an
     * entry in factorMap or factor lookups fail.
     */
    private final List<LaneSample> laneSamples;
    /**
     * Lane samples that share an id share one entry, and the one put last wins.
     */
    private final Map<Long, NormalizationFactor> factorMap;

    /**
     * Column order is declaration order, because getColumnName and getValueAt index values()
     * directly, so reordering the constants reorders the columns.
     */
    private enum ColumnName {
        // visible names
        RCC_FILE_NAME("File Name"), LANE_SAMPLE_NAME("Lane Sample Name"), DESCRIPTION("Description"), FACTOR_VALUE(
                "Sample input Calibrator");

        private final String label;

        ColumnName(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    public AdvancedNormalizationTableModel(List<LaneSample> laneSamples, List<NormalizationFactor> factors) {
        this.laneSamples = laneSamples;
        this.factorMap = new TreeMap<>();
        // Pairs factors with lane samples by position, so factors needs at least as many elements
        // as laneSamples, and any extra factors are ignored. Each value is copied into a new
        // NormalizationFactor, so table edits never touch the caller's objects.
        for (int i = 0; i < laneSamples.size(); i++) {
            NormalizationFactor normalizationFactor = factors.get(i);
            LaneSample laneSample = laneSamples.get(i);
            factorMap.put(laneSample.getId(), new NormalizationFactor(normalizationFactor.getFactorValue()));
        }
    }

    public AdvancedNormalizationTableModel(List<LaneSample> laneSamples) {
        this.laneSamples = laneSamples;
        this.factorMap = new TreeMap<>();
        for (LaneSample laneSample : laneSamples) {
            // Without given factors, every sample starts at 1.0.
            factorMap.put(laneSample.getId(), new NormalizationFactor(1.0D));
        }
    }

    @Override
    public int getRowCount() {
        return laneSamples.size();
    }

    @Override
    public int getDataRowCount() {
        return this.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return ColumnName.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnName.values()[columnIndex].toString();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return isFactorValueColumn(columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        LaneSample laneSample = laneSamples.get(rowIndex);
        ColumnName columnName = ColumnName.values()[columnIndex];
        switch (columnName) {
            case RCC_FILE_NAME:
                return laneSample.getLane().getRccFileName();
            case LANE_SAMPLE_NAME:
                return laneSample.getName();
            case DESCRIPTION:
                return laneSample.getLane().getDescription();
            case FACTOR_VALUE: {
                NormalizationFactor normalizationFactor = factorMap.get(laneSample.getId());
                return normalizationFactor.getFactorValue();
            }
            default:
                return "";
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Only numeric text is stored. "2.5" is parsed through BigDecimal to 2.5 and written into
        // the existing factor object, while text such as "abc" is dropped and the old value stays.
        if (isFactorValueColumn(columnIndex) && NumberUtils.isNumber(aValue.toString())) {
            LaneSample laneSample = laneSamples.get(rowIndex);
            NormalizationFactor normalizationFactor = factorMap.get(laneSample.getId());
            normalizationFactor.setFactorValue(new BigDecimal(aValue.toString()).doubleValue());
        }
    }

    @Override
    public void addTableModelListener(TableModelListener l) {

    }

    @Override
    public void removeTableModelListener(TableModelListener l) {

    }

    /**
     * Matches on the column's label, which works because the four labels are distinct.
     */
    private boolean isFactorValueColumn(int columnIndex) {
        return getColumnName(columnIndex).equals(ColumnName.FACTOR_VALUE.toString());
    }

    /**
     * Returned in the order of laneSamples. The list holds the live factor objects, so changes to
     * them show in the table.
     */
    public List<NormalizationFactor> getFactors() {
        List<NormalizationFactor> factors = new ArrayList<>();
        for (LaneSample laneSample : laneSamples) {
            factors.add(factorMap.get(laneSample.getId()));
        }
        return factors;
    }

    public void setFactors(List<NormalizationFactor> factors) {
        // Clearing first removes entries for ids no longer in laneSamples. As in the first
        // constructor, factors is read by position and copied, and the map gets fresh objects, so
        // lists returned earlier by getFactors no longer follow the table.
        factorMap.clear();
        for (int i = 0; i < laneSamples.size(); i++) {
            NormalizationFactor normalizationFactor = factors.get(i);
            LaneSample laneSample = laneSamples.get(i);
            factorMap.put(laneSample.getId(), new NormalizationFactor(normalizationFactor.getFactorValue()));
        }
    }

    @Override
    public void customizeTable(SortableTable table) {
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);
            // A column with no explicit identifier reports its header value, which is the label
            // from getColumnName, so the factor column is found by its label.
            if (column.getIdentifier().equals(ColumnName.FACTOR_VALUE.label)) {
                column.setHeaderRenderer(boldHeaderRenderer);
            }
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }
}
