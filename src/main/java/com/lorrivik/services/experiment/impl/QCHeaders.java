/*
 * Fixes, for each analyte type, the ordered list of QC column header labels, taken from ColumnName
 * labels and collected in the QC_HEADERS lookup. The fields are implicitly public, static and
 * final as interface members, but the arrays themselves can still be modified element by element.
 */
package com.lorrivik.services.experiment.impl;

import com.google.common.collect.ImmutableMap;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;

public interface QCHeaders {

    /**
     * Holds three metrics, each a flag, value, threshold triple, giving nine labels.
     */
    String[] SYSTEM = {
            ColumnName.IMAGINE_QC_FLAG.getLabel(),
            ColumnName.IMAGINE_QC.getLabel(),
            ColumnName.IMAGINE_QC_THRESHOLD.getLabel(),
            ColumnName.BINDING_DENSITY_QC_FLAG.getLabel(),
            ColumnName.BINDING_DENSITY_QC.getLabel(),
            ColumnName.BINDING_DENSITY_QC_THRESHOLD.getLabel(),
            ColumnName.POSITIVE_CONTROL_QC_FLAG.getLabel(),
            ColumnName.POSITIVE_CONTROL_QC.getLabel(),
            ColumnName.POSITIVE_CONTROL_QC_THRESHOLD.getLabel()
    };

    String[] mRNA = {
            ColumnName.FM_DETECTION_QC_FLAG.getLabel(),
            ColumnName.FM_DETECTION_QC.getLabel(),
            ColumnName.FM_DETECTION_QC_THRESHOLD.getLabel()
    };

    /**
     * FUSION refers to the same array object as mRNA, so changing an element through either name
     * changes both.
     */
    String[] FUSION = mRNA;

    String[] CNV = {
            ColumnName.FM_DETECTION_QC_FLAG.getLabel(),
            ColumnName.FM_DETECTION_QC.getLabel(),
            ColumnName.FM_DETECTION_QC_THRESHOLD.getLabel(),
            ColumnName.FRAGMENTATION_QC_FLAG.getLabel(),
            ColumnName.FRAGMENTATION_QC.getLabel(),
            ColumnName.FRAGMENTATION_QC_THRESHOLD.getLabel(),
            ColumnName.INVARIANT_QC_FLAG.getLabel(),
            ColumnName.INVARIANT_QC.getLabel(),
            ColumnName.INVARIANT_QC_THRESHOLD.getLabel()
    };

    /**
     * The first three metrics are triples, but the last group is a flag followed by two position
     * readings and no threshold, giving twelve labels.
     */
    String[] SNV = {
            ColumnName.CARRY_OVER_CONTAMINATION_QC_FLAG.getLabel(),
            ColumnName.CARRY_OVER_CONTAMINATION_QC.getLabel(),
            ColumnName.CARRY_OVER_CONTAMINATION_QC_THRESHOLD.getLabel(),
            ColumnName.AMPLIFICATION_CONTROL_QC_FLAG.getLabel(),
            ColumnName.AMPLIFICATION_CONTROL_QC.getLabel(),
            ColumnName.AMPLIFICATION_CONTROL_QC_THRESHOLD.getLabel(),
            ColumnName.SAMPLE_AMPLIFIABILITY_QC_FLAG.getLabel(),
            ColumnName.SAMPLE_AMPLIFIABILITY_QC.getLabel(),
            ColumnName.SAMPLE_AMPLIFIABILITY_QC_THRESHOLD.getLabel(),
            ColumnName.LANE_TEMPERATURE_QC_FLAG.getLabel(),
            ColumnName.LANE_TEMPERATURE_POS_A_QC.getLabel(),
            ColumnName.LANE_TEMPERATURE_POS_D_QC.getLabel()
    };

    /**
     * Holds the three mRNA detection labels followed by a ligation flag, value, threshold triple.
     */
    String[] miRNA = {
            ColumnName.FM_DETECTION_QC_FLAG.getLabel(),
            ColumnName.FM_DETECTION_QC.getLabel(),
            ColumnName.FM_DETECTION_QC_THRESHOLD.getLabel(),
            ColumnName.LIGATION_QC_FLAG.getLabel(),
            ColumnName.LIGATION_QC.getLabel(),
            ColumnName.LIGATION_QC_THRESHOLD.getLabel()
    };

    /**
     * PROTEIN also shares the mRNA array object.
     */
    String[] PROTEIN = mRNA;

    /**
     * Iterates in insertion order. A duplicate key would make build() throw, and get returns null
     * for any analyte type not listed here.
     */
    ImmutableMap<AnalyteType, String[]> QC_HEADERS = ImmutableMap.<AnalyteType, String[]>builder()
            .put(AnalyteType.SYSTEM, SYSTEM)
            .put(AnalyteType.mRNA, mRNA)
            .put(AnalyteType.FUSION, FUSION)
            .put(AnalyteType.CNV, CNV)
            .put(AnalyteType.SNV, SNV)
            .put(AnalyteType.miRNA, miRNA)
            .put(AnalyteType.PROTEIN, PROTEIN)
            .build();

}
