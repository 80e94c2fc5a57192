/*
 * Maps a NormalizerType to a normalizer built on the factory's experiment, creating a new instance
 * on every call. PROTEIN and GENE_PROTEIN share GeneProteinNormalizer, and SIMPLE or any unlisted
 * value falls back to BaseNormalizer; a null type makes the switch throw NullPointerException.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.BaseNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.ComplexNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.GeneProteinNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.Plex32Normalizer;

public class NormalizerFactory {

    private final Experiment experiment;

    public NormalizerFactory(Experiment experiment) {
        this.experiment = experiment;
    }

    public Normalizable getNormalizer(NormalizerType type) {
        switch (type) {
            case COMPLEX: {
                return new ComplexNormalizer(experiment);
            }
            case PROTEIN:
            case GENE_PROTEIN: {
                return new GeneProteinNormalizer(experiment);
            }
            case PLEX_32: {
                return new Plex32Normalizer(experiment);
            }
            case SIMPLE:
            default:
                return new BaseNormalizer(experiment);
        }
    }
}
