/*
 * Declares one visit overload per legacy experiment part, so a migration step can handle
 * experiments, factors, levels, conditions, parameters and ratio data separately. Java picks the
 * overload from the argument's declared type, not its runtime class.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.migration.entity.BackgroundParameterOld;
import com.lorrivik.model.migration.entity.ConditionOld;
import com.lorrivik.model.migration.entity.ExperimentOld;
import com.lorrivik.model.migration.entity.FactorOld;
import com.lorrivik.model.migration.entity.LevelOld;
import com.lorrivik.model.migration.entity.NormalizationParameterOld;
import com.lorrivik.model.migration.entity.RatioDataOld;
import com.lorrivik.model.migration.entity.RatioParameterOld;

public interface ExperimentVisitor {

	void visit(ExperimentOld experiment);

    void visit(FactorOld factor);

    void visit(LevelOld level);

    void visit(ConditionOld condition);

	void visit(NormalizationParameterOld normalizationParameter);

	void visit(BackgroundParameterOld backgroundParameter);

	void visit(RatioParameterOld ratioParameter);

    void visit(RatioDataOld ratioData);
}
