/*
 * Turns an experiment's per-sample factor levels into table columns. getExternalFactorValues
 * builds one array per factor picked by FactorUtil.getFactorsByDefaultFlag with false. Each array
 * has one slot per entry of the experiment's normalized data list, starts with the factor type's
 * defaults and is then overwritten from each lane's treatment group. getSampleAnnotationColumns
 * turns those arrays into named string columns. getNormalizedSampleAnnotationColumns wraps each
 * column so a NormalizedData row finds its value by its position in the experiment's list.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.FactorUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.ArrayList;
import java.util.List;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class TableModelUtil {

    /**
     * Pairs factor i with value array i, so both helper calls must return the factors in the same
     * order. Each column holds one string per normalized data entry, and null values become empty
     * strings.
     */
    public static List<com.lanteno.common.utils.columnset.DataColumn> getSampleAnnotationColumns(final Experiment experiment) {
        final List<Factor> externalFactors = getExternalFactors(experiment);
        final List<Object[]> externalFactorValues = getExternalFactorValues(experiment);
        final List<com.lanteno.common.utils.columnset.DataColumn> externalColumns = new ArrayList<>();
        for (int i = 0; i < externalFactors.size(); i++) {
            final Factor externalFactor = externalFactors.get(i);
            PrimitiveList<String> data = new ArrayObjectList();
            for (Object value : externalFactorValues.get(i)) {
                data.add(value == null ? "" : value.toString());
            }
            // For a factor named Dose from an experiment named E1, the column is titled Dose (E1).
            final String columnName = externalFactor.getFactorName() + " (" + externalFactor.getExperiment().getName() + ")";
            com.lanteno.common.utils.columnset.DataColumn<PrimitiveList<String>> dataColumn =
                    new com.lanteno.common.utils.columnset.DataColumn<PrimitiveList<String>>(columnName, data);
            externalColumns.add(dataColumn);
        }
        return externalColumns;
    }

    public static List<DataColumn<NormalizedData>> getNormalizedSampleAnnotationColumns(final Experiment experiment) {
        final List<DataColumn<NormalizedData>> dataColumns = new ArrayList<>();
        // Each wrapper keeps the Sample Annotations group label and the source column's data
        // class, and reads from the captured source column.
        for (final com.lanteno.common.utils.columnset.DataColumn dataColumn : getSampleAnnotationColumns(experiment)) {
            dataColumns.add(new NormalizedDataColumn<Object, NormalizedData>(
                    dataColumn.getName(),
                    ColumnName.SAMPLE_ANNOTATIONS.getLabel(),
                    dataColumn.getDataClass()) {
                @Override
                protected Object getValue(final NormalizedData data) {
                    // Returns the string stored at the position of the first merged entry found in
                    // the experiment's normalized data list, or null when none of them is found
                    // there.
                    for (NormalizedData normalizedData : data.getMergedNormalizedData()) {
                        final int index = experiment.getNormalizedDataList().indexOf(normalizedData);
                        if (index != -1) {
                            return dataColumn.getData().get(index);
                        }
                    }
                    return null;
                }
            });
        }
        return dataColumns;
    }

    private static List<Factor> getExternalFactors(final Experiment experiment) {
        final List<Factor> factors = experiment.getFactors();
        return FactorUtil.getFactorsByDefaultFlag(factors, false);
    }

    private static List<Object[]> getExternalFactorValues(final Experiment experiment) {
        final List<Object[]> factorValues = new ArrayList<>();
        final List<NormalizedData> normalizedDataList = experiment.getNormalizedDataList();
        final List<Factor> factors = getExternalFactors(experiment);
        for (Factor factor : factors) {
            final Object[] values = new Object[normalizedDataList.size()];
            final FactorType factorType = factor.getFactorType();
            FactorUtil.fillDefaultFactorValues(factorType, values);

            for (int j = 0; j < normalizedDataList.size(); j++) {
                final LaneSample laneSample = normalizedDataList.get(j).getLane();
                // A lane with no merged lanes supplies its own level. Otherwise only the merged
                // lanes are read, and a later merged lane with a matching level overwrites an
                // earlier one at the same position.
                if (laneSample.getMergedLaneSamples().isEmpty()) {
                    setLevelValueInPosition(laneSample, factor, values, j);
                } else {
                    for (LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()) {
                        setLevelValueInPosition(mergedLaneSample, factor, values, j);
                    }
                }
            }
            factorValues.add(values);
        }
        return factorValues;
    }

    /**
     * Leaves the default in place when the lane has no treatment group or no level of this factor.
     * If several levels match, the last one in the list wins. The level name is converted by
     * FactorUtil.getCastedFactorValue for the factor's type.
     */
    private static void setLevelValueInPosition(LaneSample laneSample, Factor factor, Object[] values, int index) {
        final Condition treatmentGroup = laneSample.getTreatmentGroup();
        if (treatmentGroup != null) {
            final List<Level> levels = treatmentGroup.getLevels();
            for (Level level : levels) {
                if (level.getFactor().equals(factor)) {
                    values[index] = FactorUtil.getCastedFactorValue(factor.getFactorType(), level.getLevelName());
                }
            }
        }
    }
}
