/*
 * Pairs a housekeeping-genes option from NormalizationParameter with a list of name strings, and
 * implements Serializable so the pair can be written out with Java serialization.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.NormalizationParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectedGenes implements Serializable {

    private NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption;

    /**
     * The constructor always overwrites this empty ArrayList, so the field holds exactly the list
     * the caller passed, even if that is null.
     */
    private List<String> classAndGeneNames = new ArrayList<>();

    public SelectedGenes(NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption, List<String> geneNames) {
        this.housekeepingGenesOption = housekeepingGenesOption;
        this.classAndGeneNames = geneNames;
    }

    public NormalizationParameter.HousekeepingGenesOption getHousekeepingGenesOption() {
        return housekeepingGenesOption;
    }

    public List<String> getClassAndGeneNames() {
        return classAndGeneNames;
    }

}
