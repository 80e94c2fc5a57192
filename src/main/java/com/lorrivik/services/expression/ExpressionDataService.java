package com.lorrivik.services.expression;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.ExpressionData;

import java.io.IOException;

/**
 * Service to work with and convert expression data
 */
public interface ExpressionDataService {

    /**
     * Builds the value matrix of the given lane samples and converts it into expression data tuples.
     *
     * @param laneSamples samples to get expression data for
     * @return expression values
     */
    ExpressionData[][] getExpressionData(LaneSample... laneSamples);

    /**
     * Optimises loading codeset records and probe for the lane.
     *
     * @param lanes is the list of lanes for which the data needs to be loaded
     */
    Lane[] preloadCodesetData(Lane... lanes);

    /**
     * Optimises loading codeset records and probe for the lane sample.
     *
     * @param laneSamples is the list of lane samples for which the data needs to be loaded
     */
    LaneSample[] preloadCodesetData(LaneSample... laneSamples);

    /**
     * Optimises loading codeset records and probe for the codeset.
     *
     * @param codesetList is the list of codesets for which the data needs to be loaded
     */
    Codeset[] preloadCodesetData(Codeset... codesetList);

    /**
     * Exports expression data into .csv file.
     * @param fileName the name of file
     * @param lanes to set expression data for
     * @throws IOException
     */
    void exportToCSV(String fileName, LaneSample... lanes) throws IOException;
}
