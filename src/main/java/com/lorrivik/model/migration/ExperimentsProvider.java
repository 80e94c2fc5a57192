/*
 * Supplies the list of legacy experiments for migration to process.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.migration.entity.ExperimentOld;

import java.util.List;

public interface ExperimentsProvider {
    List<ExperimentOld> getExperiments();
}
