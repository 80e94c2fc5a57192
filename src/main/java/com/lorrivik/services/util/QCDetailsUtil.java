/*
 * Reads, filters and copies lists of per-lane QC detail entities. getQCFlag and
 * isSNVSpecificQCFlagged reduce a list to a yes-or-no verdict through QCFlag.isFlagUp, the find
 * methods select entries by analyte type in list order, and makeCopy builds new entities through
 * the QCDetails builder.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.QCDetails;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

public class QCDetailsUtil {
    /**
     * Returns YES as soon as any entry has any of its eleven flags up, and NO otherwise, including
     * for an empty list.
     */
    public static QCFlag getQCFlag(final List<QCDetails> qcDetailList) {
        for (final QCDetails qcDetails : qcDetailList) {
            if (QCFlag.isFlagUp(qcDetails.getFovQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getSpotDensityQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getPositiveControlQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getFmDetectionFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getFragmentationQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getInvQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getLigationQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getAmpControlQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getSampleAmpQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getCarryOverQCFlag()) ||
                    QCFlag.isFlagUp(qcDetails.getLaneTemperatureQCFlag())) {
                return QCFlag.YES;
            }
        }
        return QCFlag.NO;
    }

    /**
     * Only the first SNV entry is checked, on its AmpControl, SampleAmp, CarryOver and
     * LaneTemperature flags; a list without an SNV entry gives false.
     */
    public static boolean isSNVSpecificQCFlagged(final List<QCDetails> qcDetailsList) {
        for (final QCDetails qcDetails : qcDetailsList) {
            if (qcDetails.getAnalyteType() == AnalyteType.SNV) {
                return QCFlag.isFlagUp(qcDetails.getAmpControlQCFlag()) ||
                        QCFlag.isFlagUp(qcDetails.getSampleAmpQCFlag()) ||
                        QCFlag.isFlagUp(qcDetails.getCarryOverQCFlag()) ||
                        QCFlag.isFlagUp(qcDetails.getLaneTemperatureQCFlag());
            }
        }
        return false;
    }

    /**
     * Returns the first entry whose analyte type is among the given types, or null; a null list or
     * type array fails Validate.notNull with an IllegalArgumentException.
     */
    public static QCDetails findAnyByAnalyteType(final List<QCDetails> qcDetailsList, final AnalyteType... analyteTypes) {
        Validate.notNull(qcDetailsList);
        Validate.notNull(analyteTypes);

        for (final QCDetails qcDetails : qcDetailsList) {
            if (ArrayUtils.contains(analyteTypes, qcDetails.getAnalyteType())) {
                return qcDetails;
            }
        }
        return null;
    }

    /**
     * Keeps list order and returns an empty list when nothing matches.
     */
    public static List<QCDetails> findAllByAnalyteType(final List<QCDetails> qcDetailsList, final AnalyteType... analyteTypes) {
        Validate.notNull(qcDetailsList);
        Validate.notNull(analyteTypes);

        final List<QCDetails> filteredQCDetailsList = new ArrayList<>();
        for (final QCDetails qcDetails : qcDetailsList) {
            if (ArrayUtils.contains(analyteTypes, qcDetails.getAnalyteType())) {
                filteredQCDetailsList.add(qcDetails);
            }
        }
        return filteredQCDetailsList;
    }

    /**
     * Returns a LinkedList of per-entry copies in the original order.
     */
    public static List<QCDetails> makeCopy(final List<QCDetails> qcDetailsList) {
        final List<QCDetails> copy = new LinkedList<>();
        for (final QCDetails qcDetails : qcDetailsList) {
            copy.add(makeCopy(qcDetails));
        }
        return copy;
    }

    /**
     * Only the fields set here carry over; any other field keeps the builder's default, and the
     * lane and QC parameter are passed on as their getters return them.
     */
    public static QCDetails makeCopy(final QCDetails qcDetails) {
        return QCDetails.builder()
                .lane(qcDetails.getLane())
                .qcParameter(qcDetails.getQcParameter())
                .analyteType(qcDetails.getAnalyteType())
                .fovQC(qcDetails.getFovQC())
                .fovQCFlag(qcDetails.getFovQCFlag())
                .spotDensityQCFlag(qcDetails.getSpotDensityQCFlag())
                .positiveControlQC(qcDetails.getPositiveControlQC())
                .positiveControlQCFlag(qcDetails.getPositiveControlQCFlag())
                .fmDetectionQC(qcDetails.getFmDetectionQC())
                .fmDetectionFlag(qcDetails.getFmDetectionFlag())
                .fragmentationQC(qcDetails.getFragmentationQC())
                .fragmentationQCFlag(qcDetails.getFragmentationQCFlag())
                .invQC(qcDetails.getInvQC())
                .invQCFlag(qcDetails.getInvQCFlag())
                .ligationQC(qcDetails.getLigationQC())
                .ligationQCFlag(qcDetails.getLigationQCFlag())
                .carryOverQC(qcDetails.getCarryOverQC())
                .carryOverQCFlag(qcDetails.getCarryOverQCFlag())
                .ampControlQC(qcDetails.getAmpControlQC())
                .ampControlQCFlag(qcDetails.getAmpControlQCFlag())
                .sampleAmpQC(qcDetails.getSampleAmpQC())
                .sampleAmpQCFlag(qcDetails.getSampleAmpQCFlag())
                .laneTemperaturePosAQC(qcDetails.getLaneTemperaturePosAQC())
                .laneTemperaturePosDQC(qcDetails.getLaneTemperaturePosDQC())
                .laneTemperatureQCFlag(qcDetails.getLaneTemperatureQCFlag())
                .build();
    }
}
