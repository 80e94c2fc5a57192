/*
 * SNV variant table configuration on the LINEAR scale. Four SNV sheets (log2 fold change, upper
 * and lower confidence interval, and p-value) share snvVariantMap as their renderer map, and
 * snvVariantCommonMap serves as the common renderer map. getScaleTypes is not overridden, so the
 * offered scales come from defaultMap's keys rather than snvVariantMap's. Like
 * NormalizedConfiguration, it shows the red-header warning and returns true from
 * hideColumnsHighlightedByLanes.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

import org.joda.primitives.list.impl.ArrayLongList;

public class VariantNormalizedConfiguration extends BasicTableConfiguration {

    public VariantNormalizedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
        // The empty ArrayLongList means no lanes are highlighted when the caller supplies none.
        super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, new ArrayLongList());
    }

    public VariantNormalizedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription, List<Long> laneIdsToHighlightColumnsBy) {
        // Forwards the caller's lane ids unchanged, so they drive both the red headers and the
        // hiding enabled below.
        super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, laneIdsToHighlightColumnsBy);
    }

    @Override
    protected Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
        // All four keys point at the same snvVariantMap instance. No entry is made for
        // DEFAULT_SHEET, so that sheet has no renderers here.
        final TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
        mapRender.put(MatrixName.SNV_LOG2FC_SHEET.getName(), TableModelConfiguration.snvVariantMap);
        mapRender.put(MatrixName.SNV_CI_HIGH_SHEET.getName(), TableModelConfiguration.snvVariantMap);
        mapRender.put(MatrixName.SNV_CI_LOW_SHEET.getName(), TableModelConfiguration.snvVariantMap);
        mapRender.put(MatrixName.SNV_P_VALUE_SHEET.getName(), TableModelConfiguration.snvVariantMap);
        return mapRender;
    }

    @Override
    protected Map<String, TableCellRenderer> getMapRenderer() {
        // Replaces the base's null with the shared snvVariantCommonMap instance.
        return TableModelConfiguration.snvVariantCommonMap;
    }

    @Override
    public boolean isWarningUp() {
        return true;
    }

    @Override
    public String getWarningText() {
        return "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
    }

    /**
     * Returns true, as NormalizedConfiguration does. Without this override the setting falls back
     * to whatever TableConfiguration returns.
     */
    @Override
    public boolean hideColumnsHighlightedByLanes() {
        return true;
    }
}
