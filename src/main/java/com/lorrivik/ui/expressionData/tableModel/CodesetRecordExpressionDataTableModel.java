/*
 * Base for tables whose rows are codeset records. The constructor validates the expression grid
 * and drops control records. It then stores a per-record average of the first tuple values, sorts
 * the records for the codeset type and keeps only the attributes that type accepts. Attribute
 * columns come first and the subclass's data columns follow, so each column method subtracts the
 * attribute count to reach a data column index. Expression rows are looked up by each record's
 * order number rather than its table row, which keeps values aligned after sorting.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;
import com.lorrivik.ui.expressionData.TableColumnDataKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CodesetRecordExpressionDataTableModel extends ExpressionDataTableModel {
    private final ExpressionData[][] expressionData;
    private final List<CodesetRecord> records;
    private final List<CodesetRecordAttribute> attributes;

    protected CodesetRecordExpressionDataTableModel(List<CodesetRecord> records, ExpressionData[][] expressionData) {
        this.expressionData = expressionData;
        if (expressionData == null) {
            throw new NullPointerException("Expression data is null.");
        }

        if (expressionData.length == 0) {
            throw new IllegalArgumentException("Expression data is empty.");
        }

        if (records == null || records.isEmpty()) {
            throw new IllegalArgumentException("Codeset record collection is empty.");
        }

        // The copy belongs to this model, so the sort below reorders only this list and not the
        // caller's.
        this.records = new ArrayList<>(LaneUtil.cleanControls(records));
        populateAverages();

        // The type is read from the first record of the caller's list, before controls were
        // removed, and decides both the sort order and which attributes become columns.
        CodesetType codesetType = records.get(0).getCodeset().getCodesetType();
        CodesetRecordComparator comparator = CodesetRecordComparator.create(codesetType);
        Collections.sort(this.records, comparator);

        attributes = new ArrayList<>();
        for (CodesetRecordAttribute attribute : CodesetRecordAttribute.ALL.values()) {
            if (attribute.accept(codesetType)) {
                attributes.add(attribute);
            }
        }
    }

    /**
     * Sets each record's average count to the mean of the first tuple value across its expression
     * row; values 10, 20 and 30 give 20.0. Because the row is chosen by order number, list order
     * does not affect the result.
     */
    private void populateAverages() {
        for (CodesetRecord codesetRecord : records) {
            int number = codesetRecord.getOrderNumber();
            ExpressionData[] datas = expressionData[number];
            // A row with no columns is skipped, so no 0/0 NaN is written as an average.
            if (datas.length > 0) {
                double avg = 0.0d;
                for (ExpressionData data : datas) {
                    avg += data.getFirst().doubleValue();
                }

                avg /= datas.length;

                codesetRecord.setAverageCount(avg);
            }
        }
    }

    protected List<CodesetRecordAttribute> getAttributes() {
        return attributes;
    }

    @Override
    public int getDataRowCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        // Collects hidden columns in two passes: attributes listed as invisible, then attributes
        // that this particular codeset rejects. Because attribute columns start at index 0, list
        // positions are also table column indexes.
        int size = CodesetRecordAttribute.INVISIBLE.size();
        List<Integer> resultList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            CodesetRecordAttribute attribute = CodesetRecordAttribute.INVISIBLE.get(i);
            int index = attributes.indexOf(attribute);
            if (index > -1) {
                resultList.add(index);
            }
        }

        Codeset codeset = records.get(0).getCodeset();
        for (CodesetRecordAttribute attribute : getAttributes()) {
            if (!attribute.accept(codeset)) {
                int index = attributes.indexOf(attribute);
                if (index > -1) {
                    resultList.add(index);
                }
            }
        }

        int[] result = new int[resultList.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = resultList.get(i);
        }

        return result;
    }

    @Override
    public int getColumnCount() {
        // The conditional covers the whole sum, so a null attribute list yields 0 rather than just
        // the data column count.
        return attributes == null ? 0 : attributes.size() + getDataColumnCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        int attributesCount = attributes.size();
        CodesetRecord record = records.get(rowIndex);
        // With five attribute columns, column 7 reads data column 2 of the record's order-number
        // row, picking the tuple element given by the current tuple data index.
        if (columnIndex >= attributesCount) {
            int tupleDataIndex = getTupleDataIndex();
            return expressionData[record.getOrderNumber()][columnIndex - attributesCount].getValue(tupleDataIndex);
        } else {
            return attributes.get(columnIndex).getNotNullValue(record);
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        int attributesCount = attributes.size();
        if (columnIndex >= attributesCount) {
            return getDataColumnName(columnIndex - attributesCount);
        } else {
            return attributes.get(columnIndex).getName();
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        int attributesCount = attributes.size();
        if (columnIndex >= attributesCount) {
            return Double.class;
        } else {
            return attributes.get(columnIndex).getPropertyClass();
        }
    }

    @Override
    public CodesetType getCodesetType() {
        return records.get(0).getCodeset().getCodesetType();
    }

    @Override
    public TableColumnDataKind getColumnDataKind(int dataColumn) {
        // Default kind for every data column; the ratio subclass overrides this per position.
        return TableColumnDataKind.RATIO;
    }

}
