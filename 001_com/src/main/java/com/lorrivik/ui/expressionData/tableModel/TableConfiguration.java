/*
 * Holds the display settings of an expression table: the selected scale type, the column names and
 * descriptions to hide, and the lane ids used to highlight columns. Subclasses supply the renderer
 * maps, the list of scale types and the warning. changeTuples records whether the last scale-type
 * change altered the tuple indexes. changeColumnDescription edits the hidden-description set in
 * place, and isVisibleGroup reads it.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.google.common.base.Preconditions;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.ArrayUtils;

public abstract class TableConfiguration {
    private ScaleDataType scaleType;
    private Set<String> hiddenColumnName;
    private Set<String> hiddenColumnDescription;
    private boolean changeTuples;

    private List<Long> laneIdsToHighlightColumnsBy;

    /**
     * scaleType is dereferenced here and must not be null. The sets are kept by reference, so
     * later edits through changeColumnDescription also change the caller's set. changeTuples
     * starts true when the initial type has non-zero index tuples.
     */
    protected TableConfiguration(ScaleDataType scaleType, Set<String> hiddenColumnName, Set<String> hiddenColumnDescription, List<Long> laneIdsToHighlightColumnsBy) {
        this.hiddenColumnDescription = hiddenColumnDescription;
        this.hiddenColumnName = hiddenColumnName;
        this.scaleType = scaleType;

        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
        if (scaleType.getIndexTuples() != 0) {
            changeTuples = true;
        }
    }

    /**
     * A scale-specific renderer for the description wins, and the plain renderer map is the
     * fallback. getMapScaleTypeRenderer must not return null, because its get is called without a
     * check.
     */
    public TableCellRenderer getRenderer(String description) {
        final Map<ScaleDataType, TableCellRenderer> mapScaleTypes = getMapScaleTypeRenderer().get(description);
        TableCellRenderer renderer = mapScaleTypes != null ? mapScaleTypes.get(scaleType) : null;
        if (renderer == null) {
            renderer = getMapRenderer() != null ? getMapRenderer().get(description) : null;
        }
        return renderer;
    }

    /**
     * Returns the 1-based positions of columns whose name or description is hidden. With
     * description "X" hidden and columns [A, B described as X], the result is [2]. Both hidden
     * sets must be non-null.
     */
    public int[] getHiddenColumnByDefault(List<DataColumnInfoCustomizer.DataColumnInfo> nameDescriptions) {
        final Set<String> hiddenColumnNames = hiddenColumnName;
        final Set<String> hiddenColumnDescriptions = hiddenColumnDescription;
        Preconditions.checkNotNull(hiddenColumnNames);
        Preconditions.checkNotNull(hiddenColumnDescriptions);
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < nameDescriptions.size(); i++) {
            DataColumnInfoCustomizer.DataColumnInfo nameDescription = nameDescriptions.get(i);
            if (hiddenColumnNames.contains(nameDescription.getName()) || hiddenColumnDescriptions.contains(nameDescription.getDescription())) {
                result.add(i + 1);
            }
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }

    protected abstract Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer();

    protected abstract Map<String, TableCellRenderer> getMapRenderer();

    public abstract ScaleDataType[] getScaleTypes();

    public abstract boolean isWarningUp();

    public abstract String getWarningText();

    public ScaleDataType getScaleType() {
        return scaleType;
    }

    public boolean hideColumnsHighlightedByLanes() {
        return false;
    }

    /**
     * A null type is ignored. changeTuples becomes true only if either tuple index differs, so
     * reselecting the same type resets it to false.
     */
    public void setScaleType(ScaleDataType scaleType) {
        if (scaleType != null) {
            changeTuples = this.scaleType.getIndexTuples() != scaleType.getIndexTuples()
                    || this.scaleType.getRealIndexTuplex() != scaleType.getRealIndexTuplex();
            this.scaleType = scaleType;
        }
    }

    public boolean isChangeTuples() {
        return changeTuples;
    }

    public List<Long> getBlankLaneIds() {
        return laneIdsToHighlightColumnsBy;
    }

    public void changeColumnDescription(Set<String> columnDescription, boolean show) {
        if (show) {
            hiddenColumnDescription.removeAll(columnDescription);
        } else {
            hiddenColumnDescription.addAll(columnDescription);
        }
    }

    /**
     * A group stays visible while at least one of its descriptions is not hidden. An empty group
     * counts as hidden, because containsAll of an empty set is true.
     */
    public boolean isVisibleGroup(Set<String> columnDescription) {
        return !hiddenColumnDescription.containsAll(columnDescription);
    }

    public Set<String> getHiddenColumnDescription() {
        return hiddenColumnDescription;
    }

    public void setHiddenColumnDescription(Set<String> hiddenColumnDescription) {
        this.hiddenColumnDescription = hiddenColumnDescription;
    }
}
