/*
 * Builds the list of QC table columns for one lane sample by walking the QC detail records of its
 * lane and turning each record into column property objects. The public entry point loops over the
 * lane's QC details and appends whatever the private per-record builder returns. That builder
 * picks the possible column groups by analyte type, then uses the matching on/off switch in the
 * record's QC parameter to decide whether each group is added. A group holds a flag column and a
 * value column, plus a threshold column only when the caller asks for extended threshold columns.
 * Every built property gets the same provider and the analyte type of its record.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample;

import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.AmplificationControlQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.AmplificationControlQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.AmplificationControlQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BindingDensityQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BindingDensityQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.BindingDensityQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.CarryOverContaminationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.CarryOverContaminationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.CarryOverContaminationQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FmDetectionQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FmDetectionQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FmDetectionQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FragmentationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FragmentationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.FragmentationQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImagingQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImagingQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.ImagingQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.InvariantQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.InvariantQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.InvariantQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LaneTemperaturePosAQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LaneTemperaturePosDQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LaneTemperatureQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LigationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LigationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.LigationQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.PositiveControlQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.PositiveControlQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.PositiveControlQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.SampleAmplifiabilityQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.SampleAmplifiabilityQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.raw.SampleAmplifiabilityQCThresholdProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers only; no state is kept between calls.
 */
public class LaneSamplePropertyUtil {

	/**
	 * Returns one combined list holding the columns of every QC detail record, in the order the
	 * lane's list yields the records. Each record's block is sorted on its own, so the result is
	 * ordered within blocks but not across them. Two records with the same analyte type each
	 * contribute their own block, so their columns appear twice.
	 */
	public static List<LaneSampleProperty> getLaneSampleProperties(LaneSampleProvider laneSampleProvider, boolean useQcThresholdExtendedColumns) {
		// A fresh LinkedList is returned even on the early exit, so callers get a modifiable list
		// in every case.
		List<LaneSampleProperty> laneSampleProperties = new LinkedList<>();

		// Returns an empty list when there is no provider, no sample or no QC detail list. The
		// lane itself is read without a check, so the sample must carry a lane.
		if (laneSampleProvider == null || laneSampleProvider.getLaneSample() == null || laneSampleProvider.getLaneSample().getLane().getQcDetailsList() == null) {
			return laneSampleProperties;
		}

		for (QCDetails qcDetails : laneSampleProvider.getLaneSample().getLane().getQcDetailsList()) {
			laneSampleProperties.addAll(getLaneProperties(laneSampleProvider, qcDetails, useQcThresholdExtendedColumns));
		}

		return laneSampleProperties;
	}

	/**
	 * Builds and sorts the columns for one QC detail record, reading its analyte type and QC
	 * parameter once up front.
	 */
	private static List<LaneSampleProperty> getLaneProperties(LaneSampleProvider laneSampleProvider, QCDetails qcDetails, boolean useQcThresholdExtendedColumns) {
		List<LaneSampleProperty> laneProperties = new ArrayList<>();
		final AnalyteType analyteType = qcDetails.getAnalyteType();
		QCParameter qcParameter = qcDetails.getQcParameter();
		// A null analyte type makes this switch throw a NullPointerException, as Java does for a
		// switch on a null enum.
		switch (analyteType) {
			// mRNA, FUSION and PROTEIN fall through to one shared case that can only add the FM
			// detection group: two columns, or three with thresholds.
			case mRNA:
			case FUSION:
			case PROTEIN:
				// FM Detection
				if (qcParameter.isDetectFmQC()) {
					laneProperties.add(new FmDetectionQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new FmDetectionQCProperty(laneSampleProvider, analyteType));

					// The threshold column depends on the caller's flag as well as the QC switch,
					// so it only appears next to its flag and value columns.
					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new FmDetectionQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				break;
			// CNV can add the FM detection, fragmentation and invariant groups. With all three
			// switches on, that is 3 × 2 = 6 columns, or 3 × 3 = 9 when thresholds are requested.
			case CNV:
				// FM Detection
				if (qcParameter.isDetectFmQC()) {
					laneProperties.add(new FmDetectionQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new FmDetectionQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new FmDetectionQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Fragmentation
				if (qcParameter.isFragmentationQC()) {
					laneProperties.add(new FragmentationQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new FragmentationQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new FragmentationQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Invariant
				if (qcParameter.isInvQC()) {
					laneProperties.add(new InvariantQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new InvariantQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new InvariantQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				break;
			// SNV can add four groups. With every switch on and thresholds requested there are 3 +
			// 3 + 3 + 3 = 12 columns; without thresholds there are 2 + 2 + 2 + 3 = 9, since lane
			// temperature ignores the threshold flag.
			case SNV:
				// Carryover Contamination
				if (qcParameter.isCarryOverQC()) {
					laneProperties.add(new CarryOverContaminationQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new CarryOverContaminationQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new CarryOverContaminationQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Amplification Control
				if (qcParameter.isAmpControlQC()) {
					laneProperties.add(new AmplificationControlQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new AmplificationControlQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new AmplificationControlQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Sample Amplifiability
				if (qcParameter.isSampleAmpQC()) {
					laneProperties.add(new SampleAmplifiabilityQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new SampleAmplifiabilityQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new SampleAmplifiabilityQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Lane Temperature
				if (qcParameter.isLaneTemperatureQC()) {
					// Lane temperature has no threshold column: when switched on it adds the flag,
					// PosA and PosD columns whatever useQcThresholdExtendedColumns says.
					laneProperties.add(new LaneTemperatureQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new LaneTemperaturePosAQCProperty(laneSampleProvider, analyteType));
					laneProperties.add(new LaneTemperaturePosDQCProperty(laneSampleProvider, analyteType));
				}
				break;
			// miRNA can add the FM detection and ligation groups: at most four columns, or six
			// with thresholds.
			case miRNA:
				// FM Detection
				if (qcParameter.isDetectFmQC()) {
					laneProperties.add(new FmDetectionQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new FmDetectionQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new FmDetectionQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Ligation
				if (qcParameter.isLigationQC()) {
					laneProperties.add(new LigationQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new LigationQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new LigationQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				break;
			// SYSTEM can add the imaging, binding density and positive control groups, with
			// imaging gated by isFovQC. That gives at most six columns, or nine with thresholds.
			case SYSTEM:
				// Imaging
				if (qcParameter.isFovQC()) {
					laneProperties.add(new ImagingQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new ImagingQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new ImagingQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Binding Density
				if (qcParameter.isDensityQC()) {
					laneProperties.add(new BindingDensityQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new BindingDensityQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new BindingDensityQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				// Positive Control
				if (qcParameter.isPosControlQC()) {
					laneProperties.add(new PositiveControlQCFlagProperty(laneSampleProvider, analyteType));
					laneProperties.add(new PositiveControlQCProperty(laneSampleProvider, analyteType));

					if (useQcThresholdExtendedColumns) {
						// Thresholds
						laneProperties.add(new PositiveControlQCThresholdProperty(laneSampleProvider, analyteType));
					}
				}
				break;
			// Any other analyte type yields a new empty list and skips the sort, so that record
			// adds nothing to the combined result.
			default:
				return Lists.newArrayList();
		}
		// The sort uses the natural ordering of LaneSampleProperty, so the order in which the
		// cases add columns does not fix the final column order.
		Collections.sort(laneProperties);
		return laneProperties;
	}
}
