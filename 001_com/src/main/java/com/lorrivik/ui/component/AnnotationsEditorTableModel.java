/*
 * Backs an editable Swing table in which each row is one data column: the user checks one row as
 * identifier, ticks rows to use in analysis, sets each row's type and, for categorical rows, a
 * reference level. Per-row state lives in parallel arrays indexed by position in annotations,
 * while per-name combo boxes and distinct value sets are rebuilt by initialize. addAnnotations
 * must assign types before initialize runs, because building the type boxes reads annotationTypes.
 * The use column becomes editable only once an identifier is chosen, and getResult turns the
 * ticked rows into c(...) list strings stored under the three configured keys.
 */
package com.lorrivik.ui.component;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.StringUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.EmptyIfNullBooleanCheckBoxCellRenderer;
import com.lorrivik.ui.component.renderer.RightSideIconCellRenderer;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.StringUtils;
import org.joda.primitives.list.PrimitiveList;

public class AnnotationsEditorTableModel extends DataChangeSupportTableModelImpl implements UIConstants {
    /**
     * Model column positions; getColumnName maps each to the header text below, and customizeTable
     * finds columns by that text, so indices and names must stay paired.
     */
    public static final int SELECT_ID_COLUMN_INDEX = 0;
    public static final int SELECT_COLUMN_INDEX = 1;
    public static final int NAME_COLUMN_INDEX = 2;
    public static final int TYPE_COLUMN_INDEX = 3;
    public static final int CATEGORICAL_COLUMN_INDEX = 4;
    public static final int COLUMN_COUNT = 5;

    public static final AnnotationType DEFAULT_TYPE = AnnotationType.Continuous;

    public static final String SELECT_ID_COLUMN = "Identifier";
    public static final String SELECT_COLUMN = "Use in Analysis";
    public static final String NAME_COLUMN = "Annotation";
    public static final String TYPE_COLUMN = "Choose Type";
    public static final String CATEGORICAL_COLUMN = "Categorical Reference";

    /**
     * Value that getResult stores under each key when no row is ticked.
     */
    public static final String NULL = "NULL";

    /**
     * Row order of the table; every per-row array below is indexed by position in this list.
     */
    private final List<DataColumn> annotations = new LinkedList<DataColumn>();
    /**
     * Subset of rows that may serve as identifier, as chosen by AnnotationUtil; only these rows
     * get an editable identifier checkbox.
     */
    private final List<DataColumn> idAnnotations = new LinkedList<DataColumn>();

    /**
     * Per-row use-in-analysis flag; null marks the current identifier row, which isCellEditable
     * then locks and getResult treats as unticked.
     */
    private Boolean[] selectList;
    /**
     * Identifier flag per row: false for eligible rows, null for the rest, and true for at most
     * the one row last checked.
     */
    private Boolean[] selectIDList;
    private AnnotationType[] annotationTypes;
    /**
     * Chosen reference level per row, read only for rows typed Categorical.
     */
    private String[] categoryValues;

    /**
     * Distinct trimmed values of each annotation, keyed by name, in first-seen data order.
     */
    private final Map<String, Set<String>> categories = new HashMap<String, Set<String>>();

    /**
     * Combo boxes cached per annotation name and handed out by the cell editors; rows that share a
     * name share one box.
     */
    private final Map<String, JComboBox> categoryBoxes = new HashMap<String, JComboBox>();
    private final Map<String, JComboBox> typeBoxes = new HashMap<String, JComboBox>();
    private final List<AnnotationInfo> annotationInfoList;
    /**
     * Set by setEnabledColumns; gates editing of the name, type and categorical columns.
     */
    private boolean editable = false;
    /**
     * Set by setId; when false the identifier checkbox cannot be edited.
     */
    private boolean idColumnEnable = true;
    /**
     * Name of the identifier annotation, or null while none is checked.
     */
    private String id;

    /**
     * Result keys used by getResult; a null or empty key leaves its entry out of the result map.
     */
    final String variablesKey;
    final String variableTypesKey;
    final String referenceLevelsKey;

