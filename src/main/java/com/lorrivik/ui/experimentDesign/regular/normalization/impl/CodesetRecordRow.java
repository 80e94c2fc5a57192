/*
 * Adapts one codeset record to a JIDE table row, taking each cell from the attribute at the same
 * column index.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl;

import com.jidesoft.grid.DefaultExpandableRow;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class CodesetRecordRow extends DefaultExpandableRow {

    private final CodesetRecord record;
    private final List<CodesetRecordAttribute> attributes;

    public CodesetRecordRow(CodesetRecord record, List<CodesetRecordAttribute> attributes) {
        this.record = record;
        this.attributes = attributes;
    }

    @Override
    public Object getValueAt(int columnIndex) {
        return attributes.get(columnIndex).getNotNullValue(record);
    }

    /**
     * Equality and hash code use only the record, so two rows over the same record are equal even
     * when their attribute lists differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CodesetRecordRow that = (CodesetRecordRow) o;

        return record.equals(that.record);

    }

    @Override
    public int hashCode() {
        return record.hashCode();
    }

    /**
     * Shows the first attribute's value for this record, so the attribute list must not be empty.
     */
    @Override
    public String toString() {
        return attributes.get(0).getNotNullValue(record).toString();
    }
}
