/*
 * Builds a new Normalizable for a given NormalizerType, handing the same experiment and Hibernate
 * session to whichever implementation matches. Nothing is cached, so each call creates a fresh
 * instance. The type can come from NormalizerType.getType for the same experiment.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.CrossRLFNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.LotToLotNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.Multiplexed32LotToLotNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.Multiplexed32Normalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.MultiplexedLotToLotNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.MultiplexedNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.RegularNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.SNVNormalizer;
import com.lorrivik.services.pipeline.algorithm.normalization.impl.SharedSNVNormalizer;

import org.hibernate.Session;

public class NormalizerFactory {
    /**
     * Each of the nine NormalizerType constants has its own case; a null type makes the switch
     * throw NullPointerException before any case runs.
     */
    public Normalizable getNormalizer(Experiment experiment, Session session, NormalizerType type) {
        switch (type) {
            case SIMPLE:
                return new RegularNormalizer(experiment, session);
            case PLEX:
                return new MultiplexedNormalizer(experiment, session);
            case CROSS_RLF:
                return new CrossRLFNormalizer(experiment, session);
            case LOT_TO_LOT:
                return new LotToLotNormalizer(experiment, session);
            case PLEX_32:
                return new Multiplexed32Normalizer(experiment, session);
            case SNV:
                return new SNVNormalizer(experiment, session);
            case SNV_SHARED:
                return new SharedSNVNormalizer(experiment, session);
            case PLEX_LOT_TO_LOT:
                return new MultiplexedLotToLotNormalizer(experiment, session);
            case PLEX_32_LOT_TO_LOT:
                return new Multiplexed32LotToLotNormalizer(experiment, session);
            // Reached only if a constant is added to NormalizerType without a matching case here,
            // and then a RuntimeException naming the type is thrown.
            default:
                throw new RuntimeException("There is no Normalizer for current type: " + type);
        }
    }
}
