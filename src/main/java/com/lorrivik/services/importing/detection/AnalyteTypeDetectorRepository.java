/*
 * Holds the one shared, immutable list of analyte-type detectors that DefaultAnalyteTypeHelper
 * runs; the instance is created on the first getInstance call and reused afterwards. The list
 * order is the order in which detectors run, and it matters: each detector in this package skips
 * records that already have an analyte type and assigns one to the records it claims, so earlier
 * detectors take records before later ones see them.
 */
package com.lorrivik.services.importing.detection;

import com.google.common.collect.ImmutableList;
import com.lorrivik.services.importing.detection.impl.CNVDetector;
import com.lorrivik.services.importing.detection.impl.CNVPlex2Detector;
import com.lorrivik.services.importing.detection.impl.FusionDetector;
import com.lorrivik.services.importing.detection.impl.MRNADetector;
import com.lorrivik.services.importing.detection.impl.MRNAPlex2Detector;
import com.lorrivik.services.importing.detection.impl.MRNAPlex32Detector;
import com.lorrivik.services.importing.detection.impl.MRNASpecialDetector;
import com.lorrivik.services.importing.detection.impl.MiRNADetector;
import com.lorrivik.services.importing.detection.impl.ProteinDetector;
import com.lorrivik.services.importing.detection.impl.SNVDetector;
import com.lorrivik.services.importing.detection.impl.SystemControlsDetector;

import java.util.List;

class AnalyteTypeDetectorRepository {

    private static AnalyteTypeDetectorRepository instance;
    /**
     * Numbered-class detectors come before their plain counterparts, so CNVPlex2Detector can claim
     * numbered ENDOGENOUS records before MRNAPlex2Detector or MRNADetector look at them.
     */
    private final List<AnalyteTypeDetector> detectors = new ImmutableList.Builder<AnalyteTypeDetector>().add(
            new CNVPlex2Detector(),
            new MRNAPlex2Detector(),
            new MRNAPlex32Detector(),
            new MRNADetector(),
            new MRNASpecialDetector(),
            new CNVDetector(),
            new MiRNADetector(),
            new ProteinDetector(),
            new SNVDetector(),
            new FusionDetector(),
            new SystemControlsDetector()
    ).build();

    private AnalyteTypeDetectorRepository() {

    }

    public static AnalyteTypeDetectorRepository getInstance() {
        if (instance == null) {
            instance = new AnalyteTypeDetectorRepository();
        }
        return instance;
    }

    List<AnalyteTypeDetector> getDetectors() {
        return detectors;
    }

}
