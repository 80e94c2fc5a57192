/*
 * Backs a grouped table for sample annotations, one row per annotation column, with group,
 * identifier and analysis checkboxes, name, type and categorical reference. initialize assigns
 * group descriptions, sorts rows by group and sizes the per-row type array, so it must run before
 * the getters, which index annotationTypes, selectList, selectIDList and categoryValues by row.
 * customizeTable then wraps this model in a group model keyed on the description column, so table
 * rows include group header rows; getAnnotationDataColumn and setEnabledColumn convert between
 * those table positions and this model's rows and columns.
 */
package com.lorrivik.ui.component;

import com.google.common.collect.Lists;
import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.GroupTable;
import com.jidesoft.grid.Node;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.services.analysis.AnnotationDescription;
import com.lorrivik.ui.UIConstants;

import java.awt.Component;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SampleAnnotationsEditorTableModel extends AnnotationsEditorTableModel {

    /**
     * These six indices fix the model's column order; getColumnName, getValueAt and setValueAt all
     * switch on them, and COLUMN_COUNT must equal their number.
     */
    private static final int GROUP_COLUMN_INDEX = 0;
    private static final int SELECT_ID_COLUMN_INDEX = 1;
    private static final int SELECT_COLUMN_INDEX = 2;
    private static final int NAME_COLUMN_INDEX = 3;
    private static final int TYPE_COLUMN_INDEX = 4;
    private static final int CATEGORICAL_COLUMN_INDEX = 5;
    private static final int COLUMN_COUNT = 6;
    private static final String GROUP_COLUMN = "Group";

    /**
     * Kept so initialize can pass it to fillEmptyAnnotationTypes after the type array is
     * reallocated.
     */
    private final boolean hideAnnotationTypeColumn;

    public SampleAnnotationsEditorTableModel(List<DataColumn> annotations, List<AnnotationInfo> annotationInfoList,
                                             String variablesKey, String variableTypesKey,
                                             String referenceLevelsKey, boolean hideAnnotationTypeColumn) {
        super(annotations, annotationInfoList, variablesKey, variableTypesKey,
                referenceLevelsKey, hideAnnotationTypeColumn);
        this.hideAnnotationTypeColumn = hideAnnotationTypeColumn;
    }


    @Override
    public void initialize() {
        // External annotations always go to the experiment group. Otherwise a non-categorical
        // annotation described as an identifier moves to the additional attributes group, and
        // every other description is left as is.
        for (DataColumn annotation : annotations) {
            if (isExternal(annotation)) {
                annotation.setDescription(AnnotationDescription.EXPERIMENT_ANNOTATIONS.getLabel());
            } else if (isNotCategorical(annotation) && isIdentifier(annotation)) {
                annotation.setDescription(AnnotationDescription.ADDITIONAL_ATTRIBUTES.getLabel());
            }
        }
        // List.sort is stable and rows with an unknown description sort after the known ones, so
        // such rows keep their relative input order.
        annotations.sort(new AnnotationComparator());
        // Allocated after sorting so each slot lines up with the sorted row order;
        // fillEmptyAnnotationTypes runs next with the same hide flag, and only then does the
        // superclass initialization run.
        annotationTypes = new AnnotationType[annotations.size()];
        fillEmptyAnnotationTypes(hideAnnotationTypeColumn);

        super.initialize();
    }


    private boolean isExternal(DataColumn annotation) {
        return annotation != null
                && annotation.getAttributes().containsKey("external");
    }

    private boolean isNotCategorical(DataColumn annotation) {
        return annotation != null
                && annotationTypes[annotations.indexOf(annotation)] != AnnotationType.Categorical;
    }

    private boolean isIdentifier(DataColumn annotation) {
        if (annotation == null) {
            return false;
        }
        String description = annotation.getDescription();
        return description != null
                && description.equals(AnnotationDescription.IDENTIFIERS.getLabel());
    }


    @Override
    public int getRowCount() {
        return annotations.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_COUNT;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case GROUP_COLUMN_INDEX:
                return GROUP_COLUMN;
            case SELECT_ID_COLUMN_INDEX:
                return "Identifier";
            case SELECT_COLUMN_INDEX:
                return "Use in Analysis";
            case NAME_COLUMN_INDEX:
                return "Annotation";
            case TYPE_COLUMN_INDEX:
                return "Choose Type";
            case CATEGORICAL_COLUMN_INDEX:
                return "Categorical Reference";
            default:
                throw new RuntimeException("There is no column with index " + columnIndex +
                        " available in annotation table.");
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == SELECT_ID_COLUMN_INDEX || columnIndex == SELECT_COLUMN_INDEX ?
                boolean.class : String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case GROUP_COLUMN_INDEX:
                return annotations.get(rowIndex).getDescription();
            case SELECT_ID_COLUMN_INDEX:
                return selectIDList[rowIndex];
            case SELECT_COLUMN_INDEX:
                return selectList[rowIndex];
            case NAME_COLUMN_INDEX:
                DataColumn annotation = annotations.get(rowIndex);
                return annotation.getName();
            case TYPE_COLUMN_INDEX:
                return annotationTypes[rowIndex].getLabel();
            case CATEGORICAL_COLUMN_INDEX:
                // Non-categorical rows return null, so the reference cell stays empty unless the
                // row's type is Categorical.
                return annotationTypes[rowIndex] == AnnotationType.Categorical
                        ? categoryValues[rowIndex]
                        : null;
            default:
                throw new RuntimeException("There is no column with index " + columnIndex +
                        " available in annotation table.");
        }
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case SELECT_ID_COLUMN_INDEX: {
                // Makes sure the ID list exists, then turns every null analysis flag into false,
                // which clears the null left on a previous identifier row. For example, moving the
                // ID from row 1 to row 3 sets row 1's flag to false here and row 3's to null in
                // the timer.
                initializeSelectIDList();
                selectIDList[rowIndex] = (Boolean) aValue;
                for (int i = 0; i < selectList.length; i++) {
                    if (selectList[i] == null) {
                        selectList[i] = false;
                    }
                }
                // Runs once, 100 ms later on the Swing event thread, after this call has returned.
                // A checked ID enables the dependent columns, blanks that row's analysis flag and
                // records its name as id; an unchecked one disables them and clears id.
                Timer timer = new Timer(100, (e) -> {
                    if ((Boolean) aValue) {
                        setEnabledColumns(getTable(), true);
                        selectList[rowIndex] = null;
                        id = annotations.get(rowIndex).getName();
                    } else {
                        setEnabledColumns(getTable(), false);
                        id = null;
                    }
                    getTable().updateUI();
                });
                timer.setRepeats(false);
                timer.start();
                break;
            }
            case SELECT_COLUMN_INDEX: {
                selectList[rowIndex] = (Boolean) aValue;
                break;
            }
            case TYPE_COLUMN_INDEX: {
                AnnotationType annotationType = AnnotationType.getAnnotationType(aValue.toString());
                // Text that maps to None leaves the row's previous type in place and skips the
                // refresh.
                if (annotationType != AnnotationType.None) {
                    annotationTypes[rowIndex] = annotationType;
                    getTable().updateUI();
                }
                break;
            }
            case CATEGORICAL_COLUMN_INDEX: {
                categoryValues[rowIndex] = aValue.toString();
                break;
            }
            default:
                break;
        }
    }

    public boolean isCellSpanOn() {
        return true;
    }


    @Override
    public void customizeTable(SortableTable table) {
        table.setSortable(false);
        // Sorting is turned off first so the row order from initialize is kept; grouping on column
        // 0 then gathers rows sharing a description under one header row.
        DefaultGroupTableModel groupTableModel = new DefaultGroupTableModel(this);
        table.setModel(groupTableModel);
        groupTableModel.addGroupColumn(GROUP_COLUMN_INDEX, GROUP_COLUMN_INDEX);
        groupTableModel.groupAndRefresh();

        for (Object row : groupTableModel.getRows()) {
            // Any row whose value at index 2 contains the file-name label gets true written to
            // index 0. Rows whose text contains the additional-attributes label start collapsed.
            if (((Row) row).getValueAt(SELECT_COLUMN_INDEX).toString().contains(ColumnName.FILE_NAME.getLabel())) {
                ((Row) row).setValueAt(true, GROUP_COLUMN_INDEX);
            }
            if (row.toString().contains(AnnotationDescription.ADDITIONAL_ATTRIBUTES.getLabel())) {
                groupTableModel.collapseRows(Lists.newArrayList(row), true);
            }
        }
        super.customizeTable(table);

        table.setCellStyleProvider((model, rowIndex, columnIndex) -> {
            CellStyle cellStyle = new CellStyle();
            // Row 0 keeps the default style. After it, even rows take ODD_ROW_TABLE_BACKGROUND and
            // odd rows take EVEN_ROW_TABLE_BACKGROUND, so row 1 gets the even constant and row 2
            // the odd one.
            if (rowIndex != 0) {
                if (rowIndex % 2 == 0) {
                    cellStyle.setBackground(UIConstants.ODD_ROW_TABLE_BACKGROUND);
                } else {
                    cellStyle.setBackground(UIConstants.EVEN_ROW_TABLE_BACKGROUND);
                }
            }
            return cellStyle;
        });
    }

    @Override
    public int getSelectIdColumnIndex() {
        return SELECT_ID_COLUMN_INDEX;
    }

    @Override
    public int getSelectColumnIndex() {
        return SELECT_COLUMN_INDEX;
    }

    @Override
    public int getNameColumnIndex() {
        return NAME_COLUMN_INDEX;
    }

    @Override
    public int getTypeColumnIndex() {
        return TYPE_COLUMN_INDEX;
    }

    @Override
    public int getCategoricalColumnIndex() {
        return CATEGORICAL_COLUMN_INDEX;
    }

    @Override
    protected void setEnabledColumn(SortableTable table, int columnIndex, boolean enabled) {
        // The index is lowered by one before the column model lookup, so model column 2 maps to
        // table column 1. The enabled flag is then set on the renderer component produced for each
        // row, and a column without its own renderer is skipped.
        columnIndex--;
        TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);
        TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
        if (cellRenderer != null) {
            for (int i = 0; i < table.getRowCount(); i++) {
                Component component = cellRenderer.getTableCellRendererComponent(table,
                        table.getValueAt(i, columnIndex), false, false, i, columnIndex);
                component.setEnabled(enabled);
            }
        }
    }

    @Override
    protected JComboBox getCategoryBox(JTable table, int row) {
        // The box is looked up by whatever the grouped row holds at index 2, the same index
        // customizeTable reads when matching file-name rows. The local name shadows the imported
        // ColumnName type here.
        Object ColumnName = ((GroupTable) table).getRowAt(row).getValueAt(SELECT_COLUMN_INDEX);
        return categoryBoxes.get(ColumnName);
    }

    @Override
    protected DataColumn getAnnotationDataColumn(JTable table, int row) {
        if (table != null) {
            // The table row becomes a grouped-model row, then drops by one for the row's parent
            // and one more for each group node before it, removing header rows. For example,
            // grouped row 5 under the second group drops by 2 to annotation index 3. With a null
            // table the row is used as given.
            row = getTable().getActualRowAt(row);
            for (Object parent = ((GroupTable) table).getRowAt(row).getParent(); parent != null; parent = ((Node) parent).getPreviousSibling()) {
                row--;
            }
        }
        return annotations.get(row);
    }

    /**
     * Orders by the description enum's declaration order; a null or unrecognised description
     * sorts after every known one.
     */
    private static class AnnotationComparator implements Comparator<DataColumn> {
        @Override
        public int compare(DataColumn o1, DataColumn o2) {
            return Integer.compare(rank(o1), rank(o2));
        }

        private static int rank(DataColumn column) {
            String description = column.getDescription();
            AnnotationDescription ad = description == null
                    ? null : AnnotationDescription.getAnnotationDescription(description);
            return ad == null ? AnnotationDescription.values().length : ad.ordinal();
        }
    }
}
