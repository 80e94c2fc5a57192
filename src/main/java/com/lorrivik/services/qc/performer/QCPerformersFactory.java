/*
 * Maps an analyte type to the ordered list of quality checks to run for it. Each call builds new
 * performer instances in a new mutable Guava list, so nothing is shared between calls and callers
 * may change the list they receive. The performers shown keep no fields, so the same list can be
 * run over any number of lanes.
 */
package com.lorrivik.services.qc.performer;

import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.qc.performer.impl.AmpControlQCPerformer;
import com.lorrivik.services.qc.performer.impl.BindingDensityQCPerformer;
import com.lorrivik.services.qc.performer.impl.CarryOverQCPerformer;
import com.lorrivik.services.qc.performer.impl.FmDetectionQCPerformer;
import com.lorrivik.services.qc.performer.impl.FovQCPerformer;
import com.lorrivik.services.qc.performer.impl.FragmentationQCPerformer;
import com.lorrivik.services.qc.performer.impl.InvariantQCPerformer;
import com.lorrivik.services.qc.performer.impl.LaneTemperatureQCPerformer;
import com.lorrivik.services.qc.performer.impl.LigationQCPerformer;
import com.lorrivik.services.qc.performer.impl.PositiveControlQCPerformer;
import com.lorrivik.services.qc.performer.impl.SampleAmpQCPerformer;

import java.util.List;

public class QCPerformersFactory {

    public List<QCPerformer> getQcPerformers( AnalyteType analyteType ) {
        // A null analyteType throws NullPointerException at this switch, before the default branch
        // could build its message.
        switch ( analyteType ) {
            case SYSTEM:
                // SYSTEM gets the two checks that read lane-level values (field-of-view counts and
                // binding density) plus the positive control check on code counts.
                return Lists.newArrayList( new FovQCPerformer(), new BindingDensityQCPerformer(), new PositiveControlQCPerformer() );
            case CNV:
                return Lists.newArrayList( new FmDetectionQCPerformer(), new InvariantQCPerformer(), new FragmentationQCPerformer() );
            case SNV:
                return Lists.newArrayList( new CarryOverQCPerformer(), new AmpControlQCPerformer(), new SampleAmpQCPerformer(), new LaneTemperatureQCPerformer() );
            case miRNA:
                return Lists.newArrayList( new FmDetectionQCPerformer(), new LigationQCPerformer() );
            case mRNA:
            // mRNA, FUSION and PROTEIN fall through to share the single detection check.
            case FUSION:
            case PROTEIN:
                return Lists.newArrayList( new FmDetectionQCPerformer() );
            default:
                // Reached for any enum constant not listed above, so a new AnalyteType needs its
                // own case here or this call throws for it.
                throw new IllegalArgumentException("There is no QCPerformer for current Analyte Type: " + analyteType.getLabel());
        }
    }

}
