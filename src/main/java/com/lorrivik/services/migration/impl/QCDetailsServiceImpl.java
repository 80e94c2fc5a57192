/*
 * Turns QC parameters of version-1 and version-3 codesets into lists of QCDetails keyed by codeset
 * name. Each public method groups the given lanes by codeset and skips codesets of type Other. For
 * each remaining codeset it reads the QC parameter from the first lane in that codeset's own lane
 * list and passes it to the matching generateQCDetails overload. That overload emits one entry per
 * analyte type the codeset type covers and then appends a SYSTEM entry. The class holds no state.
 */
package com.lorrivik.services.migration.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.migration.ver1.CodesetType;
import com.lorrivik.model.migration.ver1.entity.CodesetV1;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.model.migration.ver1.entity.QCParameterV1;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.model.migration.ver3.entity.QCParameterV3;
import com.lorrivik.services.migration.QCDetailsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QCDetailsServiceImpl implements QCDetailsService {
    @Override
    public Map<String, List<QCDetails>> generateCodesetNameToQCDetailsMapVer1(List<LaneV1> lanes) {
        // Grouping relies on CodesetV1 equals and hashCode; only the key set of this map is read
        // later, so it serves to collect distinct codesets.
        Map<CodesetV1, List<LaneV1>> codesetToLanesMap = new HashMap<>();
        Map<String, List<QCDetails>> codesetNameToQCDetailsMap = new HashMap<>();
        for (LaneV1 lane : lanes) {
            CodesetV1 codeset = lane.getCodeset();
            // putIfAbsent followed by get guarantees exactly one list per codeset.
            codesetToLanesMap.putIfAbsent(codeset, new ArrayList<>());
            codesetToLanesMap.get(codeset).add(lane);
        }

        // HashMap key order is unspecified, so if two distinct codesets share a name, whichever is
        // visited last wins.
        for (CodesetV1 codeset : codesetToLanesMap.keySet()) {
            if (codeset.getCodesetType() != CodesetType.Other) {
                // The parameter comes from the first lane of codeset.getLanes(), not from the
                // grouped input lanes; other lanes' parameters are not read.
                QCParameterV1 qcParameter = codeset.getLanes().get(0).getQcParameter();
                codesetNameToQCDetailsMap.put(codeset.getCodesetName(), generateQCDetails(codeset.getCodesetType(), qcParameter));
            }
        }

        return codesetNameToQCDetailsMap;
    }

    @Override
    public Map<String, List<QCDetails>> generateCodesetNameToQCDetailsMapVer3(List<LaneV3> lanes) {
        Map<CodesetV3, List<LaneV3>> codesetToLanesMap = new HashMap<>();
        Map<String, List<QCDetails>> codesetNameToQCDetailsMap = new HashMap<>();
        for (LaneV3 lane : lanes) {
            CodesetV3 codeset = lane.getCodeset();
            codesetToLanesMap.putIfAbsent(codeset, new ArrayList<>());
            codesetToLanesMap.get(codeset).add(lane);
        }

        for (CodesetV3 codeset : codesetToLanesMap.keySet()) {
            if (codeset.getCodesetType() != com.lorrivik.model.migration.ver3.CodesetType.Other) {
                QCParameterV3 qcParameter = codeset.getLanes().get(0).getQcParameter();
                codesetNameToQCDetailsMap.put(codeset.getCodesetName(), generateQCDetails(codeset.getCodesetType(), qcParameter));
            }
        }

        return codesetNameToQCDetailsMap;
    }

    /**
     * Example: miRGE yields mRNA and miRNA entries sharing one detect threshold plus SYSTEM, three
     * entries in all; GX yields two; a type with no case, such as Other, yields only SYSTEM.
     */
    private List<QCDetails> generateQCDetails(CodesetType codesetType, QCParameterV1 qcParameter) {
        List<QCDetails> qcDetailsList = new ArrayList<>();
        switch (codesetType) {
            case GX: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.mRNA));
                break;
            }
            case miRNA: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.miRNA));
                break;
            }
            // CNV is the only type that also carries the fragmentation and inv thresholds.
            case CNV: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .fragmentationThreshold(qcParameter.getFragmentationThreshold())
                        .invThreshold(qcParameter.getInvThreshold())
                        .build(), AnalyteType.CNV));
                break;
            }
            // Each of the two entries gets its own QCParameter, built from the same detect
            // threshold.
            case miRGE: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.mRNA));
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.miRNA));
                break;
            }
        }
        // Built for every codeset type and appended last, so the SYSTEM entry always ends the
        // list.
        QCParameter systemQCParameter = QCParameter.builder()
                .fovThreshold(qcParameter.getFovThreshold())
                .minDensityRange(qcParameter.getMinDensityRange())
                .maxDensityRange(qcParameter.getMaxDensityRange())
                .posControlThreshold(qcParameter.getPosControlThreshold())
                .build();
        qcDetailsList.add(new QCDetails(systemQCParameter, AnalyteType.SYSTEM));
        return qcDetailsList;
    }

    /**
     * Mirrors the version-1 overload and adds GeneProtein and Protein; for example, GeneProtein
     * yields mRNA, PROTEIN and SYSTEM.
     */
    private List<QCDetails> generateQCDetails(com.lorrivik.model.migration.ver3.CodesetType codesetType, QCParameterV3 qcParameter) {
        List<QCDetails> qcDetailsList = new ArrayList<>();
        switch (codesetType) {
            case GX: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.mRNA));
                break;
            }
            case miRNA: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.miRNA));
                break;
            }
            case CNV: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .fragmentationThreshold(qcParameter.getFragmentationThreshold())
                        .invThreshold(qcParameter.getInvThreshold())
                        .build(), AnalyteType.CNV));
                break;
            }
            case miRGE: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.mRNA));
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.miRNA));
                break;
            }
            // Combined codeset: one mRNA and one PROTEIN entry, both holding only the detect
            // threshold.
            case GeneProtein: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.mRNA));
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.PROTEIN));
                break;
            }
            // Protein-only codesets get a single PROTEIN entry before SYSTEM.
            case Protein: {
                qcDetailsList.add(new QCDetails(QCParameter.builder()
                        .detectFmThreshold(qcParameter.getDetectFmThreshold())
                        .build(), AnalyteType.PROTEIN));
                break;
            }
        }

        // Same system thresholds as the version-1 overload, read from the version-3 parameter.
        QCParameter systemQCParameter = QCParameter.builder()
                .fovThreshold(qcParameter.getFovThreshold())
                .minDensityRange(qcParameter.getMinDensityRange())
                .maxDensityRange(qcParameter.getMaxDensityRange())
                .posControlThreshold(qcParameter.getPosControlThreshold())
                .build();
        qcDetailsList.add(new QCDetails(systemQCParameter, AnalyteType.SYSTEM));
        return qcDetailsList;
    }
}
