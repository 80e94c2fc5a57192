/*
 * Read-only Swing table model of raw counts per lane sample. Its columns form three consecutive
 * blocks: record attributes accepted for the codeset type and the data kind, then annotation
 * columns, then one data column per lane sample. Rows are codeset records, sorted by a comparator
 * for the codeset type. The expression matrix keeps its original row order, so idToIndexMap, built
 * before sorting, maps each record id back to its matrix row for getValueAt. Most column methods
 * turn a table index into a block-relative index by subtracting the attribute and annotation
 * counts.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.google.common.collect.Lists;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.ArrayUtils;
import org.joda.primitives.list.impl.ArrayObjectList;

public class Raw2LaneSamplesTableModel extends ExpressionTableModel implements Texts {
    /**
     * One data column per element, in this order. Its index is the second index of expressionData.
     */
    private final LaneSample[] laneSets;
    private final List<CodesetRecord> records;
    private final List<CodesetRecordAttribute> attributes;
    /**
     * Record id to the record's position before sorting, which is its row in expressionData.
     */
    private final Map<Long, Integer> idToIndexMap = new HashMap<Long, Integer>();
    /**
     * Indexed as [unsorted record row][lane sample column].
     */
    protected ExpressionData[][] expressionData;
    /**
     * A raw configuration with empty hidden-name and hidden-description sets. Here it only
     * supplies the data renderer and the scale type.
     */
    private TableConfiguration tableConfiguration = new TableModelConfiguration.RawConfiguration(new HashSet<String>(), new HashSet<String>());
    /**
     * One list per annotation column, each holding one string per row in the sorted record order.
     */
    private final List<List<String>> annotations = new ArrayList<List<String>>();
    final CodesetType codesetType;
    /**
     * When true, only the first codeset sample pattern yields an annotation column.
     */
    final boolean multiplexed;

    public Raw2LaneSamplesTableModel(LaneSample[] laneSets, ExpressionData[][] expressionData, Codeset codeset) {
        // No configuration is passed to the base model. The columns, values and renderers are
        // computed here from the lane samples and the records.
        super(null);
        this.laneSets = laneSets;
        this.expressionData = expressionData;
        records = LaneUtil.cleanNumberWithClassName(LaneUtil.getCommonRecords(laneSets));
        // Statistics pair records.get(i) with expressionData[i], so they must run before the sort
        // below reorders records.
        populateStatValues();
        // Filled before sorting, so each id maps to its row in the unsorted matrix.
        for (int i = 0; i < records.size(); i++) {
            idToIndexMap.put(records.get(i).getId(), i);
        }

        codesetType = codeset.getCodesetType();
        multiplexed = codeset.isMultiplexedFlag();
        CodesetRecordComparator comparator = CodesetRecordComparator.create(getCodesetType());
        Collections.sort(records, comparator);
        // For each pattern, annotations are looked up by probe-or-record id and aligned with the
        // sorted records. An id absent from the pattern gives an empty string.
        for (CodesetSamplePattern pattern : codeset.getSets()) {
            {
                ArrayObjectList<String> list = new ArrayObjectList<String>();
                final Map<Long, String> map = new HashMap<Long, String>();
                for (CodesetRecord record : pattern.getCodesetRecords()) {
                    map.put(getId(record), record.getAnnotation());
                }
                for (CodesetRecord record : records) {
                    final long id = getId(record);
                    list.add(map.get(id) == null ? "" : map.get(id));
                }
                annotations.add(list);
            }
            // A multiplexed codeset stops after the first pattern, so it has exactly one
            // annotation column. Otherwise there is one column per pattern.
            if (multiplexed) {
                break;
            }
        }
        attributes = new ArrayList<CodesetRecordAttribute>();
        // getExpressionDataKind is protected and is called here during construction. It returns
        // RECORD_LANES in this class, so only attributes accepted for both that kind and the
        // codeset type become columns.
        for (CodesetRecordAttribute attribute : CodesetRecordAttribute.ALL.values()) {
            if (attribute.accept(getCodesetType()) && attribute.accept(getExpressionDataKind())) {
                attributes.add(attribute);
            }
        }
    }

    /**
     * Prefers the probe id and falls back to the record's own id when the probe id is 0. For
     * example, probe 0 on record 42 gives 42.
     */
    private long getId(CodesetRecord codesetRecord) {
        long id = codesetRecord.getProbe().getId();
        if (id == 0) {
            id = codesetRecord.getId();
        }
        return id;
    }

    @Override
    public boolean isQCFlag(int columnIndex) {
        // Converts a table column into a lane sample index. With 5 attributes and 1 annotation,
        // column 6 gives lane sample 0. An attribute or annotation column gives a negative index
        // and throws.
        int laneSampleIndex = columnIndex - attributes.size() - annotations.size();
        return laneSets[laneSampleIndex].getLane().isQcFlagUp();
    }

    @Override
    public boolean isMultiplexed() {
        return multiplexed;
    }

    public int getDataColumnCount() {
        return laneSets.length;
    }

    public LaneSample getLaneSample(int dataColumn) {
        return laneSets[dataColumn];
    }

    @Override
    public boolean isWarningUp() {
        for (LaneSample laneSet : laneSets) {
            if (laneSet.getLane().isQcFlagUp()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getWarningText() {
        return "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
    }

    protected ExpressionDataKind getExpressionDataKind() {
        return ExpressionDataKind.RECORD_LANES;
    }

    /**
     * Each value is truncated to int through getFirst().intValue() before the statistics are
     * taken. CV is the standard deviation divided by the average, so an average of 20 with a
     * deviation of 10 gives 0.5. Because this is float division, an average of 0 yields NaN or
     * Infinity rather than an exception.
     */
    protected void populateCodesetStatValues(CodesetRecord codesetRecord, ExpressionData[] expressionData) {
        int[] counts = new int[expressionData.length];
        for (int i = 0; i < expressionData.length; i++) {
            ExpressionData data = expressionData[i];
            counts[i] = data.getFirst().intValue();
        }
        float average = ExperimentUtil.getAverage(counts);
        codesetRecord.setAverageCount(average);
        float standardDeviation = ExperimentUtil.getStandardDeviation(counts, average);
        codesetRecord.setStandardDeviation(standardDeviation);
        codesetRecord.setMinCount(ExperimentUtil.getMin(counts));
        codesetRecord.setMaxCount(ExperimentUtil.getMax(counts));
        codesetRecord.setCv(standardDeviation / average);
    }

    /**
     * Returns the 1-based attribute positions from 1 to attrSize that are not in the excluded
     * list, so the listed positions stay visible and every other attribute is hidden. For a
     * codeset that is not CNV or protein and has 6 attributes, the result is [5, 6].
     */
    public int[] getHiddenColumnIndexesByDefault() {
        int attrSize = getAttributes().size();
        List<Integer> result = new ArrayList<Integer>();
        List<Integer> excludedIndexes;
        if (codesetType == CodesetType.CNV) {
            excludedIndexes = Arrays.asList(1, 2, 3, 4, 7, 8, 9, 10, 11, 12);
        } else {
            excludedIndexes = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4));
            if (codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein) {
                excludedIndexes.addAll(Arrays.asList(6, 7, 8, 9, 10));
            }
        }

        for (int i = 1; i <= attrSize; i++) {
            if (!excludedIndexes.contains(i)) {
                result.add(i);
            }
        }
        return ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
    }

    private void populateStatValues() {
        int recordsSize = records.size();
        for (int i = 0; i < recordsSize; i++) {
            CodesetRecord codesetRecord = records.get(i);
            ExpressionData[] expressionData = getDataStrideForStatistics(i);
            populateCodesetStatValues(codesetRecord, expressionData);
        }
    }

    /**
     * Hook that gives the values for record number's statistics. It is called from the
     * constructor, and by default it returns that row of the matrix.
     */
    protected ExpressionData[] getDataStrideForStatistics(int number) {
        return expressionData[number];
    }

    public List<CodesetRecordAttribute> getAttributes() {
        return attributes;
    }

    public
    @Override
    CodesetType getCodesetType() {
        return codesetType;
    }

    public int getDataRowCount() {
        return records.size();
    }

    public final int getColumnCount() {
        // Attributes, annotations and lane samples, in that order. The data block starts at
        // attributes.size() + annotations.size().
        return attributes.size() + annotations.size() + getDataColumnCount();
    }

    /**
     * Remembers which column index first produced each name. getColumnName throws if a different
     * index yields the same name, for example two lanes with the same RCC file name in a
     * non-multiplexed codeset.
     */
    private final Map<String, Integer> uniqueNames = new HashMap<String, Integer>();

    /**
     * The first annotation column is named "Annotation" and later ones carry a 1-based number, so
     * a non-multiplexed codeset with two or more patterns gets distinct names.
     */
    public final String getColumnName(int columnIndex) {
        int attributesCount = attributes.size();
        String columnName;
        if (columnIndex < attributesCount) {
            columnName = attributes.get(columnIndex).getName();
        } else if (columnIndex - attributesCount < annotations.size()) {
            columnName = columnIndex == attributesCount ? "Annotation" : "Annotation " + (columnIndex - attributesCount + 1);
        } else {
            columnName = getDataColumnName(columnIndex - attributesCount - annotations.size());
        }
        Integer existingIndex = uniqueNames.get(columnName);
        if (existingIndex != null && existingIndex != columnIndex) {
            throw new IllegalStateException("Duplicate column name = " + columnName + ", index = " + columnIndex + ", existing " +
                    "index = " + existingIndex);
        }
        uniqueNames.put(columnName, columnIndex);
        return columnName;
    }

    public String getDataColumnName(int dataColumn) {
        final LaneSample laneSet = laneSets[dataColumn];
        final Lane lane = laneSet.getLane();
        final CodesetSamplePattern codesetSample = laneSet.getCodesetSample();
        // Multiplexed columns carry the 1-based set index and the lane sample name, so set index 1
        // named "A" gives "Lane Sample 2 (A) file.rcc". Otherwise the RCC file name alone is used.
        // A null sample name becomes empty.
        return codesetSample.getCodeset().isMultiplexedFlag()
                ? "Lane Sample " + (codesetSample.getSetIndex() + 1) + " (" +
                (laneSet.getName() != null ? laneSet.getName() : "") + ") " + lane.getRccFileName()
                : lane.getRccFileName();
    }

    /**
     * Attribute columns take their property class, annotations are String and every data column is
     * Double.
     */
    public Class<?> getColumnClass(int columnIndex) {
        int attributesCount = attributes.size();
        if (columnIndex < attributesCount) {
            return attributes.get(columnIndex).getPropertyClass();
        } else if (columnIndex - attributesCount < annotations.size()) {
            return String.class;
        } else {
            return Double.class;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        final int attributesCount = attributes.size();
        final int annotationIndex = columnIndex - attributesCount;
        final CodesetRecord record = records.get(rowIndex);
        if (columnIndex < attributesCount) {
            return attributes.get(columnIndex).getNotNullValue(record);
        } else if (annotationIndex < annotations.size()) {
            return annotations.get(annotationIndex).get(rowIndex);
        } else {
            // Rows are sorted but the matrix is not, so the row goes through getRowIndex. The
            // column is offset past the attribute and annotation blocks.
            return expressionData[getRowIndex(rowIndex)][columnIndex - attributesCount - annotations.size()].getValue();
        }
    }

    protected int getRowIndex(int rowIndex) {
        // Unboxes the stored index. A record whose id was not in the map at construction would
        // make this throw.
        return idToIndexMap.get(records.get(rowIndex).getId());
    }

    /**
     * Reads the codeset from the first row, so it throws when there are no records.
     */
    public boolean isRlfLoadedCodeSet() {
        return records.get(0).getCodeset().isRlfLoaded();
    }

    @Override
    public boolean isAttribute(int columnIndex) {
        return columnIndex < attributes.size();
    }

    public boolean isAnnotation(int columnIndex) {
        final int attributesSize = attributes.size();
        return columnIndex >= attributesSize && columnIndex < attributesSize + annotations.size();
    }

    public boolean isDefault(int columnIndex) {
        // True only for data columns. It is the same as columnIndex >= attributes.size() +
        // annotations.size().
        return columnIndex > attributes.size() - 1 + annotations.size();
    }

    public String getColumnMatrixName(int columnIndex) {
        // Data columns belong to the default sheet, and attribute and annotation columns have no
        // sheet name.
        return !isAttribute(columnIndex) && !isAnnotation(columnIndex) ? MatrixName.DEFAULT_SHEET.getName() : "";
    }

    /**
     * Annotations get a plain renderer and data columns get the configuration's renderer for the
     * raw-data sheet at the current scale type. Numeric attributes get two-digit formatting, and
     * any other attribute returns null.
     */
    public TableCellRenderer getRenderer(int columnIndex) {
        TableCellRenderer renderer = null;
        if (!isAttribute(columnIndex)) {
            if (isAnnotation(columnIndex)) {
                return new DefaultTableCellRenderer();
            }
            renderer = tableConfiguration.getRenderer(MatrixName.RAW_DATA_SHEET.getName());
        } else {
            if (Number.class.isAssignableFrom(getColumnClass(columnIndex))) {
                renderer = new Number2DigitsRenderer();
            }
        }
        return renderer;
    }

    public Object[] getScaleTypes() {
        return tableConfiguration.getScaleTypes();
    }

    public ScaleDataType getScaleType() {
        return tableConfiguration.getScaleType();
    }

    public void setScaleType(ScaleDataType scaleType) {
        tableConfiguration.setScaleType(scaleType);
    }

    /**
     * Each render call builds a fresh AutoFilterTableHeader and delegates to its default renderer.
     * A data column whose lane has its QC flag up gets its label marked red through
     * LaneUtil.redText.
     */
    public TableCellRenderer getHeaderRenderer(final int columnIndex) {
        return new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                           int row, int column) {
                AutoFilterTableHeader autoFilterTableHeader = new AutoFilterTableHeader(table);
                String label;
                if (columnIndex >= attributes.size() + annotations.size() && laneSets[columnIndex - attributes.size() -
                        annotations.size()].getLane().isQcFlagUp()) {
                    label = LaneUtil.redText((String) value);
                } else {
                    label = (String) value;
                }
                return autoFilterTableHeader.getDefaultRenderer()
                        .getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);
            }
        };
    }

    @Override
    protected List<Integer> getVariablesHiddenColumnIndexes() {
        // This model hides no variable columns.
        return Lists.newArrayList();
    }

    /**
     * The number of non-data columns, which equals the index of the first lane sample column.
     */
    public int getAnnotationAttributeSize() {
        return attributes.size() + annotations.size();
    }
}
