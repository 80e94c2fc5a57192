/*
 * Holds the view state of an expression table: the selected scale type, sets of hidden column
 * names and descriptions, and a list of lane ids. Subclasses supply the renderer maps and scale
 * types; getRenderer looks a renderer up first by column description and current scale type, then
 * by description alone. setScaleType records whether the tuple indexes changed, and the hidden
 * sets are edited in place by the visibility methods and read by getHiddenColumnByDefault.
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

import org.apache.commons.lang3.ArrayUtils;

/**
 * Represent configuration of table
 */
public abstract class TableConfiguration {
    /**
     * Current selected scale type
     */
    private ScaleDataType scaleType;

    /**
     * Set of hidden column names
     */
    private Set<String> hiddenColumnName;

    /**
     * Set of hidden descriptions
     */
    private Set<String> hiddenColumnDescription;

    /**
     * Show is what selected tuples in scale type
     */
    private boolean changeTuples;
    
    /**
     * Lane ids to highlight columns by.
     */
    private List<Long> laneIdsToHighlightColumnsBy;
	
    /**
     * scaleType must be non-null because its tuple index is read here; changeTuples starts true
     * when that index is nonzero. The hidden sets are kept by reference, so later edits also
     * change the caller's sets.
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
     * @param description - column description
     * @return renderer for specified column type
     */
    public TableCellRenderer getRenderer(final String description) {
        // The scale-type map is dereferenced without a null check, so subclasses must return a map
        // there; a missing description or scale type entry falls through to the description-only
        // map.
        Map<ScaleDataType, TableCellRenderer> mapScaleTypes =
                getMapScaleTypeRenderer().get(description);
        TableCellRenderer renderer = mapScaleTypes != null ? mapScaleTypes.get(scaleType) : null;
        if (renderer == null) {
            renderer = getMapRenderer() != null ? getMapRenderer().get(description) : null;
        }
        return renderer;
    }

    protected abstract Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer();

    protected abstract Map<String, TableCellRenderer> getMapRenderer();

    public abstract ScaleDataType[] getScaleTypes();

    /**
     * Determine are we have warning png to show or not
     *
     * @return true if we have bad data
     */
    public abstract boolean isWarningUp();

    /**
     * @return text which describe warning situation
     */
    public abstract String getWarningText();

    /**
     * @return current selected scale type
     */
    public ScaleDataType getScaleType() {
        return scaleType;
    }
    
    /**
     * Checks if the columns highlighted by the selected lane detail are hidden or not.
     * @return true if those columns are hidden
     */
    public boolean hideColumnsHighlightedByLanes() {
    	return false;
    }
    
    public void setScaleType(final ScaleDataType scaleType) {
        if (scaleType != null) {
            // Example: going from tuple indexes (1, 0) to (1, 2) sets changeTuples to true,
            // keeping both sets it to false. A null argument leaves both fields unchanged.
            changeTuples = !((this.scaleType.getIndexTuples() == scaleType.getIndexTuples()) &&
                    (this.scaleType.getRealIndexTuplex() == scaleType.getRealIndexTuplex()));
            this.scaleType = scaleType;
        }
    }

    public boolean isChangeTuples() {
        return changeTuples;
    }
    
    public List<Long> getBlankLaneIds() {
    	return laneIdsToHighlightColumnsBy;
    }

    public void changeColumnDescription(Set<String> columnDescription, boolean visible) {
        if (visible) {
            // Mutates the set given at construction or by setHiddenColumnDescription, so that set
            // must be modifiable.
            hiddenColumnDescription.removeAll(columnDescription);
        } else {
            hiddenColumnDescription.addAll(columnDescription);
        }
    }

    public boolean isVisibleGroup(Set<String> columnDescription) {
        // A group is visible while at least one of its descriptions is not hidden; an empty group
        // counts as not visible because containsAll of an empty set is true.
        return !(hiddenColumnDescription.containsAll(columnDescription));
    }


    public int[] getHiddenColumnByDefault(final List<DataColumnInfoCustomizer.DataColumnInfo> nameDescriptions) {
        final Set<String> hiddenColumnName = this.hiddenColumnName;
        final Set<String> hiddenColumnDescription = this.hiddenColumnDescription;

        Preconditions.checkNotNull(hiddenColumnName);
        Preconditions.checkNotNull(hiddenColumnDescription);
        final List<Integer> result = new ArrayList<>();
        // Returned indexes are 1-based: with columns [a, b, c] and b's name hidden, the result is
        // [2]. A column matching by both name and description is still listed once.
        for (int i = 0; i < nameDescriptions.size(); i++) {

            DataColumnInfoCustomizer.DataColumnInfo nameDescription = nameDescriptions.get(i);
            if (hiddenColumnName.contains(nameDescription.getName()) ||
                    hiddenColumnDescription.contains(nameDescription.getDescription())) {
                result.add(i + 1);
            }

        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }

    public Set<String> getHiddenColumnName() {
        return hiddenColumnName;
    }

    public Set<String> getHiddenColumnDescription() {
        return hiddenColumnDescription;
    }

    public void setHiddenColumnDescription(
            Set<String> hiddenColumnDescription) {
        this.hiddenColumnDescription = hiddenColumnDescription;
    }





}