    public AnnotationsEditorTableModel(List<DataColumn> annotations, List<AnnotationInfo> annotationInfoList, String variablesKey, String variableTypesKey, String referenceLevelsKey, boolean hideAnnotationTypeColumn) {
        this.annotationInfoList = annotationInfoList;
        this.variablesKey = variablesKey;
        this.variableTypesKey = variableTypesKey;
        this.referenceLevelsKey = referenceLevelsKey;

        // addAnnotations already ends with initialize, so this second call rebuilds the maps and
        // boxes again while keeping selections and reference levels by position.
        addAnnotations(annotations, hideAnnotationTypeColumn);
        initialize();
    }

    public String getReferenceLevelsKey() {
        return referenceLevelsKey;
    }

    public String getVariableTypesKey() {
        return variableTypesKey;
    }

    public String getVariablesKey() {
        return variablesKey;
    }

    public List<AnnotationInfo> getAnnotationInfoList() {
        return annotationInfoList;
    }

    /**
     * Puts the same element in every slot; callers pass false, autoboxed to Boolean.FALSE.
     */
    private void initializeArrayWithElements(Object element, Object[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = element;
        }
    }

    /**
     * Order matters: createDefaultCategoryValues reads the categories map and combo boxes that
     * populateCategoriesMap has just rebuilt.
     */
    public void initialize() {
        populateCategoriesMap(annotations);

        createDefaultCategoryValues(annotations);

        // Existing flags are kept by position and new rows start unticked; for example 3 old flags
        // with 5 rows leaves rows 3 and 4 false.
        if (selectList != null) {
            final Boolean[] newSelectedList = new Boolean[annotations.size()];
            initializeArrayWithElements(false, newSelectedList);
            System.arraycopy(selectList, 0, newSelectedList, 0, selectList.length);
            selectList = newSelectedList;
        } else {
            selectList = new Boolean[annotations.size()];
            initializeArrayWithElements(false, selectList);
        }

        initializeSelectIDList();
    }

    /**
     * Starts from an all-null array each time, so any earlier identifier check is cleared and only
     * eligible rows get false.
     */
    private void initializeSelectIDList() {
        selectIDList = new Boolean[annotations.size()];

        for (DataColumn annotation : idAnnotations) {
            int index = annotations.indexOf(annotation);
            selectIDList[index] = false;
        }
    }

