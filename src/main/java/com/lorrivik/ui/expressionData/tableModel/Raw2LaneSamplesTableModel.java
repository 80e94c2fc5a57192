/*
 * Presents raw per-lane expression values as a read-only Swing table whose rows are the codeset
 * records shared by all given lane samples. The constructor gathers and sorts those records,
 * builds one annotation column per sample pattern (only one when the codeset is multiplexed), and
 * picks the record attributes that fit the codeset's analyte types. Columns run attributes first,
 * then annotations, then one value column per lane sample, and every column-based method subtracts
 * the two leading block sizes to reach a lane sample. Cell values are read from the expression
 * matrix through a map that undoes the sort, and rendering and scale choices are delegated to a
 * raw-data table configuration.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.google.common.collect.Lists;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetSamplePatternUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.comparator.CodesetRecordComparator;
import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.configuration.RawConfiguration;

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

import org.apache.commons.lang3.ArrayUtils;
import org.joda.primitives.list.impl.ArrayObjectList;

@SuppressWarnings("UnusedDeclaration")
public class Raw2LaneSamplesTableModel extends ExpressionTableModel implements Texts {

    /**
     * Lane samples in value-column order: index i here is column attributes.size() +
     * annotations.size() + i and also the second index into expressionData.
     */
    private final LaneSample[] laneSamples;
    private final List<CodesetRecord> codesetRecords;


    private final List<CodesetRecordAttribute> attributes;
    /**
     * Record id to the record's position before sorting; it is filled ahead of the sort so a
     * displayed row can be mapped back to the first index of expressionData.
     */
    private final Map<Long, Integer> idToIndexMap = new HashMap<>();

    /**
     * Starts with empty hidden-name and hidden-description sets; the scale type getters and setter
     * below delegate to it, as does the value-column renderer lookup.
     */
    private final TableConfiguration tableConfiguration = new RawConfiguration(new HashSet<String>(), new HashSet<String>());

    /**
     * One list per annotation column, each holding one string per row in sorted row order, with an
     * empty string where the pattern has no annotation for that record.
     */
    private final List<List<String>> annotations = new ArrayList<>();

    private final boolean multiplexed;
    /**
     * Column name to the first column index that asked for it, filled lazily by getColumnName.
     */
    private final Map<String, Integer> uniqueNames = new HashMap<>();

    /**
     * Indexed first by a record's pre-sort position (found through idToIndexMap) and then by lane
     * sample index; each entry supplies the value shown in a value column.
     */
    protected ExpressionData[][] expressionData;

    /**
     * @param laneSamples lane samples
     * @param expressionData expression data for associated lane samples
     * @param codeset code set
     */
    public Raw2LaneSamplesTableModel(LaneSample[] laneSamples,
                                     ExpressionData[][] expressionData, Codeset codeset) {
        super(null);
        this.laneSamples = laneSamples;
        this.expressionData = expressionData;
        codesetRecords = CodesetRecordUtil.cleanClassNameWithNumber(LaneUtil.getCommonRecords(laneSamples));
        analyteTypes = CodesetUtil.getAnalyteTypes(codeset);
        final List<Lane> lanes = LaneUtil.getLanesFromLaneSamples(laneSamples);
        CodesetRecordUtil.populateCodesetRecordsWithStatistic(lanes, codesetRecords);

        // Must run before the sort below: the stored positions are those of the list returned by
        // getCommonRecords, which is the order getRowIndex relies on for the first expressionData
        // index.
        for (int i = 0; i < codesetRecords.size(); i++) {
            idToIndexMap.put(codesetRecords.get(i).getId(), i);
        }

        multiplexed = codeset.isMultiplexedFlag();

        final CodesetRecordComparator comparator = CodesetRecordComparator.create(CodesetUtil.getAnalyteTypeDetailsList(
                codeset));
        // Sorting only reorders the displayed rows; a record at pre-sort position 3 that sorts to
        // row 0 still reads expressionData[3][...].
        Collections.sort(codesetRecords, comparator);

        for (final CodesetSamplePattern set : CodesetUtil.getSets(codeset)) {

            final List<String> annotation = new ArrayObjectList<>();
            Map<Long, String> map = new HashMap<>();
            // Annotations are matched by key (probe id, or record id when that is 0), not by list
            // position, so a pattern listing its records in another order still lines up with the
            // sorted rows.
            for (CodesetRecord csr : CodesetSamplePatternUtil.getCodesetRecords(set)) {
                map.put(getId(csr), csr.getAnnotation());
            }

            for (CodesetRecord codesetRecord : codesetRecords) {
                long id = getId(codesetRecord);
                annotation.add(map.get(id) == null ? "" : map.get(id));
            }
            annotations.add(annotation);
            // A multiplexed codeset keeps only the first pattern's annotations, giving one
            // annotation column; otherwise there is one column per pattern.
            if (multiplexed) {
                break;
            }
        }
        ExpressionDataKind expressionDataKind = getExpressionDataKind();

        attributes = new ArrayList<>();
        // An attribute becomes a column only if it accepts both the codeset's analyte types and
        // the RECORD_LANES kind; iteration order sets the attribute column order.
        for (final CodesetRecordAttribute attribute : CodesetRecordAttribute.ALL.values()) {
            if (attribute.accept(getAnalyteTypes()) && attribute.accept(expressionDataKind)) {
                attributes.add(attribute);
            }
        }

    }

    /**
     * Uses the probe id and falls back to the record's own id when the probe id is 0.
     */
    private long getId(CodesetRecord codesetRecord) {
        long id = codesetRecord.getProbe().getId();
        if (id == 0) {
            id = codesetRecord.getId();
        }
        return id;
    }

    /**
     * @param columnIndex - index of column
     * @return true if lane with specified index is flagged
     */
    @Override
    public boolean isQCFlagged(int columnIndex) {
        // Example: with 5 attributes and 2 annotation columns, column 8 maps to laneSamples[1];
        // attribute or annotation columns give a negative index and are not valid input.
        int laneSampleIndex = columnIndex - attributes.size() - annotations.size();
        Lane lane = laneSamples[laneSampleIndex].getLane();
        return lane.isQcFlagUp();
    }

    @Override
    public boolean isMultiplexed() {
        return multiplexed;
    }


    private int getDataColumnCount() {
        return laneSamples.length;
    }

    public LaneSample getLaneSample(final int dataColumn) {
        return laneSamples[dataColumn];
    }

    @Override
    public boolean isWarningUp() {
        // True as soon as any lane has its QC flag up; an empty lane sample array gives false.
        for (LaneSample laneSample : laneSamples) {
            Lane lane = laneSample.getLane();
            if (lane.isQcFlagUp()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getWarningText() {
        return "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
    }

    private ExpressionDataKind getExpressionDataKind() {
        return ExpressionDataKind.RECORD_LANES;
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {

        // Returns the 1-based attribute positions that are not in the excluded list. Example: 6
        // attributes and neither CNV nor protein types, so 1 to 4 are excluded and the result is
        // [5, 6].
        final int attrSize = getAttributes().size();
        final List<Integer> result = new ArrayList<>();

        final List<Integer> excludedIndexes;

        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV)) {
            excludedIndexes = Arrays.asList(1, 2, 3, 4, 7, 8, 9, 10, 11, 12);
        } else {
            // A resizable list is needed because the protein branch appends to it; the fixed-size
            // list in the CNV branch is never modified.
            excludedIndexes = new ArrayList<>(Arrays.asList(1, 2, 3, 4));
            if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.PROTEIN)) {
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

    @Override
    public List<String> getHiddenColumnsByDefault() {
        final ArrayList<String> result = new ArrayList<>();
        final List<String> excludedColumns;
        // Same kind of selection as the index method but by attribute name: every attribute whose
        // name is not in the list is returned, in attribute order.
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV, AnalyteType.SNV)) {
            excludedColumns = Lists.newArrayList("Probe Name", "Region Name", "Annotation", "Class Name", "Genome Strand", "Genome Build", "Chromosome", "Start Position", "End Position", "Genomic Coordinates");
        } else {
            excludedColumns = Lists.newArrayList("Probe Name", "Accession #", "Annotation", "Class Name");
            if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.PROTEIN)) {
                excludedColumns.addAll(Lists.newArrayList("Protein Name", "CD Name", "HUGO Name", "Clone Name", "Correction #"));
            }
        }
        for (final CodesetRecordAttribute attribute : getAttributes()) {
            if (!excludedColumns.contains(attribute.getName())) {
                result.add(attribute.getName());
            }
        }
        return result;
    }

    public List<CodesetRecordAttribute> getAttributes() {
        return attributes;
    }


    @Override
    public int getDataRowCount() {
        return codesetRecords.size();
    }

    @Override
    final public int getColumnCount() {
        // Example: 5 attributes, 1 annotation column and 3 lane samples give 9 columns, with
        // values in columns 6 to 8.
        return attributes.size() + annotations.size() + getDataColumnCount();
    }


    @Override
    final public String getColumnName(final int columnIndex) {
        final int attributesCount = attributes.size();
        String columnName;
        if (columnIndex < attributesCount) {
            columnName = attributes.get(columnIndex).getName();
        } else if (columnIndex - attributesCount < annotations.size()) {
            // The first annotation column is "Annotation", later ones carry a 1-based number.
            columnName = columnIndex == attributesCount ? "Annotation" : "Annotation " + (columnIndex - attributesCount + 1);
        } else {
            // Should be column index from 0 to laneSamples.length - 1
            columnName = getDataColumnName(columnIndex - attributesCount - annotations.size());
        }
        // Each name is recorded with its first column index; asking for the same name at another
        // index throws. Two lane samples with equal full names, or a lane sample named like an
        // annotation column, fail here.
        final Integer existingIndex = uniqueNames.get(columnName);
        if (existingIndex == null || existingIndex == columnIndex) {
            uniqueNames.put(columnName, columnIndex);
        } else {
            throw new IllegalStateException("Duplicate column name = " + columnName +
                    ", index = " + columnIndex + ", existing index = " + existingIndex);
        }
        return columnName;
    }

    private String getDataColumnName(final int dataColumn) {
        final LaneSample laneSample = laneSamples[dataColumn];

        return laneSample.getFullName();
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        final int attributesCount = attributes.size();
        if (columnIndex < attributesCount) {
            return attributes.get(columnIndex).getPropertyClass();
        } else if (columnIndex - attributesCount < annotations.size()) {
            return String.class;
        } else {
            return Double.class;
        }

    }


    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final int attributesCount = attributes.size();
        final int annotationIndex = columnIndex - attributesCount;
        // The row is read before the column is classified, so an out-of-range row throws even for
        // attribute columns.
        final CodesetRecord record = codesetRecords.get(rowIndex);

        if (columnIndex < attributesCount) {
            return attributes.get(columnIndex).getNotNullValue(record);
        }
        // annotationIndex is negative for attribute columns, so this check gives the right answer
        // only because attribute columns have already returned above.
        if (annotationIndex < annotations.size()) {
            return annotations.get(annotationIndex).get(rowIndex);
        }
        // Maps the displayed row to its pre-sort position for the first index and subtracts both
        // leading blocks for the lane sample index.
        return expressionData[getRowIndex(rowIndex)][columnIndex - attributesCount - annotations.size()].getValue();
    }

    private int getRowIndex(int rowIndex) {
        // Every displayed record's id was stored by the constructor from the same list, so the
        // lookup finds an entry for each row.
        return idToIndexMap.get(codesetRecords.get(rowIndex).getId());
    }

    public boolean isRlfLoadedCodeSet() {
        // Reads the first row's codeset, so at least one common record is needed; with none,
        // get(0) throws.
        return codesetRecords.get(0).getCodeset().isRlfLoaded();
    }

    @Override
    public boolean isAttribute(int columnIndex) {
        return columnIndex < attributes.size();
    }


    @Override
    public boolean isAnnotation(int columnIndex) {
        int attributesSize = attributes.size();
        return columnIndex >= attributesSize && columnIndex < attributesSize + annotations.size();
    }

    @Override
    public boolean isDefault(int columnIndex) {
        // Equivalent to columnIndex >= attributes.size() + annotations.size(): true only for lane
        // sample value columns.
        return columnIndex > attributes.size() - 1 + annotations.size();
    }

    @Override
    public ScaleDataType[] getScaleTypes() {
        return tableConfiguration.getScaleTypes();
    }

    @Override
    public ScaleDataType getScaleType() {
        return tableConfiguration.getScaleType();
    }

    @Override
    public void setScaleType(ScaleDataType scaleType) {
        tableConfiguration.setScaleType(scaleType);
    }

    @Override
    public String getColumnMatrixName(final int columnIndex) {
        if (isAttribute(columnIndex) || isAnnotation(columnIndex)) {
            return "";
        }
        return MatrixName.DEFAULT_SHEET.getName();
    }

    @Override
    public TableCellRenderer getRenderer(final int columnIndex) {
        TableCellRenderer renderer = null;
        // Numeric attribute columns get a two-digit number renderer, other attribute columns get
        // null, annotation columns a plain renderer, and value columns whatever the configuration
        // maps to the raw data sheet for the current scale type.
        if (!isAttribute(columnIndex)) {
            if (isAnnotation(columnIndex)) {
                return new DefaultTableCellRenderer();
            } else {
                renderer = tableConfiguration.getRenderer(MatrixName.RAW_DATA_SHEET.getName());
            }
        } else {
            if (Number.class.isAssignableFrom(getColumnClass(columnIndex))) {
                renderer = new Number2DigitsRenderer();
            }
        }
        return renderer;
    }

    @Override
    public TableCellRenderer getHeaderRenderer(final int columnIndex) {
        // The returned renderer is bound to the columnIndex passed here, not to the column
        // argument of each paint call, and builds a new AutoFilterTableHeader on every call to
        // borrow its default header renderer.
        return new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(final JTable table, final Object
                    value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
                final AutoFilterTableHeader autoFilterTableHeader = new AutoFilterTableHeader(table);
                String label = (String) value;

                // Only value columns can turn red; the lane is found with the same offset as in
                // isQCFlagged.
                if (columnIndex >= attributes.size() + annotations.size()) {
                    final Lane lane = laneSamples[columnIndex - attributes.size() - annotations.size()].getLane();
                    if (lane.isQcFlagUp()) {
                        label = LaneUtil.redText((String) value);
                    }
                }
                return autoFilterTableHeader.getDefaultRenderer().getTableCellRendererComponent(
                        table, label, isSelected, hasFocus, row, column);
            }
        };
    }

    @Override
    protected List<Integer> getVariablesHiddenColumnIndexes() {
        return Lists.newArrayList();
    }

    public int getAnnotationAttributeSize() {
        // Equals the index of the first lane sample column.
        return attributes.size() + annotations.size();
    }
}
