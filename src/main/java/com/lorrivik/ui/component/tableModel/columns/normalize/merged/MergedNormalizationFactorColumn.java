/*
 * Shows one normalization factor per row, either positive or content, for one analyte type,
 * through the RENDERER_NUMBER_2 renderer. The constructor builds the display name through
 * generateColumnName, while the general name stays the plain factor label. For each row the factor
 * is read from the row itself or, when merged, from the entry whose experiment is named in
 * parentheses in the column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public class MergedNormalizationFactorColumn extends NormalizedDataColumn {

	/**
	 * Fixed at construction, these two fields choose which factor value each row reads.
	 */
	private NormalizationType normalizationType;
	private AnalyteType analyteType;

	public MergedNormalizationFactorColumn(NormalizationType normalizationType, AnalyteType analyteType, boolean merged, List<AnalyteType> allAnalytes) {
		// For a CONTENT type, with merged false and an analyte labelled L, the name is "L Content
		// Normalization Factor"; with merged true, the panel name of all analytes replaces L.
		super(generateColumnName(normalizationType, "Positive Normalization Factor", "Content Normalization Factor", analyteType, merged, allAnalytes),
				normalizationType == NormalizationType.POSITIVE? "Positive Normalization Factor": "Content Normalization Factor", QCFlag.class);
		this.normalizationType = normalizationType;
		this.analyteType = analyteType;
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty()){
			NormalizationFactorValue normalizationFactorValue = nd.getNormalizationFactorValue(normalizationType, analyteType);
			// A missing factor shows as 1.0 rather than null, and the stored value is cast to
			// double.
			return normalizationFactorValue != null? (double)normalizationFactorValue.getValue(): 1.0;
		}
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					NormalizationFactorValue normalizationFactorValue = normalizedData.getNormalizationFactorValue(normalizationType, analyteType);
					return normalizationFactorValue != null? (double)normalizationFactorValue.getValue(): 1.0;
				}
			}
		}
		// Null only for merged rows where no entry belongs to this column's experiment.
		return null;
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_NUMBER_2;
	}
}