    /**
     * Also rebuilds the per-name combo boxes, so it needs annotationTypes filled for every row
     * before it runs.
     */
    private void populateCategoriesMap(List<DataColumn> annotations) {
        categories.clear();

        for (int i = 0; i < annotations.size(); i++) {
            DataColumn annotation = annotations.get(i);

            final PrimitiveList data = annotation.getData();
            // Distinct values in data order; "", "NA" and null are dropped before trimming, so
            // values that differ only by surrounding spaces collapse into one entry.
            Set<Object> dataSet = new LinkedHashSet<Object>(data);
            dataSet.removeAll(Lists.newArrayList("", "NA", null));
            Set<String> dataSetWithTrimmedValues = new LinkedHashSet<String>();
            for (Object value : dataSet) {
                dataSetWithTrimmedValues.add(value.toString().trim());
            }
            categories.put(annotation.getName(), dataSetWithTrimmedValues);

            // A column with no usable values still gets a box holding the single choice "NA".
            final JComboBox<Object> categoryComboBox = new JComboBox<Object>(dataSetWithTrimmedValues.isEmpty() ? Sets.newHashSet("NA").toArray() : dataSetWithTrimmedValues.toArray());
            categoryBoxes.put(annotation.getName(), categoryComboBox);


            // Stays true only when each distinct value reads true or false ignoring case, or when
            // there are none; it decides which type labels the box offers.
            boolean needToAddBoolean = true;
            for (Object o : dataSetWithTrimmedValues) {
                String str = o.toString().toLowerCase();
                if (!str.equals("true") && !str.equals("false") && !str.equals("NA")) {
                    needToAddBoolean = false;
                }
            }
            final JComboBox<String> typeComboBox = new JComboBox<String>(AnnotationType.getStringValues(needToAddBoolean));
            typeComboBox.setSelectedItem(annotationTypes[i].getLabel());
            // Fires on a choice in the box; the row is the table's selected view row converted to
            // a model row, not the loop index.
            typeComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final AnnotationType annotationType = AnnotationType.getAnnotationType(typeComboBox.getSelectedItem().toString());
                    int selectedRow = AnnotationsEditorTableModel.this.getTable().getActualRowAt(AnnotationsEditorTableModel.this.getTable().getSelectedRow());
                    // Choosing None is refused: the box is set back to the row's stored type label
                    // instead of writing it.
                    if (annotationType != AnnotationType.None){
                        AnnotationsEditorTableModel.this.setValueAt(typeComboBox.getSelectedItem(), selectedRow, TYPE_COLUMN_INDEX);
                    } else {
                        typeComboBox.setSelectedItem(AnnotationsEditorTableModel.this.annotationTypes[selectedRow].getLabel());
                    }
                    // Ends editing right away so the table leaves the combo box once a choice is
                    // made.
                    AnnotationsEditorTableModel.this.getTable().getCellEditor().stopCellEditing();
                }
            });
            typeBoxes.put(annotation.getName(), typeComboBox);
        }
    }

    /**
     * Boxes were just recreated, so earlier reference levels are copied by position and selected
     * again in the new boxes.
     */
    private void createDefaultCategoryValues(List<DataColumn> annotations) {
        final String[] previousValues = categoryValues;
        categoryValues = new String[categories.size()];

        for (int i = 0; i < annotations.size(); i++) {
            DataColumn annotation = annotations.get(i);

            if (previousValues != null && i < previousValues.length) {
                categoryValues[i] = previousValues[i];
                categoryBoxes.get(annotation.getName()).setSelectedItem(previousValues[i]);
                continue;
            }

            // A new row defaults to the first distinct value in data order, or "NA" when there is
            // none; for data "", "low", "high", "low" the default is "low".
            Set dataSet = categories.get(annotation.getName());
            Object next = dataSet.isEmpty() ? null : dataSet.iterator().next();
            categoryValues[i] = next != null ? next.toString() : "NA";
        }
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
            case SELECT_ID_COLUMN_INDEX:
                return SELECT_ID_COLUMN;
            case SELECT_COLUMN_INDEX:
                return SELECT_COLUMN;
            case NAME_COLUMN_INDEX:
                return NAME_COLUMN;
            case TYPE_COLUMN_INDEX:
                return TYPE_COLUMN;
            case CATEGORICAL_COLUMN_INDEX:
                return CATEGORICAL_COLUMN;
        }
        throw new RuntimeException("There is no column with index " + columnIndex + " available in annotation table.");
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Both checkbox columns report the primitive boolean class; the rest show text.
        return columnIndex == SELECT_ID_COLUMN_INDEX || columnIndex == SELECT_COLUMN_INDEX ? Boolean.TYPE : String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == SELECT_ID_COLUMN_INDEX) {
            // Identifier checkbox: only for eligible rows, and only while setId has not locked the
            // column.
            return idAnnotations.contains(annotations.get(rowIndex)) && idColumnEnable;
        } else if (columnIndex == SELECT_COLUMN_INDEX) {
            // Use checkbox: needs a chosen identifier, and the identifier row itself, whose flag
            // is null, stays locked.
            return id != null && !id.isEmpty() && selectList[rowIndex] != null;
        } else if (editable) {
            if (columnIndex == CATEGORICAL_COLUMN_INDEX) {
                return annotationTypes[rowIndex] == AnnotationType.Categorical;
            } else {
                // Of the columns left here, the type column is editable and the name column never
                // is.
                return columnIndex == TYPE_COLUMN_INDEX || columnIndex != NAME_COLUMN_INDEX;
            }
        } else {
            return false;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case SELECT_ID_COLUMN_INDEX:
                return selectIDList[rowIndex];
            case SELECT_COLUMN_INDEX:
                return selectList[rowIndex];
            case NAME_COLUMN_INDEX:
                final DataColumn annotation = annotations.get(rowIndex);
                return annotation.getName();
            case TYPE_COLUMN_INDEX:
                return annotationTypes[rowIndex].getLabel();
            case CATEGORICAL_COLUMN_INDEX:
                // Non-categorical rows return null here, so their reference cell shows blank.
                return annotationTypes[rowIndex] == AnnotationType.Categorical ? categoryValues[rowIndex] : null;
            default:
                throw new RuntimeException("There is no column with index " + columnIndex + " available in annotation table.");
        }
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case SELECT_ID_COLUMN_INDEX:
                // Clearing all identifier flags first keeps at most one row checked.
                initializeSelectIDList();
                selectIDList[rowIndex] = (Boolean) aValue;
                // Restores the previous identifier row, marked null, to an unticked use flag.
                for (int i = 0; i < selectList.length; i++) {
                    if (selectList[i] == null) {
                        selectList[i] = false;
                    }
                }
                // Single-shot Swing timer: about 100 ms later, on the event dispatch thread, a
                // check enables the other columns, locks this row out of the use column and
                // records its name as id, while an uncheck disables them and clears id.
                Timer timer = new Timer(100, new ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        if ((Boolean) aValue) {
                            setEnabledColumns(getTable(), true);
                            selectList[rowIndex] = null;
                            id = annotations.get(rowIndex).getName();
                        } else {
                            setEnabledColumns(getTable(), false);
                            id = null;
                        }
                        getTable().updateUI();
                    }
                });
                timer.setRepeats(false);
                timer.start();
                break;

            case SELECT_COLUMN_INDEX:
                selectList[rowIndex] = (Boolean) aValue;
                break;
            case TYPE_COLUMN_INDEX:
                // Labels that map to None are ignored and leave the row's type unchanged;
                // otherwise the table repaints so the reference column shows or hides.
                final AnnotationType annotationType = AnnotationType.getAnnotationType(aValue.toString());
                if (annotationType != AnnotationType.None){
                    annotationTypes[rowIndex] = annotationType;
                    getTable().updateUI();
                }
                break;
            case CATEGORICAL_COLUMN_INDEX:
                categoryValues[rowIndex] = aValue.toString();
        }
    }

    /**
     * Listeners are discarded, so no model events reach the table; changes show through the
     * explicit updateUI calls.
     */
    @Override
    public void addTableModelListener(TableModelListener l) {}

    @Override
    public void removeTableModelListener(TableModelListener l) {}

    /**
     * Returns the live list backing the rows, not a copy.
     */
    public List<DataColumn> getAnnotations() {
        return annotations;
    }

    /**
     * Replaces the rows and recomputes identifier eligibility; types already assigned are kept by
     * position and only new positions get one, so 3 typed rows growing to 5 types just rows 3 and
     * 4.
     */
    public void addAnnotations(List<DataColumn> annotations, boolean hideAnnotationTypeColumn) {
        this.annotations.clear();
        this.annotations.addAll(annotations);
        idAnnotations.clear();
        idAnnotations.addAll(AnnotationUtil.getAnnotationToUseAsId(annotations));
        int length = 0;
        if (annotationTypes != null) {
            length = annotationTypes.length;
            AnnotationType[] extendedAnnotationTypes = new AnnotationType[this.annotations.size()];
            System.arraycopy(annotationTypes, 0, extendedAnnotationTypes, 0, length);
            annotationTypes = extendedAnnotationTypes;
        } else {
            annotationTypes = new AnnotationType[this.annotations.size()];
        }

        for (int i = length; i < annotationTypes.length; i++) {
            // With the type column hidden, each new row is treated as Categorical.
            if (hideAnnotationTypeColumn) {
                annotationTypes[i] = AnnotationType.Categorical;
            } else {
                DataColumn annotation = this.annotations.get(i);
                boolean typePassed = false;
                // The loop does not stop at a match, so with several infos of the same full name
                // the last one wins; with none the type is inferred from the column itself.
                for (AnnotationInfo annotationInfo : annotationInfoList) {
                    if (annotationInfo.getFullName().equals(annotation.getName())) {
                        annotationTypes[i] = annotationInfo.getType();
                        typePassed = true;
                    }
                }
                if (!typePassed) {
                    annotationTypes[i] = AnnotationType.getAnnotationType(annotation);
                }
            }
        }
        // Runs only after every row has a type, which populateCategoriesMap needs when it
        // preselects the type boxes.
        initialize();
    }

    @Override
    public void customizeTable(SortableTable table) {
        // Looks columns up by header text; the checkbox renderers set here are what
        // setEnabledBooleanColumn later casts, so this must run before any enable or setId call.
        TableColumn booleanColumn = table.getColumn(SELECT_ID_COLUMN);
        booleanColumn.setCellRenderer(new EmptyIfNullBooleanCheckBoxCellRenderer());
        booleanColumn.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
        booleanColumn.setPreferredWidth(30);
        booleanColumn = table.getColumn(SELECT_COLUMN);
        booleanColumn.setCellRenderer(new EmptyIfNullBooleanCheckBoxCellRenderer());
        booleanColumn.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
        booleanColumn.setPreferredWidth(30);
        TableColumn nameColumn = table.getColumn(NAME_COLUMN);
        nameColumn.setCellRenderer(new DefaultTableCellRenderer());
        TableColumn typeColumn = table.getColumn(TYPE_COLUMN);
        typeColumn.setCellRenderer(new RightSideIconCellRenderer(AppIconTheme.loadIcon(Icons.COMBO_BOX_ARROW_BOTTOM)));
        // Both editors hand out the cached per-name combo boxes.
        typeColumn.setCellEditor(new AnnotationTypeCellEditor());
        TableColumn categoricalColumn = table.getColumn(CATEGORICAL_COLUMN);
        categoricalColumn.setCellRenderer(new RightSideIconCellRenderer(AppIconTheme.loadIcon(Icons.COMBO_BOX_ARROW_BOTTOM)));
        categoricalColumn.setCellEditor(new CategoryCellEditor());
    }

    /**
     * The editable flag set here is what isCellEditable checks for the name, type and categorical
     * columns.
     */
    public void setEnabledColumns(SortableTable table, boolean enabled) {
        setEnabledBooleanColumn(table, SELECT_COLUMN, enabled);
        setEnabledColumn(table, NAME_COLUMN_INDEX, enabled);
        setEnabledColumn(table, TYPE_COLUMN_INDEX, enabled);
        setEnabledColumn(table, CATEGORICAL_COLUMN_INDEX, enabled);
        editable = enabled;
    }

    /**
     * Casts the renderer, so the column must already use the renderer installed by customizeTable.
     */
    private void setEnabledBooleanColumn(SortableTable table, String columnName, boolean enabled) {
        final TableColumn booleanColumn = table.getColumn(columnName);
        ((EmptyIfNullBooleanCheckBoxCellRenderer) booleanColumn.getCellRenderer()).setEnabledFlag(enabled);
    }

    /**
     * Asks the renderer for its component once per row and sets that component's enabled state.
     */
    private void setEnabledColumn(SortableTable table, int columnIndex, boolean enabled) {
        final TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);
        final TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
        for (int i = 0; i < table.getRowCount(); i++) {
            Component component = cellRenderer.getTableCellRendererComponent(
                    table, table.getValueAt(i, columnIndex), false, false, i, columnIndex);
            component.setEnabled(enabled);
        }
    }

    @Override
    public int getDataRowCount() {
        return 0;
    }


    public Map<String, String> getResult() {

        // Builds three parallel lists from the ticked rows; with rows "age" (Categorical, level
        // "low") and "dose" (Continuous) the levels come out as c("low", NA).
        final HashMap<String, String> result = new HashMap<String, String>();
        final String nullString = NULL;

        String prefix = "c(";
        StringBuilder variables = new StringBuilder(prefix);
        StringBuilder variableTypes = new StringBuilder(prefix);
        StringBuilder referenceLevels = new StringBuilder(prefix);
        int count = 0;

        for (int i = 0; i < selectList.length; i++) {
            DataColumn annotation = annotations.get(i);
            // Null counts as unticked, which leaves out the identifier row.
            if (selectList[i] != null && selectList[i]) {
                count++;
                variables.append("\"");
                variables.append(StringUtil.replaceAllSpecialCharactersAsDot(annotation.getName()));
                variables.append("\"");
                // A row with no type falls back to Continuous.
                final AnnotationType annotationType = annotationTypes[i] != null ? annotationTypes[i] : DEFAULT_TYPE;
                variableTypes.append("\"").append(AnnotationType.getNameForSaving(annotationType)).append("\"");
                if (annotationType == AnnotationType.Categorical) {
                    referenceLevels.append("\"").append(StringUtil.replaceSlashesAsDot(categoryValues[i])).append("\"");
                } else {
                    referenceLevels.append("NA");
                }

                // Each entry ends with ", ", and the two deleteCharAt calls below strip the last
                // one.
                variables.append(", ");
                variableTypes.append(", ");
                referenceLevels.append(", ");
            }
        }

        variables.deleteCharAt(variables.length() - 1).deleteCharAt(variables.length() - 1);
        variableTypes.deleteCharAt(variableTypes.length() - 1).deleteCharAt(variableTypes.length() - 1);
        referenceLevels.deleteCharAt(referenceLevels.length() - 1).deleteCharAt(referenceLevels.length() - 1);

        // A single pick is written bare, without "c(" or ")", for example "age"; with none picked
        // the deletions eat "c(" itself, but the keys then get NULL instead.
        if (count == 1) {
            variables.replace(0, prefix.length(), "");
            variableTypes.replace(0, prefix.length(), "");
            referenceLevels.replace(0, prefix.length(), "");
        } else {
            variables.append(")");
            variableTypes.append(")");
            referenceLevels.append(")");
        }

        if (!StringUtils.isEmpty(variablesKey)) {
            result.put(variablesKey, count > 0 ? variables.toString() : nullString);
        }
        if (!StringUtils.isEmpty(variableTypesKey)) {
            result.put(variableTypesKey, count > 0 ? variableTypes.toString() : nullString);
        }
        if (!StringUtils.isEmpty(referenceLevelsKey)) {
            result.put(referenceLevelsKey, count > 0 ? referenceLevels.toString() : nullString);
        }

        return result;
    }

    public AnnotationType[] getAnnotationTypes() {
        return annotationTypes;
    }

    /**
     * Needs the table attached, since it checks rows through setValueAt and its timer and casts
     * the identifier column renderer; a null or empty id does nothing.
     */
    public void setId(String id, boolean enabled) {
        if (id != null && !id.isEmpty()) {
            for (int i = 0; i < annotations.size(); i++) {
                DataColumn annotation = annotations.get(i);
                if (annotation.getName().equals(id)) {
                    // Column 0 is the identifier column, so this follows the same path as a user
                    // checking the box.
                    setValueAt(true, i, 0);
                    setEnabledBooleanColumn(getTable(), SELECT_ID_COLUMN, enabled);
                    idColumnEnable = enabled;
                }
            }
        }
    }

    /**
     * Collects ticked rows with the name after StringUtil's special-character replacement, the raw
     * name, and the row's type.
     */
    public List<AnnotationInfo> getSelectedAnnotations() {
        List<AnnotationInfo> result = new ArrayList<AnnotationInfo>();
        for (int i = 0; i < selectList.length; i++) {
            if (selectList[i] != null && selectList[i]) {
                DataColumn annotation = annotations.get(i);
                String name = annotation.getName();
                AnnotationInfo info = new AnnotationInfo(StringUtil.replaceAllSpecialCharactersAsDot(name), name, annotationTypes[i]);
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Maps each ticked Categorical row's name to its distinct value set, the same set instance
     * held in categories.
     */
    public Map<String, Set<String>> getAnnotationsForBaseline() {
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        for (int i = 0; i < selectList.length; i++) {
            if (selectList[i] != null && selectList[i]) {
                if (annotationTypes[i] != null) {
                    if (annotationTypes[i] == AnnotationType.Categorical) {
                        DataColumn annotation = annotations.get(i);
                        final String name = annotation.getName();
                        result.put(name, categories.get(name));
                    }
                }
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    /**
     * Editor for the reference-level column; JTable passes the box's selected item to setValueAt
     * when editing stops.
     */
    private class CategoryCellEditor extends AbstractCellEditor implements TableCellEditor {

        private JComboBox current;

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The table gives a view row; it is converted to a model row through the model's own
            // table before the name lookup.
            if (table != null) {
                row = AnnotationsEditorTableModel.this.getTable().getActualRowAt(row);
            }
            final DataColumn annotation = AnnotationsEditorTableModel.this.annotations.get(row);
            current = AnnotationsEditorTableModel.this.categoryBoxes.get(annotation.getName());
            return current;
        }

        @Override
        public Object getCellEditorValue() {
            return current.getSelectedItem();
        }

    }

    /**
     * Editor for the type column; its box's action listener also writes the value and stops
     * editing.
     */
    private class AnnotationTypeCellEditor extends AbstractCellEditor implements TableCellEditor {

        private JComboBox current;

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            if (table != null) {
                row = AnnotationsEditorTableModel.this.getTable().getActualRowAt(row);
            }
            final DataColumn annotation = AnnotationsEditorTableModel.this.annotations.get(row);
            current = AnnotationsEditorTableModel.this.typeBoxes.get(annotation.getName());
            return current;
        }

        @Override
        public Object getCellEditorValue() {
            return current.getSelectedItem();
        }

    }

}
