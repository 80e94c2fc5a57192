/*
 * Declares one visit overload per experiment entity type, so code can walk an experiment's parts
 * and act on each type without casts. An entity's accept method calls visitor.visit(this), as
 * BackgroundParameter does, and the compile-time type of this picks the overload.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;

public interface ExperimentVisitor {

    public void visit(Experiment experiment);

    public void visit(Factor factor);

    public void visit(Level level);

    public void visit(Condition condition);

    public void visit(NormalizationParameter normalizationParameter);

    public void visit(BackgroundParameter backgroundParameter);

    public void visit(RatioParameter ratioParameter);

    public void visit(RatioData ratioData);

}
