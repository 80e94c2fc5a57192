/*
 * Maps display labels to linkage constants and constants to AgglomerationMethod objects from the
 * hac agglomeration package. The constants are not mapped to the AgglomerationRule classes of this
 * package. fromString does a case-sensitive linear search over the labels. getAgglomerationRule
 * creates a fresh method object on each call.
 */
package com.lanteno.analysis.algorithm.clustering.agglomerative;

import com.lanteno.analysis.algorithm.hac.agglomeration.AgglomerationMethod;
import com.lanteno.analysis.algorithm.hac.agglomeration.AverageLinkage;
import com.lanteno.analysis.algorithm.hac.agglomeration.CentroidLinkage;
import com.lanteno.analysis.algorithm.hac.agglomeration.CompleteLinkage;
import com.lanteno.analysis.algorithm.hac.agglomeration.MedianLinkage;
import com.lanteno.analysis.algorithm.hac.agglomeration.WardLinkage;

public enum LinkageType {
    AVERAGE("Average"), MEDIAN("Median"), COMPLETE("Complete"), CENTROID("Centroid"), MCQUITTY("McQuitty"), WARDS_MINIMUM_DISTANCE("Wards Minimum Distance");

    private final String label;

    private LinkageType(String label) {
        this.label = label;
    }

    /**
     * The match must be exact, e.g. "average" does not match "Average". A label with no match,
     * including null, yields null.
     */
    public static LinkageType fromString(String label) {
        LinkageType[] values = values();
        for (LinkageType type : values) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }

    /**
     * A new instance is created per call, so callers never share a linkage object.
     */
    public AgglomerationMethod getAgglomerationRule() {
        AgglomerationMethod agglomerationRule = null;
        switch (this) {
            case AVERAGE:
                agglomerationRule = new AverageLinkage();
                break;
            case MEDIAN:
                agglomerationRule = new MedianLinkage();
                break;
            case COMPLETE:
                agglomerationRule = new CompleteLinkage();
                break;
            case CENTROID:
                agglomerationRule = new CentroidLinkage();
                break;
            case MCQUITTY:
                agglomerationRule = null;
                break;
            case WARDS_MINIMUM_DISTANCE:
                agglomerationRule = new WardLinkage();
                break;
        }
        return agglomerationRule;
    }


    /**
     * Returns the same text that fromString accepts, so the two round-trip.
     */
    public String labelValue() {
        return this.label;
    }
}
