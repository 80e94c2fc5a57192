/*
 * Builds the paths of an analysis's stored items as strings under /analysis/<id>/. Each public
 * method starts from a fresh builder and adds its own last segment, so an analysis with id 7 gets
 * /analysis/7/DataCube, /analysis/7/CL_FILES and so on.
 */
package com.lorrivik.services.analysis.impl;

import com.lorrivik.model.entity.Analysis;

public class PathGenerator {

    /**
     * The shared prefix ends with a slash, so callers append only the item name.
     */
    private static StringBuilder generatePathToAnalysis(Analysis analysis) {
        StringBuilder pathToAnalysis = new StringBuilder();
        pathToAnalysis.append("/analysis/").append(analysis.getId()).append("/");
        return pathToAnalysis;
    }

    public static String getPathToInitialDataCube(Analysis analysis) {
        StringBuilder path = generatePathToAnalysis(analysis);
        path.append("InitialDataCube");
        return path.toString();
    }

    public static String getPathToDataCube(Analysis analysis) {
        StringBuilder path = generatePathToAnalysis(analysis);
        path.append("DataCube");
        return path.toString();
    }

    public static String getPathToRFiles(Analysis analysis) {
        StringBuilder path = generatePathToAnalysis(analysis);
        path.append("R_FILES");
        return path.toString();
    }

    public static String getPathToClusterFiles(Analysis analysis) {
        StringBuilder path = generatePathToAnalysis(analysis);
        path.append("CL_FILES");
        return path.toString();
    }
}
