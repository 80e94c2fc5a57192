/*
 * Builds an ExportWizard typed to the entity class that matches the expression data kind, casting
 * the untyped data array to that entity's array type. Two overloads take either a frame or a
 * dialog as parent and otherwise follow identical paths. Each groups the kinds into lane,
 * normalized, combined and ratio families, passes every other argument through unchanged, and
 * throws when a kind belongs to none of them.
 */
package com.lorrivik.ui.export;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.expressionData.ScaleDataType;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ExportWizardFactory {

	/**
	 * The array's runtime type must match the family. For example, an Object[] holding Lane
	 * elements, or a NormalizedData[] passed with PROBE_LANES, fails the cast with
	 * ClassCastException. A null dataKind fails in the switch with NullPointerException.
	 */
	public static ExportWizard createWizard(JFrame parent, Application application, ExpressionDataKind dataKind, Object[] data, int[] selectedRows, ScaleDataType scaleType, int tupleDataIndex) {
		switch (dataKind) {
			case RAW_LANES:
			case PROBE_LANES:
			case RECORD_LANES:
				return new ExportWizard<Lane>(parent, application, dataKind, (Lane[]) data, selectedRows, scaleType, tupleDataIndex);
			case PROBE_NORMALIZED:
			case RECORD_NORMALIZED:
			case GENE_NORMALIZED:
				return new ExportWizard<NormalizedData>(parent, application, dataKind, (NormalizedData[]) data, selectedRows, scaleType, tupleDataIndex);
			case PROBE_COMBINED:
			case RECORD_COMBINED:
			case GENE_COMBINED:
				return new ExportWizard<CombinedData>(parent, application, dataKind, (CombinedData[]) data, selectedRows, scaleType, tupleDataIndex);
			case PROBE_RATIO:
			case RECORD_RATIO:
			case GENE_RATIO:
				return new ExportWizard<RatioData>(parent, application, dataKind, (RatioData[]) data, selectedRows, scaleType, tupleDataIndex);

		}
		// Reached only by kinds not named in any case above.
		throw new RuntimeException("Can not create wizard - unknown data kind:" + dataKind);
	}

	/**
	 * Same mapping as the frame overload, so a change to one set of cases has to be repeated here.
	 */
	public static ExportWizard createWizard(JDialog parent, Application application, ExpressionDataKind dataKind, Object[] data, int[] selectedRows, ScaleDataType scaleType, int tupleDataIndex) {
		switch (dataKind) {
			case RAW_LANES:
			case PROBE_LANES:
			case RECORD_LANES:
				return new ExportWizard<Lane>(parent, application, dataKind, (Lane[]) data, selectedRows, scaleType, tupleDataIndex);
			case PROBE_NORMALIZED:
			case RECORD_NORMALIZED:
			case GENE_NORMALIZED:
				return new ExportWizard<NormalizedData>(parent, application, dataKind, (NormalizedData[]) data, selectedRows, scaleType, tupleDataIndex);
			case PROBE_COMBINED:
			case RECORD_COMBINED:
			case GENE_COMBINED:
				return new ExportWizard<CombinedData>(parent, application, dataKind, (CombinedData[]) data, selectedRows, scaleType, tupleDataIndex);
			case PROBE_RATIO:
			case RECORD_RATIO:
			case GENE_RATIO:
				return new ExportWizard<RatioData>(parent, application, dataKind, (RatioData[]) data, selectedRows, scaleType, tupleDataIndex);

		}
		throw new RuntimeException("Can not create wizard - unknown data kind:" + dataKind);
	}
}
