package com.lorrivik.ui.component.tableModel.columns.normalize;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.DataColumn;

import java.util.List;

/**
 * Base for columns over normalized data, with helpers for merged multi-experiment tables.
 */
public abstract class NormalizedDataColumn extends DataColumn<NormalizedData> implements UIConstants {

	protected NormalizedDataColumn(String name, Class<?> clazz) {
		super(name, clazz);
	}

	protected NormalizedDataColumn(String name, String generalName, Class<?> clazz) {
		super(name, generalName, clazz);
	}
	
	/** Returns the text between the first "(" and the last ")" of the column name, or null if absent. */
	protected String getExperimentName(DataColumn<?> col){
		String colName = col.getName();
		// Names look like "Label (Experiment)", so "Batch ID (Run A)" yields "Run A".
		int startIndex = colName.indexOf("(");
		int endIndex = colName.lastIndexOf(")");
		// A name lacking either parenthesis gives null, and the merged columns then compare null
		// and throw.
		if(startIndex != -1 && endIndex != -1)
			return colName.substring(startIndex + 1, endIndex);
		
		return null;
	}

	/** True for a code set of both miRNA and mRNA (miRGE). */
	protected static boolean isMiRGE(List<AnalyteType> analyteTypes) {
		return analyteTypes.contains(AnalyteType.miRNA) && analyteTypes.contains(AnalyteType.mRNA);
	}

	protected static String generateColumnName(NormalizationType type, String positiveName, String contentName, AnalyteType analyte, boolean merged, List<AnalyteType> allAnalytes){
		// Any type other than POSITIVE takes contentName.
		String name = type == NormalizationType.POSITIVE? positiveName: contentName;
		// Merged columns are named after the panel of all analytes, others after the single
		// analyte.
		if(merged)
			return AnalyteTypeUtil.getPanelNameExceptControl(allAnalytes) + " " + name;
		else
			return analyte.getLabel() + " " + name;
	}
}
