/*
 * Visitor over the experiment model, with one visit overload for each entity type, from the
 * experiment through factors, levels and conditions to its parameter and ratio entities. The
 * compiler picks the overload from the argument's static type.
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
import com.lorrivik.model.entity.SubcodeNormalizationParameter;

public interface ExperimentVisitor {
    void visit(Experiment experiment);
    void visit(Factor factor);
    void visit(Level level);
    void visit(Condition condition);
    void visit(NormalizationParameter normalizationParameter);
    void visit(BackgroundParameter backgroundParameter);
    void visit(RatioParameter ratioParameter);
    void visit(RatioData ratioData);
    void visit(SubcodeNormalizationParameter subcodeNormalizationParameter);
}
