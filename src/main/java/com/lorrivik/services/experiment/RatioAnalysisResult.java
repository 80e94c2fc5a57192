/*
 * Has the same shape as AnalysisResult: genes, codeset records, and probe- and gene-level
 * ExpressionData arrays. It is a separate type, so one cannot be passed where the other is
 * expected.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

public class RatioAnalysisResult {

	private final List<Gene> genes;
	private final List<CodesetRecord> records;
	private final ExpressionData[][] probeLevelTuples;
	private final ExpressionData[][] geneLevelTuples;

	public RatioAnalysisResult(List<Gene> genes, List<CodesetRecord> records, ExpressionData[][] probeLevelTuples, ExpressionData[][] geneLevelTuples) {
		this.genes = genes;
		this.records = records;
		this.probeLevelTuples = probeLevelTuples;
		this.geneLevelTuples = geneLevelTuples;
	}

	public List<Gene> getGenes() {
		return genes;
	}

	public List<CodesetRecord> getRecords() {
		return records;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by callers show up in this
	 * object.
	 */
	public ExpressionData[][] getProbeLevelTuples() {
		return probeLevelTuples;
	}

	public ExpressionData[][] getGeneLevelTuples() {
		return geneLevelTuples;
	}
}
