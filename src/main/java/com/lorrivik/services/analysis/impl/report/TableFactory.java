/*
 * Chooses which report table generator to create, passing the same session provider to each one.
 * Gene tables are chosen by the data cube's row type attribute, sample tables by the experiment
 * data kind, and trend line tables have a single kind.
 */
package com.lorrivik.services.analysis.impl.report;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;

public abstract class TableFactory {
    public static GeneTableGenerator createGeneTableGenerator(SessionProvider sessionProvider, DataCube dataCube) {
        // The ROW_TYPE attribute is read as a string and mapped back to a RowType. If the
        // attribute is missing, toString() is called on null and throws.
        String rowType = dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString();

        switch (RowType.getEnum(rowType)) {
            case CODESET_RECORD:
                return new CodesetRecordReportGenerator(sessionProvider);
            case PROBE:
                return new ProbeTableGenerator(sessionProvider);
            default:
                // A row type that is neither CODESET_RECORD nor PROBE has no generator and ends in
                // an IllegalStateException.
                throw new IllegalStateException();
        }
    }

    public static TrendLinesTableGenerator createTrendLineTableGenerator(SessionProvider sessionProvider) {
        return new TrendLinesTableGenerator(sessionProvider);
    }

    public static SampleTableGenerator createSampleTableGenerator(SessionProvider sessionProvider, ExperimentDataKind dataKind) {
        switch (dataKind) {
            case RAW:
                return new RawTableGenerator(sessionProvider);
            case NORMALIZED:
                return new NormalizedTableGenerator(sessionProvider);
            case COMBINED:
                return new CombineTableGenerator(sessionProvider);
            case RATIO:
                return new RatioTableGenerator(sessionProvider);
            default:
                // Any data kind other than the four listed throws an IllegalStateException instead
                // of returning null.
                throw new IllegalStateException();
        }
    }
}
