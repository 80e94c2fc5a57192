package com.lanteno.common.utils.columnset;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import org.joda.primitives.list.PrimitiveList;

/**
 * One table column that can show one of several alternative columns (e.g. the same values in
 * another scale). Name, description, data and attributes are those of the current column.
 */
public class GroupedDataColumn extends DataColumn {

    private final List<DataColumn> columns;
    private int currentColumnIndex;

    public GroupedDataColumn(List<DataColumn> columns) {
        // The inherited fields stay unused; each getter below reads the current column.
        super(null, null, null);
        // A copy, so later changes to the caller's list leave the group as it is.
        this.columns = new ArrayList<DataColumn>(columns);
    }

    public int getColumnsCount() {
        return columns.size();
    }

    public int getCurrentColumnIndex() {
        return currentColumnIndex;
    }

    /** A position past the last alternative (a scale the group holds no column for) shows the last one. */
    public void setCurrentColumnIndex(int currentColumnIndex) {
        // Example: with 3 columns, 5 gives 2. Only the upper end is limited: a negative value is
        // kept and getCurrentColumn then throws, as does every call on a group with no columns.
        this.currentColumnIndex = Math.min(currentColumnIndex, columns.size() - 1);
    }

    public DataColumn getCurrentColumn() {
        return columns.get(currentColumnIndex);
    }

    /** The alternative columns, in order. */
    public List<DataColumn> getDataColumns() {
        // The group's own list: changing it changes the group.
        return columns;
    }

    @Override
    public String getName() {
        // A container keys a column by its name when added, so after switching, this may no longer
        // match that key.
        return getCurrentColumn().getName();
    }

    @Override
    public void setName(String name) {
        getCurrentColumn().setName(name);
    }

    @Override
    public String getDescription() {
        return getCurrentColumn().getDescription();
    }

    @Override
    public void setDescription(String description) {
        getCurrentColumn().setDescription(description);
    }

    @Override
    public PrimitiveList getData() {
        return getCurrentColumn().getData();
    }

    @Override
    public void setData(PrimitiveList data) {
        getCurrentColumn().setData(data);
    }

    @Override
    public Class getDataClass() {
        return getCurrentColumn().getDataClass();
    }

    @Override
    public Class getEnumClass() {
        return getCurrentColumn().getEnumClass();
    }

    @Override
    public SortedMap<String, Object> getAttributes() {
        return getCurrentColumn().getAttributes();
    }

    @Override
    public void setAttribute(String key, Object value) {
        getCurrentColumn().setAttribute(key, value);
    }
}
