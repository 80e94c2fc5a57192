/*
 * Chooses which background subtractor to build for an experiment from the types of its background
 * parameters, creating it with the experiment and the Hibernate session.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.BlankLaneBackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.NegativeBackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.UserDefinedBackgroundSubtractor;
import org.hibernate.Session;

public class BackgroundSubtractorFactory {
    public BackgroundSubtractor getBackgroundSubtractor(Experiment experiment, Session session) {

        // Each listed type returns at once, so the first parameter whose type is Negative,
        // BlankLine or UserDefinableValue decides the subtractor, and parameters of other types
        // are skipped. With no parameters, or none of these types, a RuntimeException is thrown.
        for (BackgroundParameter backgroundParameter : experiment.getBackgroundParameters()) {

            switch (backgroundParameter.getType()) {
                case Negative:
                    return new NegativeBackgroundSubtractor(experiment, session);
                case BlankLine:
                    return new BlankLaneBackgroundSubtractor(experiment, session);
                case UserDefinableValue:
                    return new UserDefinedBackgroundSubtractor(experiment, session);
            }
        }

        throw new RuntimeException("Could not find BackgroundSubtractor for current type");
    }
}
