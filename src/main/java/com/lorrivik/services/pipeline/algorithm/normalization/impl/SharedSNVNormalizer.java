package com.lorrivik.services.pipeline.algorithm.normalization.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.normalization.Normalizable;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.Session;

/**
 * @see AbstractNormalizer
 * This normalizer intends for sharing functionalities between SNVNormalizer and RegularNormalizer.
 *
 * It covers the following features:
 * 1. method doPositiveNormalization() uses positive normalization from RegularNormalizer
 * 2. method doContentNormalization is complex and consists of two normalizations:
 *    a) Content normalization for SNV part - by SNVNormalizer
 *    b) Content normalization for the rest part - by RegularNormalizer
 *       2a and 2b factor values are merged into single array [][]
 */
public class SharedSNVNormalizer implements Normalizable {
    /**
     * The experiment and session are kept only to build the two delegate normalizers.
     */
    private final Experiment experiment;
    private final Session session;

    private Normalizable regularNormalizer;
    private Normalizable snvNormalizer;

    public SharedSNVNormalizer(final Experiment experiment, final Session session) {
        this.experiment = experiment;
        this.session = session;

        // Both delegates share this experiment and session.
        regularNormalizer = new RegularNormalizer(experiment, session);
        snvNormalizer = new SNVNormalizer(experiment, session);
    }

    /**
     * Positive normalization uses only the regular path. The SNV normalizer's pass-through result
     * is never used here.
     */
    @Override
    public NormalizationResult doPositiveNormalization(final NormalizationParams params) {
        // use regular normalizer for positive normalization
        return regularNormalizer.doPositiveNormalization(params);
    }



    /**
     * The caller's content map is changed for good: the SNV entry is removed and stays removed
     * after this call. The factor table lists the regular rows first, then the SNV rows.
     */
    @Override
    public NormalizationResult doContentNormalization(final NormalizationParams params) {
        // content normalization parameters
        final Map<AnalyteType, NormalizationParameter> contentMap = params.getContentMap();
        // perform normalization for SNV part
        NormalizationFactorValue[][] snvFactorValues = new NormalizationFactorValue[0][0];
        // If the SNV key holds a null value, the SNV normalizer still runs with it, and that
        // factor row stays null.
        if (contentMap.containsKey(AnalyteType.SNV)) {
            // create map with the SNV parameter only
            HashMap<AnalyteType, NormalizationParameter> tempMap = new HashMap<AnalyteType, NormalizationParameter>();
            tempMap.put(AnalyteType.SNV, contentMap.get(AnalyteType.SNV));
            // remove SNV analyte type from content map
            contentMap.remove(AnalyteType.SNV);
            // set temporary map
            params.setContentMap(tempMap);
            // do SNV normalization
            snvFactorValues = snvNormalizer.doContentNormalization(params).getNormalizationFactorValues();
            // restore map without SNV
            params.setContentMap(contentMap);
        }
        // do Rest of normalization
        NormalizationResult normalizationResult = regularNormalizer.doContentNormalization(params);
        // merge factor values from SNV part and Rest part
        if (snvFactorValues.length > 0) {
            // The SNV normalizer's scaled matrix is not read back here. The regular pass gets the
            // same params, so it sees the SNV scaling only if the matrix was changed in place.
            final NormalizationFactorValue[][] regularFactorValues = normalizationResult.getNormalizationFactorValues();
            final NormalizationFactorValue[][] resultFactorValues =
                    ArrayUtils.addAll(regularFactorValues, snvFactorValues);
            normalizationResult.setNormalizationFactorValues(resultFactorValues);
        }
        // return result
        return normalizationResult;
    }
}
