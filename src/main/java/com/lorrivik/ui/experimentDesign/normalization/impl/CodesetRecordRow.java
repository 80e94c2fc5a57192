/*
 * Adapts one CodesetRecord to a row of a JIDE expandable grid, reading each cell by applying the
 * attribute at that column index to the record. Equality and hash code use only the record, so two
 * rows over the same record match even with different attribute lists.
 */
package com.lorrivik.ui.experimentDesign.normalization.impl;

import com.jidesoft.grid.DefaultExpandableRow;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;

import java.util.List;

public class CodesetRecordRow extends DefaultExpandableRow {

    private final CodesetRecord record;
    private final List<CodesetRecordAttribute> attributes;

    public CodesetRecordRow(CodesetRecord record,List<CodesetRecordAttribute> attributes) {
        this.record = record;
        this.attributes = attributes;
    }

    @Override
    public Object getValueAt(int columnIndex) {
        return attributes.get(columnIndex).getNotNullValue(record);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CodesetRecordRow that = (CodesetRecordRow) o;

        if (!record.equals(that.record)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return record.hashCode();
    }

    @Override
    public String toString() {
        // The first attribute supplies the row's text; an empty attribute list makes this throw
        // IndexOutOfBoundsException.
        return attributes.get(0).getNotNullValue(record).toString();
    }
}
