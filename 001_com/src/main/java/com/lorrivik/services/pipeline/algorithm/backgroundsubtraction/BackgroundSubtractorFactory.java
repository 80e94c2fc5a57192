package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.BlankLaneBackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.NegativeBackgroundSubtractor;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl.UserDefinedBackgroundSubtractor;

/**
 * Picks a subtractor by the type of the first background parameter that has a known type.
 * Parameters with other types are skipped. An empty list, or no known type, throws.
 */
public class BackgroundSubtractorFactory {
    public BackgroundSubtractor getBackgroundSubtractor(Experiment experiment) {

        for (BackgroundParameter backgroundParameter : experiment.getBackgroundParameters()) {

            switch (backgroundParameter.getType()) {
                case Negative:
                    return new NegativeBackgroundSubtractor(experiment);
                case BlankLine:
                    return new BlankLaneBackgroundSubtractor(experiment);
                case UserDefinableValue:
                    return new UserDefinedBackgroundSubtractor(experiment);
            }
        }

        throw new RuntimeException("Could not find BackgroundSubtractor for current type");
    }
}
