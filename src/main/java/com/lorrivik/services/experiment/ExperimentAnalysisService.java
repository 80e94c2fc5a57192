package com.lorrivik.services.experiment;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;

import java.util.List;

/**
 * Analysis service performs ajnalysis of given or saved data.
 */
public interface ExperimentAnalysisService {
    /** 
     * Perform complete analysis using given non-normalized data holders.
     */
    AnalysisResult getAnalysisResult(ProbeGeneLevelsDataHolder ... dataHolders);

    /** 
     * Perform complete analysis using given non-normalized datat holders.
     */
    RatioAnalysisResult getRatioAnalysisResult(ProbeGeneLevelsDataHolder ... dataHolders);

    /**
     * Return normalized data for experiment from database associated with given
     * experiment.
     * 
     * @param experiment for witch normalized data is requested and obtained.
     * @return normalized data for given experiment.
     */
    List<NormalizedData> getExperimentNormalizedData(Experiment experiment);

    /**
     * Return combined data for experiment from database associated with 
     *  given experiment.
     * 
     * @param experiment for witch combined data is requested and obtained.
     * 
     * @return combined data for given experiment.
     */
    List<CombinedData> getExperimentCombinedData(Experiment experiment);

    /**
     * Returns data parsed from data base and converted to collection of
     * {@link RatioData} object. Each ratio data object has two
     * RawDataDataHolder objects in a list named valueHolders. Each of this
     * objects has a list named dataRecords with CodesetRecord objects with
     * data.Method for getting n and d values. For detailed information see
     * the {@link RatioData} javadoc.
     * 
     * @param experiment for witch ratio data is requested and obtained.
     * 
     * @return ratio data for given experiment.
     */
    List<RatioData> getExperimentRatioData(Experiment experiment);
}
