/*
 * Backs a JIDE sortable table where the user marks one annotation column as the identifier, ticks
 * which other columns to use in an analysis, picks each column's type and, for categorical
 * columns, a reference level. Each row is a DataColumn, and the state behind it sits in parallel
 * arrays indexed by model row: selectList, selectIDList, annotationTypes and categoryValues.
 * addAnnotations must run before initialize, because populateCategoriesMap reads annotationTypes
 * while building each row's type combo box. Edits come in through setValueAt, from cell editors
 * that hand out per-annotation combo boxes cached by name. Callers read the outcome through
 * getResult as c(...) strings, or through the map and list getters.
 */
package com.lorrivik.ui.component;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.GroupTable;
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

import org.apache.commons.lang3.StringUtils;
import org.joda.primitives.list.PrimitiveList;

public class AnnotationsEditorTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * Column positions; getColumnName, getValueAt and setValueAt switch on these, and
     * customizeTable finds columns by the matching header names, so index and header must stay
     * paired.
     */
    public static final int SELECT_ID_COLUMN_INDEX = 0;
    public static final int SELECT_COLUMN_INDEX = 1;
    public static final int NAME_COLUMN_INDEX = 2;
    public static final int TYPE_COLUMN_INDEX = 3;
    public static final int CATEGORICAL_COLUMN_INDEX = 4;
    public static final int COLUMN_COUNT = 5;

    /**
     * Used by getResult when a selected row has no type stored.
     */
    public static final AnnotationType DEFAULT_TYPE = AnnotationType.Continuous;

    public static final String SELECT_ID_COLUMN = "Identifier";
    public static final String SELECT_COLUMN = "Use in Analysis";
    public static final String NAME_COLUMN = "Annotation";
    public static final String TYPE_COLUMN = "Choose Type";
    public static final String CATEGORICAL_COLUMN = "Categorical Reference";
    /**
     * Value getResult stores under a key when no row is selected.
     */
    public static final String NULL = "NULL";

    /**
     * Row order here defines the model row index used by every parallel array below.
     */
    protected final List<DataColumn> annotations = new LinkedList<DataColumn>();
    /**
     * Holds one combo box per annotation name, offering that column's distinct values;
     * CategoryCellEditor hands these out.
     */
    protected final Map<String, JComboBox> categoryBoxes = new HashMap<String, JComboBox>();
    protected final List<AnnotationInfo> annotationInfoList;

    /**
     * Map keys for getResult; an empty or null key means that entry is left out of the result.
     */
    final String variablesKey;
    final String variableTypesKey;
    final String referenceLevelsKey;
    /**
     * Rows that AnnotationUtil judges usable as an identifier; only these get a non-null ID cell
     * and an editable ID checkbox.
     */
    private final List<DataColumn> idAnnotations = new LinkedList<DataColumn>();
    /**
     * Maps annotation name to its distinct trimmed values, with blanks, "NA" and nulls removed, in
     * first-seen order.
     */
    private final Map<String, Set<String>> categories = new HashMap<String, Set<String>>();
    private final Map<String, JComboBox> typeBoxes = new HashMap<>();
    /**
     * A null entry marks the row currently chosen as ID. isCellEditable and the result getters
     * skip that row.
     */
    protected Boolean[] selectList;
    /**
     * Null for rows that cannot be an ID, and false or true for eligible rows.
     */
    protected Boolean[] selectIDList;
    protected AnnotationType[] annotationTypes;
    protected String[] categoryValues;
    /**
     * Name of the annotation ticked as ID, or null; the "Use in Analysis" column is editable only
     * while this is set.
     */
    protected String id;
    /**
     * Set by setEnabledColumns; while false, the name, type and categorical columns are read-only.
     */
    private boolean editable = false;
    /**
     * Set by setId; while false, even eligible ID cells cannot be edited.
     */
    private boolean idColumnEnable = true;

    public AnnotationsEditorTableModel(List<DataColumn> annotations, List<AnnotationInfo> annotationInfoList,
                                       String variablesKey, String variableTypesKey, String referenceLevelsKey,
                                       boolean hideAnnotationTypeColumn) {
        this.annotationInfoList = annotationInfoList;
        this.variablesKey = variablesKey;
        this.variableTypesKey = variableTypesKey;
        this.referenceLevelsKey = referenceLevelsKey;

        // addAnnotations already ends with initialize(), so the second call only rebuilds the same
        // state again.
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

    private void initializeArrayWithElements(Object element, Object[] array) {
        for (int i = 0; i < array.length; i++) {
            array[i] = element;
        }
    }

    public void initialize() {
        populateCategoriesMap(annotations);
        createDefaultCategoryValues(annotations);

        // Keeps earlier "Use in Analysis" ticks by position and sets new rows to false. Old
        // entries past the current row count are dropped.
        if (selectList != null) {
            Boolean[] newSelectedList = new Boolean[annotations.size()];
            initializeArrayWithElements(false, newSelectedList);
            System.arraycopy(selectList, 0, newSelectedList, 0, Math.min(selectList.length, newSelectedList.length));
            selectList = newSelectedList;
        } else {
            selectList = new Boolean[annotations.size()];
            initializeArrayWithElements(false, selectList);
        }
        initializeSelectIDList();
    }

    /**
     * Builds a fresh array, so any earlier ID tick is wiped. Eligible rows start unticked, and the
     * rest stay null.
     */
    protected void initializeSelectIDList() {
        selectIDList = new Boolean[annotations.size()];
        for (DataColumn annotation : idAnnotations) {
            int index = annotations.indexOf(annotation);
            selectIDList[index] = false;
        }
    }

    /**
     * Rebuilds the category sets, but only overwrites combo boxes by name; boxes for names no
     * longer present remain in both maps.
     */
    @SuppressWarnings({"unchecked"})
    private void populateCategoriesMap(List<DataColumn> annotations) {
        categories.clear();
        for (int i = 0; i < annotations.size(); i++) {
            DataColumn annotation = annotations.get(i);
            PrimitiveList data = annotation.getData();
            Set<Object> dataSet = new LinkedHashSet<Object>(data);
            // The blanks, "NA" and nulls are removed before trimming. Example: data ["b", " a",
            // "b", ""] gives {"b", " a"} here and {"b", "a"} after the trim loop.
            dataSet.removeAll(Lists.newArrayList("", "NA", null));

            Set<String> dataSetWithTrimmedValues = new LinkedHashSet<String>();
            for (Object value : dataSet) {
                dataSetWithTrimmedValues.add(value.toString().trim());
            }

            categories.put(annotation.getName(), dataSetWithTrimmedValues);
            // With no usable values, the box offers a single "NA" so the editor never shows an
            // empty list.
            final JComboBox<Object> categoryComboBox = new JComboBox<Object>(dataSetWithTrimmedValues.isEmpty() ?
                    Sets.newHashSet("NA").toArray() : dataSetWithTrimmedValues.toArray());
            categoryBoxes.put(annotation.getName(), categoryComboBox);

            // Stays true only when every distinct value reads true or false ignoring case, or when
            // no values remain; the flag is passed to AnnotationType.getStringValues to choose the
            // labels offered.
            boolean needToAddBoolean = true;
            for (Object option : dataSetWithTrimmedValues) {
                final String lowerCaseValue = option.toString().toLowerCase();
                if (!lowerCaseValue.equals("true") && !lowerCaseValue.equals("false") && !lowerCaseValue.equals("NA")) {
                    needToAddBoolean = false;
                }
            }
            final JComboBox<String> typeComboBox = new JComboBox<String>(AnnotationType.getStringValues(needToAddBoolean));
            // Reads annotationTypes[i], so that array must already be sized and filled for the
            // current rows.
            typeComboBox.setSelectedItem(annotationTypes[i].getLabel());
            typeComboBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AnnotationType annotationType = AnnotationType.getAnnotationType(typeComboBox.getSelectedItem().toString());
                    // The selected row is a view index. It has to be mapped back to a model row
                    // (group rows or sorting) before indexing annotationTypes.
                    SortableTable table = getTable();
                    int selectedRow = table.getSelectedRow();
                    if (table instanceof GroupTable) {
                        selectedRow = ((DefaultGroupTableModel) getTable().getModel()).getActualRowAt(selectedRow);
                    } else {
                        selectedRow = table.getActualRowAt(selectedRow);
                    }
                    // Choosing None is refused: the box is set back to the row's stored type label
                    // and the model is left unchanged.
                    if (annotationType != AnnotationType.None) {
                        setValueAt(typeComboBox.getSelectedItem(), selectedRow, getTypeColumnIndex());
                    } else {
                        typeComboBox.setSelectedItem(annotationTypes[selectedRow].getLabel());
                    }
                    // Ends the edit from the listener so the table drops the combo box once a
                    // choice is made.
                    getTable().getCellEditor().stopCellEditing();
                }
            });
            typeBoxes.put(annotation.getName(), typeComboBox);
        }
    }

    /**
     * The default reference level is the first distinct value in data order, or "NA" when there is
     * none. With the example above, the default is "b".
     */
    private void createDefaultCategoryValues(List<DataColumn> annotations) {
        categoryValues = new String[annotations.size()];
        for (int i = 0; i < annotations.size(); i++) {
            DataColumn annotation = annotations.get(i);
            Set dataSet = categories.get(annotation.getName());
            Object next = dataSet != null && !dataSet.isEmpty() ? dataSet.iterator().next() : null;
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
            default:
                throw new RuntimeException("There is no column with index " + columnIndex + " available in annotation table.");
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // The two checkbox columns report boolean.class so the table treats them as check boxes;
        // all other columns are String.
        return (columnIndex == getSelectIdColumnIndex() || columnIndex == getSelectColumnIndex()) ? boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == getSelectIdColumnIndex()) {
            // An ID cell is editable only for eligible rows and only while setId has not locked
            // the column.
            return idAnnotations.contains(annotations.get(rowIndex)) && idColumnEnable;
        } else if (columnIndex == getSelectColumnIndex()) {
            // Needs a chosen ID, and the ID row's own entry is null, so that row cannot be ticked
            // for analysis.
            return id != null && !id.isEmpty() && selectList[rowIndex] != null;
        }
        if (editable) {
            if (columnIndex == getCategoricalColumnIndex()) {
                return annotationTypes[rowIndex] == AnnotationType.Categorical;
            }
            // Once the branches above are handled, this leaves the type column editable and the
            // name column read-only.
            return columnIndex == getTypeColumnIndex() || columnIndex != getNameColumnIndex();
        }
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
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
                // Non-categorical rows show an empty reference cell, although categoryValues keeps
                // its default.
                return annotationTypes[rowIndex] == AnnotationType.Categorical ? categoryValues[rowIndex] : null;
            default:
                throw new RuntimeException("There is no column with index " + columnIndex + " available in annotation table.");
        }
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case SELECT_ID_COLUMN_INDEX:
                // Resetting first means only one row can hold the ID tick at a time.
                initializeSelectIDList();
                selectIDList[rowIndex] = (Boolean) aValue;
                for (int i = 0; i < selectList.length; i++)
                    if (selectList[i] == null) selectList[i] = false;
                // The rest runs once, about 100 ms later, on the event dispatch thread. Code that
                // reads getId right after this call still sees the old value.
                Timer timer = new Timer(100, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if ((Boolean) aValue) {
                            setEnabledColumns(getTable(), true);
                            // Nulling the ID row's select entry drops it from getResult,
                            // getSelectedAnnotations and analysis editing.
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
                // The value is the label text from the type combo box; a label that maps to None
                // is ignored.
                AnnotationType annotationType = AnnotationType.getAnnotationType(aValue.toString());
                if (annotationType != AnnotationType.None) {
                    annotationTypes[rowIndex] = annotationType;
                    getTable().updateUI();
                }
                break;
            case CATEGORICAL_COLUMN_INDEX:
                // No check is made against the row's type; the value is only shown and used while
                // the row is Categorical.
                categoryValues[rowIndex] = aValue.toString();
                break;
        }
    }

    /**
     * Listener registration is ignored, so no TableModelListener is ever kept; refreshes happen
     * through updateUI calls on the table instead.
     */
    @Override
    public void addTableModelListener(TableModelListener l) {
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
    }

    public List<DataColumn> getAnnotations() {
        return annotations;
    }

    /**
     * Replaces the rows and recomputes which of them may serve as an ID. Existing types are copied
     * by position into an array sized to the new row count. Entries past the new row count are
     * dropped.
     */
    public void addAnnotations(List<DataColumn> annotations, boolean hideAnnotationTypeColumn) {
        this.annotations.clear();
        this.annotations.addAll(annotations);
        idAnnotations.clear();
        idAnnotations.addAll(AnnotationUtil.getAnnotationToUseAsId(annotations));
        int length = 0;
        if (annotationTypes != null) {
            length = Math.min(annotationTypes.length, this.annotations.size());
            AnnotationType[] extendedAnnotationTypes = new AnnotationType[this.annotations.size()];
            System.arraycopy(annotationTypes, 0, extendedAnnotationTypes, 0, length);
            annotationTypes = extendedAnnotationTypes;
        } else {
            annotationTypes = new AnnotationType[this.annotations.size()];
        }
        fillEmptyAnnotationTypes(hideAnnotationTypeColumn);
        initialize();
    }

    /**
     * Assigns every row, not only empty ones. With the type column hidden, all rows become
     * Categorical; otherwise a matching AnnotationInfo wins, the last match if several share the
     * name, and the type is inferred from the column data when none matches.
     */
    protected void fillEmptyAnnotationTypes(boolean hideAnnotationTypeColumn) {
        for (int i = 0; i < annotationTypes.length; i++) {
            if (hideAnnotationTypeColumn) {
                annotationTypes[i] = AnnotationType.Categorical;
            } else {
                DataColumn annotation = annotations.get(i);
                boolean typePassed = false;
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
    }

    @Override
    public void customizeTable(SortableTable table) {
        // Headers are looked up by name, so they must equal the strings getColumnName returns.
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        TableColumn booleanColumn = table.getColumn(SELECT_ID_COLUMN);
        booleanColumn.setCellRenderer(new EmptyIfNullBooleanCheckBoxCellRenderer());
        // Both checkbox columns share the EDITOR_BOOLEAN_CHECKBOX instance from UIConstants.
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
        typeColumn.setCellEditor(new AnnotationTypeCellEditor());

        TableColumn categoricalColumn = table.getColumn(CATEGORICAL_COLUMN);
        categoricalColumn.setCellRenderer(new RightSideIconCellRenderer(AppIconTheme.loadIcon(Icons.COMBO_BOX_ARROW_BOTTOM)));
        categoricalColumn.setCellEditor(new CategoryCellEditor());
    }

    /**
     * Besides changing how the renderers draw, this flips editable, which isCellEditable uses to
     * gate the name, type and categorical columns.
     */
    public void setEnabledColumns(SortableTable table, boolean enabled) {
        setEnabledBooleanColumn(table, SELECT_COLUMN, enabled);
        setEnabledColumn(table, getNameColumnIndex(), enabled);
        setEnabledColumn(table, getTypeColumnIndex(), enabled);
        setEnabledColumn(table, getCategoricalColumnIndex(), enabled);
        editable = enabled;
    }

    private void setEnabledBooleanColumn(SortableTable table, String columnName, boolean enabled) {
        TableColumn booleanColumn = table.getColumn(columnName);
        // The cast needs the EmptyIfNullBooleanCheckBoxCellRenderer installed by customizeTable;
        // any other renderer type here would throw ClassCastException.
        if (booleanColumn.getCellRenderer() != null)
            ((EmptyIfNullBooleanCheckBoxCellRenderer) booleanColumn.getCellRenderer()).setEnabledFlag(enabled);
    }

    protected void setEnabledColumn(SortableTable table, int columnIndex, boolean enabled) {
        TableColumn tableColumn = table.getColumnModel().getColumn(columnIndex);
        TableCellRenderer cellRenderer = tableColumn.getCellRenderer();
        if (cellRenderer != null)
            for (int i = 0; i < table.getRowCount(); i++) {
                // Asks the renderer for each row's component and sets its enabled state, instead
                // of changing any model value.
                Component component = cellRenderer.getTableCellRendererComponent(table,
                        table.getValueAt(i, columnIndex), false, false, i, columnIndex);
                component.setEnabled(enabled);
            }
    }

    @Override
    public int getDataRowCount() {
        return 0;
    }

    /**
     * Builds three parallel strings from the selected rows. Two rows give c("n1", "n2"): the
     * trailing ", " is cut and ")" is appended. One row gives "n1": after the cut, the leading
     * "c(" is removed instead. With none selected, each key gets NULL.
     */
    public Map<String, String> getResult() {
        Map<String, String> result = new HashMap<String, String>();
        String prefix = "c(";
        StringBuilder variables = new StringBuilder(prefix);
        StringBuilder variableTypes = new StringBuilder(prefix);
        StringBuilder referenceLevels = new StringBuilder(prefix);
        int count = 0;
        for (int i = 0; i < selectList.length; i++) {
            DataColumn annotation = annotations.get(i);
            if (selectList[i] != null && selectList[i]) {
                count++;
                variables.append("\"").append(StringUtil.replaceAllSpecialCharactersAsDot(annotation.getName())).append("\"");
                // Non-categorical rows contribute an unquoted NA to the reference levels, so the
                // three lists stay the same length.
                AnnotationType annotationType = annotationTypes[i] != null ? annotationTypes[i] : DEFAULT_TYPE;
                variableTypes.append("\"").append(AnnotationType.getNameForSaving(annotationType)).append("\"");
                if (annotationType == AnnotationType.Categorical) {
                    referenceLevels.append("\"").append(StringUtil.replaceSlashesAsDot(categoryValues[i])).append("\"");
                } else {
                    referenceLevels.append("NA");
                }
                variables.append(", ");
                variableTypes.append(", ");
                referenceLevels.append(", ");
            }
        }
        // Each pair of deleteCharAt calls removes the last ", ". With zero rows it removes the
        // "c(" prefix, but that string is then replaced by NULL.
        variables.deleteCharAt(variables.length() - 1).deleteCharAt(variables.length() - 1);
        variableTypes.deleteCharAt(variableTypes.length() - 1).deleteCharAt(variableTypes.length() - 1);
        referenceLevels.deleteCharAt(referenceLevels.length() - 1).deleteCharAt(referenceLevels.length() - 1);
        if (count == 1) {
            variables.replace(0, 2, "");
            variableTypes.replace(0, 2, "");
            referenceLevels.replace(0, 2, "");
        } else {
            variables.append(")");
            variableTypes.append(")");
            referenceLevels.append(")");
        }
        if (!StringUtils.isEmpty(variablesKey))
            result.put(variablesKey, count > 0 ? variables.toString() : NULL);
        if (!StringUtils.isEmpty(variableTypesKey))
            result.put(variableTypesKey, count > 0 ? variableTypes.toString() : NULL);
        if (!StringUtils.isEmpty(referenceLevelsKey))
            result.put(referenceLevelsKey, count > 0 ? referenceLevels.toString() : NULL);

        return result;
    }

    public AnnotationType[] getAnnotationTypes() {
        return annotationTypes;
    }

    /**
     * Ticks the first row whose name equals id through setValueAt, so the ID state itself changes
     * after the timer delay. It needs getTable() to be non-null, and a null or empty id does
     * nothing.
     */
    public void setId(String id, boolean enabled) {
        if (id != null && !id.isEmpty())
            for (int i = 0; i < annotations.size(); i++) {
                DataColumn annotation = annotations.get(i);
                if (annotation.getName().equals(id)) {
                    setValueAt(true, i, getSelectIdColumnIndex());
                    setEnabledBooleanColumn(getTable(), SELECT_ID_COLUMN, enabled);
                    idColumnEnable = enabled;
                }
            }
    }

    /**
     * Keeps both the dot-replaced name and the raw name for each ticked row; the ID row is left
     * out because its entry is null.
     */
    public List<AnnotationInfo> getSelectedAnnotations() {
        List<AnnotationInfo> result = new ArrayList<AnnotationInfo>();
        for (int i = 0; i < selectList.length; i++) {
            if (selectList[i] != null && selectList[i]) {
                DataColumn annotation = annotations.get(i);
                String name = annotation.getName();
                result.add(
                        new AnnotationInfo(StringUtil.replaceAllSpecialCharactersAsDot(name), name, annotationTypes[i])
                );
            }
        }
        return result;
    }

    /**
     * Values are the sets held in categories, for ticked rows typed Categorical only.
     */
    public Map<String, Set<String>> getAnnotationsForBaseline() {
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        for (int i = 0; i < selectList.length; i++) {
            if (selectList[i] != null && selectList[i]
                    && annotationTypes[i] != null
                    && annotationTypes[i] == AnnotationType.Categorical) {
                DataColumn annotation = annotations.get(i);
                String name = annotation.getName();
                result.put(name, categories.get(name));
            }
        }
        return result;
    }

    /**
     * Unlike the getters above, this covers every Categorical row, whether or not it is ticked.
     */
    public Map<String, String> getReferenceLevels() {
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < annotations.size(); i++) {
            if (annotationTypes[i] != null && annotationTypes[i] == AnnotationType.Categorical) {
                DataColumn annotation = annotations.get(i);
                String name = annotation.getName();
                result.put(name, categoryValues[i]);
            }
        }
        return result;
    }

    public String getId() {
        return id;
    }

    public int getSelectIdColumnIndex() {
        return SELECT_ID_COLUMN_INDEX;
    }

    public int getSelectColumnIndex() {
        return SELECT_COLUMN_INDEX;
    }

    public int getNameColumnIndex() {
        return NAME_COLUMN_INDEX;
    }

    public int getTypeColumnIndex() {
        return TYPE_COLUMN_INDEX;
    }

    public int getCategoricalColumnIndex() {
        return CATEGORICAL_COLUMN_INDEX;
    }

    /**
     * The incoming row is a view index. It is mapped through getTable(), not the table argument,
     * before choosing the annotation.
     */
    protected JComboBox getCategoryBox(JTable table, int row) {
        if (table != null) {
            row = getTable().getActualRowAt(row);
        }
        DataColumn annotation = annotations.get(row);
        return categoryBoxes.get(annotation.getName());
    }

    protected DataColumn getAnnotationDataColumn(JTable table, int row) {
        if (table != null) {
            row = getTable().getActualRowAt(row);
        }
        return annotations.get(row);
    }

    /**
     * Edits the reference level by showing that annotation's cached value box. The chosen item
     * flows back through setValueAt for the categorical column.
     */
    private class CategoryCellEditor extends AbstractCellEditor implements TableCellEditor {

        private JComboBox current;

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                                                     int column) {
            current = getCategoryBox(table, row);
            return current;
        }

        @Override
        public Object getCellEditorValue() {
            return current.getSelectedItem();
        }
    }

    /**
     * Edits the type by showing that annotation's cached type box. The chosen label flows back
     * through setValueAt, and the box's listener may have already applied it.
     */
    private class AnnotationTypeCellEditor extends AbstractCellEditor implements TableCellEditor {
        private JComboBox current;

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            DataColumn annotation = getAnnotationDataColumn(table, row);
            current = typeBoxes.get(annotation.getName());
            current.setSelectedItem(annotationTypes[annotations.indexOf(annotation)]);
            return current;
        }

        @Override
        public Object getCellEditorValue() {
            return current.getSelectedItem();
        }
    }


}
