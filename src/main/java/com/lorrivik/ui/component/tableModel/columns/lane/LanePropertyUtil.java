/*
 * Builds the ordered list of table columns that show a lane's quality-control results. The public
 * method walks the lane's QC details twice, so the SYSTEM analyte group always comes first and the
 * other groups follow in their list order. For each group, the private overload switches on the
 * analyte type to pick which QC checks apply. A check adds its flag and value columns only when
 * the group's QC parameter enables it, and adds a threshold column too when threshold modes are
 * shown. Every column object receives the same application, lane provider and analyte type, and
 * later reads its value back through the provider.
 */
package com.lorrivik.ui.component.tableModel.columns.lane;

import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.AmplificationControlQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.AmplificationControlQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.AmplificationControlQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.BindingDensityQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.BindingDensityQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.BindingDensityQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.CarryOverContaminationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.CarryOverContaminationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.CarryOverContaminationQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FmDetectionQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FmDetectionQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FmDetectionQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FragmentationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FragmentationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.FragmentationQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.ImagingQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.ImagingQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.ImagingQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.InvariantQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.InvariantQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.InvariantQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LaneTemperaturePosAQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LaneTemperaturePosDQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LaneTemperatureQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LigationQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LigationQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.LigationQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.PositiveControlQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.PositiveControlQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.PositiveControlQCThresholdProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.SampleAmplifiabilityQCFlagProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.SampleAmplifiabilityQCProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.raw.SampleAmplifiabilityQCThresholdProperty;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds static factory methods only; nothing is kept between calls, so each call creates fresh
 * column objects.
 */
public class LanePropertyUtil {

    /**
     * Returns an empty list, never null, when the provider, its lane or the lane's QC details list
     * is null. The lane is read here only to decide which columns exist; the created columns keep
     * the provider, not this lane object.
     */
    public static List<LaneProperty> getLaneProperties(Application application, LaneProvider laneProvider, boolean showThresholdModes) {
        List<LaneProperty> laneProperties = new LinkedList<>();
        if (laneProvider != null) {
            Lane lane = laneProvider.getLane();
            if (lane != null) {
                 // The details list is fetched anew for this check and for each loop below, so the
                 // two passes line up only if the same entries come back each time.
                 if (LaneUtil.getQCDetailsList(lane) != null) {
                    // Add the SYSTEM group first
                    for (QCDetails qcDetails: LaneUtil.getQCDetailsList(lane)) {
                        // Keeping only SYSTEM in the first pass and skipping it in the second is
                        // what puts system columns at the front; merging the loops would
                        // interleave groups in list order. Example: details ordered SNV, SYSTEM,
                        // CNV give columns for SYSTEM, then SNV, then CNV.
                        if (qcDetails.getAnalyteType() != AnalyteType.SYSTEM) {
                            continue;
                        }
                        // If several entries share the SYSTEM type, each one adds its own set of
                        // columns.
                        laneProperties.addAll(getLaneProperties(application, laneProvider, qcDetails, showThresholdModes));
                    }
                    // Add the other groups
                    for (QCDetails qcDetails: LaneUtil.getQCDetailsList(lane)) {
                        if (qcDetails.getAnalyteType() == AnalyteType.SYSTEM) {
                            continue;
                        }
                        laneProperties.addAll(getLaneProperties(application, laneProvider, qcDetails, showThresholdModes));
                    }
                }
            }
        }

        // A mutable LinkedList that callers may append to.
        return laneProperties;
    }

