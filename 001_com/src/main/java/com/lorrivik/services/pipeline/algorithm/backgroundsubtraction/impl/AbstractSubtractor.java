/*
 * Shared base for background subtractors: it keeps the experiment, picks from the codeset type
 * which feature columns a subtraction applies to, and subtracts a background matrix from the data
 * in place. Subclasses build the background and pass it to doSubtraction together with the IDs
 * from getGroupRecordIDs.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.BaseAlgorithm;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.BackgroundSubtractor;

import java.util.List;
import java.util.Set;

import org.joda.primitives.list.impl.ArrayLongList;

public abstract class AbstractSubtractor implements BackgroundSubtractor {
    protected final Experiment experiment;

    protected AbstractSubtractor(Experiment experiment) {
        this.experiment = experiment;
    }
    
    protected ArrayLongList getGroupRecordIDs(
            List<RowAnnotation> rowAnnotations,
            Set<CodesetRecord> negativeRecords,
            CodesetType codesetType
    ) {
        // For protein codesets the choice rests on the code class of one element taken from
        // negativeRecords, so the set must hold at least one record; only the name "Protein_NEG"
        // selects the protein classes.
        if (codesetType == CodesetType.Protein || codesetType == CodesetType.GeneProtein) {
            final String codeClassName = negativeRecords.iterator().next().getCodeClass().getName();
            boolean isProteinSet = codeClassName.equals("Protein_NEG");
            if (isProteinSet) {
                return BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Protein", "Protein_CELL_NORM", "Protein_NEG");
            } else {
                return BaseAlgorithm.getFeatureIDsByClassName(rowAnnotations, "Endogenous", "Housekeeping", "Positive", "Negative");
            }
        }
        // Every other codeset type goes through getFeatureIDsExceptClassName with no class names
        // passed.
        return BaseAlgorithm.getFeatureIDsExceptClassName(rowAnnotations);
    }
    
    protected float[][] doSubtraction(ArrayLongList allIDs, ArrayLongList groupRecordIDs,
                                    float[][] defaultData, float[][] subtractionData) {
        // defaultData is changed in place and also returned; each group ID is looked up in allIDs
        // to find its column. Results below 1 are raised to 1, so 5 minus 7 gives 1, not -2.
        for (int i = 0; i < defaultData.length; i++) {
            for (Long groupRecordID : groupRecordIDs) {
                int rowIndex = allIDs.indexOf(groupRecordID);
                defaultData[i][rowIndex] = defaultData[i][rowIndex] - subtractionData[i][rowIndex];
                if (defaultData[i][rowIndex] < 1) {
                    defaultData[i][rowIndex] = 1;
                }
            }
        }
        return defaultData;
    }
}
