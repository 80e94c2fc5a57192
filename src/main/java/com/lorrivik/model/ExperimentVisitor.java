/*
 * Visitor over the entities that make up an experiment, with one visit overload per entity type.
 * ExperimentCopyVisitor implements it and starts a walk by passing itself to an entity's accept
 * method, which picks the overload. The subcode parameter overload has an empty default body, so
 * implementers may leave it out.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;

public interface ExperimentVisitor {
	void visit(Experiment experiment);

	void visit(Factor factor);

	void visit(Level level);

	void visit(Condition condition);

    void visit(NormalizationParameter parameter);

    void visit(BackgroundParameter parameter);

    void visit(RatioParameter parameter);

    void visit(RatioData data);

    void visit(CalibrationParameter parameter);

    // Only the older SubcodeNormalizationParameter calls this; the current experiment never visits one.
    default void visit(SubcodeNormalizationParameter parameter) {
    }
}