    /**
     * Maps one QC details entry to its columns. The analyte type must be non-null, since a switch
     * on a null enum throws NullPointerException. For the handled types the QC parameter must be
     * non-null too, because its flags are read directly.
     */
    private static List<LaneProperty> getLaneProperties(Application application, LaneProvider laneProvider, QCDetails qcDetails, boolean showThresholdModes) {
        List<LaneProperty> laneProperties = new ArrayList<>();
        AnalyteType analyteType = qcDetails.getAnalyteType();
        QCParameter qcParameter = qcDetails.getQcParameter();
        // Each enabled check adds its columns in the order flag, value, then optional threshold.
        // Checks are added in the order written within each case, which sets the column order.
        switch (analyteType) {
            // SNV can add up to twelve columns: three checks with three columns each when
            // thresholds are shown, plus three lane-temperature columns. Example: carry-over and
            // amplification control enabled with thresholds hidden gives four columns; with
            // thresholds shown it gives six.
            case SNV:
                if (qcParameter.isCarryOverQC()) {
                    laneProperties.add(new CarryOverContaminationQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new CarryOverContaminationQCProperty(application, laneProvider, analyteType));
                    // The threshold switch only adds the third column; it never removes the flag
                    // or value columns.
                    if (showThresholdModes) {
                        laneProperties.add(new CarryOverContaminationQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                if (qcParameter.isAmpControlQC()) {
                    laneProperties.add(new AmplificationControlQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new AmplificationControlQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new AmplificationControlQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                if (qcParameter.isSampleAmpQC()) {
                    laneProperties.add(new SampleAmplifiabilityQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new SampleAmplifiabilityQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new SampleAmplifiabilityQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                // Lane temperature has no threshold column, so its flag and two position readings
                // are added whether or not threshold modes are shown.
                if (qcParameter.isLaneTemperatureQC()){
                    laneProperties.add(new LaneTemperatureQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new LaneTemperaturePosAQCProperty(application, laneProvider, analyteType));
                    laneProperties.add(new LaneTemperaturePosDQCProperty(application, laneProvider, analyteType));
                }

                break;

            // CNV can show FM detection, fragmentation and invariant checks, each with up to three
            // columns.
            case CNV:
                if (qcParameter.isDetectFmQC()) {
                    laneProperties.add(new FmDetectionQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new FmDetectionQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new FmDetectionQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                if (qcParameter.isFragmentationQC()) {
                    laneProperties.add(new FragmentationQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new FragmentationQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new FragmentationQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                if (qcParameter.isInvQC()) {
                    laneProperties.add(new InvariantQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new InvariantQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new InvariantQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                break;

            // These three types share one branch by falling through, so they can only show FM
            // detection columns.
            case FUSION:
            case PROTEIN:
            case mRNA:
                if (qcParameter.isDetectFmQC()) {
                    laneProperties.add(new FmDetectionQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new FmDetectionQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new FmDetectionQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                break;

            // miRNA adds the same FM detection columns as the shared branch above, plus ligation
            // columns.
            case miRNA:
                if (qcParameter.isDetectFmQC()) {
                    laneProperties.add(new FmDetectionQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new FmDetectionQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new FmDetectionQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                if (qcParameter.isLigationQC()) {
                    laneProperties.add(new LigationQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new LigationQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new LigationQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                break;

            // SYSTEM covers the imaging, binding density and positive control checks; it is the
            // group the public method places first.
            case SYSTEM:
                if (qcParameter.isFovQC()) {
                    laneProperties.add(new ImagingQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new ImagingQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new ImagingQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                if (qcParameter.isDensityQC()) {
                    laneProperties.add(new BindingDensityQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new BindingDensityQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new BindingDensityQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                if (qcParameter.isPosControlQC()) {
                    laneProperties.add(new PositiveControlQCFlagProperty(application, laneProvider, analyteType));
                    laneProperties.add(new PositiveControlQCProperty(application, laneProvider, analyteType));
                    if (showThresholdModes) {
                        laneProperties.add(new PositiveControlQCThresholdProperty(
                                application, laneProvider, analyteType));
                    }
                }
                break;

            // Any other analyte type yields no columns. A fresh empty list is returned instead of
            // the local one, with the same effect for the caller.
            default:
                return Lists.newArrayList();
        }

        // Empty when the type is handled but none of its checks are enabled.
        return laneProperties;
    }
    
}
