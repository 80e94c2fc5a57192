/*
 * Holds one changeable path setting for advanced analysis, given at construction and replaceable
 * through the setter; being Serializable, it can be written out by Java object serialization.
 */
package com.lorrivik.ui.analysis;

import java.io.Serializable;

/**
 * Main preferences used while running advanced analysis
 */
public class AdvancedAnalysisPreferences implements Serializable {

    private String specifiedPath;

    public AdvancedAnalysisPreferences(String specifiedPath) {
	this.specifiedPath = specifiedPath;
    }

    public String getSpecifiedPath() {
	return specifiedPath;
    }

    public void setSpecifiedPath(String specifiedPath) {
	this.specifiedPath = specifiedPath;
    }

}
