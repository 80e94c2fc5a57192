/*
 * Orders normalization parameters by analyte type. Parameters of the same analyte type, or where
 * one is shared with the other's type, are instead ordered by normalization type.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.AnalyteTypeUtil;

import java.util.Comparator;

public class NormalizationParameterComparator implements Comparator<NormalizationParameter> {

    @Override
    public int compare(NormalizationParameter o1, NormalizationParameter o2) {
        if (o1.getAnalyteType() == o2.getAnalyteType()) {
            return o1.getNormalizationType().compareTo(o2.getNormalizationType());
        } else if ((o1.isSharedBetweenSomeAnalyteTypes() && AnalyteTypeUtil.fromJSON(o1.getAnalyteTypesAsString()).contains(o2.getAnalyteType()))
                || (o2.isSharedBetweenSomeAnalyteTypes() && AnalyteTypeUtil.fromJSON(o2.getAnalyteTypesAsString()).contains(o1.getAnalyteType()))) {
            // A shared parameter's type list is parsed from its JSON string on every comparison,
            // and a match from either side is enough.
            return o1.getNormalizationType().compareTo(o2.getNormalizationType());
        }
        // Parameters whose types are unrelated fall back to the natural order of their analyte
        // types.
        return o1.getAnalyteType().compareTo(o2.getAnalyteType());
    }
}
