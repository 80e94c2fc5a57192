/*
 * Carries one experiment to migrate from either the version 1 or version 3 schema, plus two flags;
 * Lombok generates accessors and both constructors, the all-args one taking fields in declaration
 * order.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.migration.ver1.entity.ExperimentV1;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class ExperimentWrapper {
    private ExperimentV1 experimentV1ToMigrate;
    private ExperimentV3 experimentV3ToMigrate;
    private boolean buildExperiment;
    private boolean multiRLF;
}
