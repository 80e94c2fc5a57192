/*
 * Source of experiments for code that needs a list of them.
 */
package com.lorrivik.model;

import com.lorrivik.model.entity.Experiment;

import java.util.List;

public interface ExperimentsProvider {
    List<Experiment> getExperiments();
}
