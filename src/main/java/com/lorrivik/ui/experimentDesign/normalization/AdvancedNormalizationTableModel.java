/*
 * Holds an editable normalization factor for each lane sample and shows it in a four-column table:
 * file name, lane sample name, description and the factor. Factors live in a TreeMap keyed by lane
 * sample id, either copied from a given list matched to the samples by position or set to 1.0.
 * Only the factor column accepts edits, and getFactors returns the edited factors in row order for
 * the caller to read back.
 */
package com.lorrivik.ui.experimentDesign.normalization;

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

import org.apache.commons.lang.math.NumberUtils;

public class AdvancedNormalizationTableModel extends DataChangeSupportTableModelImpl {
    private final List<LaneSample> laneSamples;
    private final Map<Long, NormalizationFactor> factorMap;

    /**
     * Pairs the i-th factor with the i-th lane sample, so factors needs at least as many entries
     * as laneSamples or get throws. Each value is copied into a new NormalizationFactor, so edits
     * never change the objects passed in. Lane samples with the same id share one map entry, with
     * the later one winning.
     */
    public AdvancedNormalizationTableModel(List<LaneSample> laneSamples, List<NormalizationFactor> factors) {
        this.laneSamples = laneSamples;
        this.factorMap = new TreeMap<Long, NormalizationFactor>();

        for (int i = 0; i < laneSamples.size(); i++) {
            NormalizationFactor normalizationFactor = factors.get(i);
            LaneSample laneSample = laneSamples.get(i);

            factorMap.put(laneSample.getId(), new NormalizationFactor(normalizationFactor.getFactorValue()));
        }
    }

    /**
     * Starts every lane sample at a factor of 1.0.
     */
    public AdvancedNormalizationTableModel(List<LaneSample> laneSamples) {
        this.laneSamples = laneSamples;
        factorMap = new TreeMap<Long, NormalizationFactor>();
        for (LaneSample laneSample : laneSamples) {
            factorMap.put(laneSample.getId(), new NormalizationFactor(1.0));
        }
    }

    @Override
    public int getRowCount() {
        return laneSamples.size();
    }

    @Override
    public int getDataRowCount() {
        return getRowCount();
    }

    @Override
    public int getColumnCount() {
        // Columns come straight from the ColumnName enum in declaration order, so reordering the
        // constants reorders the table.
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

            case FACTOR_VALUE:
                // return factor value
                NormalizationFactor normalizationFactor = factorMap.get(laneSample.getId());
                return normalizationFactor.getFactorValue();
        }

        // Any column outside the four cases shows an empty string; with the current enum every
        // index is covered.
        return "";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Edits are kept only for the factor column and only when the text parses as a number;
        // anything else, such as "abc", is ignored and the old factor stays. BigDecimal parses the
        // text, so "1.5" becomes 1.5.
        if (isFactorValueColumn(columnIndex) && NumberUtils.isNumber(aValue.toString())) {
            LaneSample laneSample = laneSamples.get(rowIndex);

            NormalizationFactor normalizationFactor = factorMap.get(laneSample.getId());
            normalizationFactor.setFactorValue((new BigDecimal(aValue.toString())).doubleValue());
        }
    }

    /**
     * Listeners are not stored, so changes made through setValueAt send no table events.
     */
    @Override
    public void addTableModelListener(TableModelListener l) {
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
    }

    private boolean isFactorValueColumn(int columnIndex) {
        // Matches by label, so a column is the factor column when its name equals "Sample input
        // Calibrator".
        return getColumnName(columnIndex).equals(ColumnName.FACTOR_VALUE.toString());
    }

    public List<NormalizationFactor> getFactors() {
        // Factors are returned in row order, the order of laneSamples.
        List<NormalizationFactor> factors = new ArrayList<NormalizationFactor>();
        for (LaneSample laneSample : laneSamples) {
            factors.add(factorMap.get(laneSample.getId()));
        }
        return factors;
    }

    @Override
    public void customizeTable(SortableTable table) {
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);

        // customize column
        TableColumnModel columnModel = table.getColumnModel();
        // The factor column's header gets a bold renderer wrapped around the table's default
        // header renderer; the match uses the enum label, the same text getColumnName returns.
        for (int i = 0; i < getColumnCount(); i++) {
            TableColumn column = columnModel.getColumn(i);

            //bold header
            if (column.getIdentifier().equals(ColumnName.FACTOR_VALUE.label)) {
                column.setHeaderRenderer(boldHeaderRenderer);
            }
        }

        // adjust column size
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    private enum ColumnName {
        RCC_FILE_NAME("File Name"),
        LANE_SAMPLE_NAME("Lane Sample Name"),
        DESCRIPTION("Description"),
        FACTOR_VALUE("Sample input Calibrator");


        private final String label;

        ColumnName(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
