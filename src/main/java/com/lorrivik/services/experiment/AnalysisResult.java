/*
 * Holds the result of one analysis: a list of genes, the matching codeset records, and two 2-D
 * ExpressionData arrays, one at probe level and one at gene level, all set once by the
 * constructor.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

public class AnalysisResult {

    private final List<Gene> genes;
    private final List<CodesetRecord> records;
    private final ExpressionData[][] probeLevelValues;
    private final ExpressionData[][] geneLevelValues;

    public AnalysisResult(List<Gene> genes, List<CodesetRecord> records, ExpressionData[][] probeLevelValues, ExpressionData[][] geneLevelValues) {
        this.genes = genes;
        this.records = records;
        this.probeLevelValues = probeLevelValues;
        this.geneLevelValues = geneLevelValues;
    }

    public List<Gene> getGenes() {
        return genes;
    }

    public List<CodesetRecord> getRecords() {
        return records;
    }

    /**
     * Returns the probeLevelValues array itself, not a copy, so any change a caller makes to it
     * also shows up in this result.
     */
    public ExpressionData[][] getProbeLevelTuples() {
        return probeLevelValues;
    }

    public ExpressionData[][] getGeneLevelTuples() {
        return geneLevelValues;
    }
}
