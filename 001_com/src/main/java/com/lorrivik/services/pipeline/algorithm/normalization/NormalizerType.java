/*
 * Chooses the normalizer kind from an experiment. The 32-plex check runs first, so it wins over
 * any codeset type; otherwise GeneProtein, Protein and miRGE map to their kinds and all other
 * codesets to SIMPLE.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Experiment;

public enum NormalizerType {
    SIMPLE, COMPLEX, GENE_PROTEIN, PROTEIN, PLEX_32;

    public static NormalizerType getType(Experiment experiment) {
        if (experiment.isMultiplexed32()) {
            return PLEX_32;
        }
        final CodesetType codesetType = experiment.getCodesetType();
        if (codesetType == CodesetType.GeneProtein) {
            return GENE_PROTEIN;
        } else if (codesetType == CodesetType.Protein) {
            return PROTEIN;
        } else if (codesetType == CodesetType.miRGE){
            return COMPLEX;
        } else {
            return SIMPLE;
        }
    }
}
