/*
 * Gathers migration settings: source version, source and temporary database folders, experiments
 * to migrate, and experiments collected through addExperimentToBuild.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.entity.Experiment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class MigrationModel {
    /**
     * Final and initialized, so Lombok gives it no setter and leaves it out of the all-args
     * constructor; callers fill it only by adding.
     */
    private final List<Experiment> experimentsToBuild = new ArrayList<>();
    private DataSourceVersion version;
    private File sourceDBFolder;
    private File tempDBFolder;
    private List<ExperimentWrapper> experimentsToMigrate;

    public void addExperimentToBuild(Experiment experiment) {
        experimentsToBuild.add(experiment);
    }
}
