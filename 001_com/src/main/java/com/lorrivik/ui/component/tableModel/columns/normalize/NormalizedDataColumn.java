/*
 * Base for table columns over NormalizedData rows, adding a helper that pulls an experiment name
 * out of a column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.DataColumn;

public abstract class NormalizedDataColumn extends DataColumn<NormalizedData> implements UIConstants {

    protected NormalizedDataColumn(String name, Class<?> clazz) {
        super(name, clazz);
    }

    protected NormalizedDataColumn(String name, String generalName, Class<?> clazz) {
        super(name, generalName, clazz);
    }

    /**
     * Returns the text between the last "(" and the last ")" of the column's name, so "QC Flag
     * (Run A)" gives "Run A"; returns null if either bracket is missing.
     */
    protected String getExperimentName(DataColumn<?> dataColumn) {
        String columnName = dataColumn.getName();

        int start = columnName.lastIndexOf("(");
        int end = columnName.lastIndexOf(")");

        if (start != -1 && end != -1) {
            return columnName.substring(start + 1, end);
        } else {
            return null;
        }
    }
}
