/*
 * Prepares experiment data for tables: it trims a data cube to suit the kind of expression data
 * being shown, syncs a JIDE table's hidden columns with a list of column names, and builds sample
 * annotation columns from the experiment's non-default factors. For annotations,
 * getExternalFactors and getExternalFactorValues give one value array per factor, indexed like
 * ExperimentUtil.getNormalizedDataList. getSampleAnnotationColumns turns those arrays into string
 * columns. getNormalizedSampleAnnotationColumns wraps them so that a row finds its value by
 * looking up its merged entries in that same list, which relies on the list coming back in the
 * same order on each call.
 */
package com.lorrivik.ui.component.tableModel;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.grid.TableColumnChooser;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ArrayUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FactorUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class TableModelUtil {

    /**
     * The kind is matched by substrings of its toString, so one kind can trigger several rules at
     * once. When no rule applies, the input cube is returned as it is.
     */
    public static DataCube filterDataCube(final DataCube dataCube, final Experiment experiment, final ExpressionDataKind dataKind) {
        final List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
        final boolean combinedData = dataKind.toString().contains("COMBINED");
        final boolean normalizedData = dataKind.toString().contains("NORMALIZED");
        final boolean ratioData = dataKind.toString().contains("RATIO");
        final boolean variantDataCube = dataKind.toString().contains("VARIANT");
        DataCube newDataCube = dataCube;
        // SNV analytes are removed from combined or normalized data unless the kind's name also
        // contains VARIANT; a kind containing both NORMALIZED and VARIANT keeps its SNV rows.
        if ((combinedData || normalizedData) && AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.SNV) && !variantDataCube) {
            newDataCube = DataCubeService.getDataCubeExceptAnalyteTypes(newDataCube, AnalyteType.SNV);
        }
        if (ratioData) {
            // Ratio data first loses controls, then fusion and SNV analytes if the experiment has
            // either of them; this works on the cube already filtered above.
            newDataCube = DataCubeService.getDataCubeWithoutControls(newDataCube);
            if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.FUSION, AnalyteType.SNV)) {
                newDataCube = DataCubeService.getDataCubeExceptAnalyteTypes(newDataCube, AnalyteType.FUSION, AnalyteType.SNV);
            }
        }
        return newDataCube;
    }

    public static void hideColumns(JTable table, List<String> columnNames) {
        // The TreeSet sorts the matching indexes and drops duplicates; names that match no model
        // column are ignored.
        Set<Integer> indexes = new TreeSet<>();
        TableModel tableModel = table.getModel();
        for (int colIndex = 0; colIndex < tableModel.getColumnCount(); colIndex++) {
            // Matching uses the model's column names, so the collected indexes are model indexes.
            String identifier = tableModel.getColumnName(colIndex);
            if (columnNames.contains(identifier)) {
                indexes.add(colIndex);
            }
        }
        int[] indexesToHide = ArrayUtil.unboxToPrimitive(new ArrayList<Integer>(indexes), int[].class);
        int[] actualHidden = TableColumnChooser.getAllHiddenColumns(table);
        // When ObjectUtil.isSame finds the wanted set equal to what the chooser already hides, the
        // table is left alone; otherwise everything is shown and then only the wanted set is
        // hidden, so an empty name list ends up unhiding every column.
        if (!ObjectUtil.isSame(indexesToHide, actualHidden)) {
            TableColumnChooser.showAllColumns(table);
            TableColumnChooser.hideColumns(table, indexesToHide);
        }
    }

    /**
     * Builds sample annotation columns from the external factors
     */
    public static List<DataColumn> getSampleAnnotationColumns(final Experiment experiment) {
        // The i-th factor pairs with the i-th value array because both come from
        // getExternalFactors in the same order.
        final List<Factor> externalFactors = getExternalFactors(experiment);
        final List<Object[]> externalFactorValues = getExternalFactorValues(experiment);
        final List<DataColumn> externalColumns = new ArrayList<>();
        for (int i = 0; i < externalFactors.size(); i++) {
            final Factor externalFactor = externalFactors.get(i);
            final PrimitiveList<String> data = new ArrayObjectList<>();
            for (Object value : externalFactorValues.get(i)) {
                // Null values become empty strings, so each column holds one string per normalized
                // data entry.
                data.add(value != null ? value.toString() : "");
            }
            // For example, factor "Dose" from experiment "Run A" gives the column name "Dose (Run
            // A)".
            final String columnName = externalFactor.getFactorName() + " (" + externalFactor.getExperiment().getName() + ")";
            DataColumn<PrimitiveList<String>> dataColumn = new DataColumn<>(columnName, data);
            externalColumns.add(dataColumn);
        }
        return externalColumns;
    }

    public static List<com.lorrivik.ui.component.tableModel.DataColumn<NormalizedData>> getNormalizedSampleAnnotationColumns(final Experiment experiment) {
        final List<com.lorrivik.ui.component.tableModel.DataColumn<NormalizedData>> dataColumns = new ArrayList<>();
        for (final DataColumn dataColumn : getSampleAnnotationColumns(experiment)) {
            // Each annotation column is placed under the sample annotations group label and keeps
            // the data class of the source column.
            dataColumns.add(new NormalizedDataColumn(dataColumn.getName(), ColumnName.SAMPLE_ANNOTATIONS.getLabel(), dataColumn.getDataClass()) {
                @Override
                protected Object getValue(NormalizedData normalizedData) {
                    // A row can stand for several merged entries; the first one found in the
                    // experiment's normalized data list supplies the value, and the list is
                    // fetched again for each entry on every cell read.
                    for (final NormalizedData data : normalizedData.getMergedNormalizedData()) {
                        final int index = ExperimentUtil.getNormalizedDataList(experiment).indexOf(data);
                        if (index != -1) {
                            return dataColumn.getData().get(index);
                        }
                    }
                    // Null when none of the merged entries appears in the list.
                    return null;
                }
            });
        }
        return dataColumns;
    }

    /**
     * Loads external factors (not default)
     */
    private static List<Factor> getExternalFactors(final Experiment experiment) {
        // The false flag selects the factors that are not default ones.
        return FactorUtil.getFactorsByDefaultFlag(ExperimentUtil.getFactors(experiment), false);
    }

    /**
     * Loads value arrays for each external factor
     */
    private static List<Object[]> getExternalFactorValues(final Experiment experiment) {
        final List<Object[]> factorValues = new ArrayList<>();
        final List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment);
        final List<Factor> factors = getExternalFactors(experiment);
        for (final Factor factor : factors) {
            // The array is sized to the normalized data list and prefilled with the factor type's
            // defaults, so a position with no matching level keeps its default.
            final Object[] values = new Object[normalizedDataList.size()];
            final FactorType factorType = factor.getFactorType();
            FactorUtil.fillDefaultFactorValues(factorType, values);
            for (int j = 0; j < normalizedDataList.size(); j++) {
                final LaneSample laneSample = normalizedDataList.get(j).getLane();
                // A lane without merged samples reads its own levels; for a merged lane each
                // merged sample writes to the same slot, so the last one with a matching level
                // wins.
                if (laneSample.getMergedLaneSamples().isEmpty()) {
                    setLevelValueInPosition(laneSample, factor, values, j);
                } else {
                    for (final LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()) {
                        setLevelValueInPosition(mergedLaneSample, factor, values, j);
                    }
                }
            }
            factorValues.add(values);
        }
        return factorValues;
    }

    private static void setLevelValueInPosition(final LaneSample laneSample, final Factor factor, final Object[] values, final int index) {
        final Condition treatmentGroup = laneSample.getTreatmentGroup();
        // A lane with no treatment group leaves the slot unchanged.
        if (treatmentGroup != null) {
            final List<Level> levels = treatmentGroup.getLevels();
            for (final Level level : levels) {
                // If several levels belong to the factor, the last one overwrites the earlier
                // ones; the level name is cast according to the factor type.
                if (level.getFactor().equals(factor)) {
                    values[index] = FactorUtil.getCastedFactorValue(factor.getFactorType(), level.getLevelName());
                }
            }
        }
    }
}
