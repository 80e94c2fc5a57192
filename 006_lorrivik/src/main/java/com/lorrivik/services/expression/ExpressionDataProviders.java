/*
 * Groups expression data for one kind of data object (lanes, combined, normalized or ratio data)
 * at either record (probe) level or gene level, one inner provider per ExpressionDataKind value.
 * Each provider keeps the array it was built with and returns the row labels (codeset records or
 * genes) plus an ExpressionData matrix for it. Apart from the lane provider, every provider asks
 * the experiment analysis service once, in its constructor, and reuses that result for every later
 * call. The providers are inner classes because they reach the outer serviceFactory, so an
 * ExpressionDataProviders instance must exist before any provider is created.
 */
package com.lorrivik.services.expression;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.AnalysisResult;
import com.lorrivik.services.experiment.ExperimentAnalysisService;
import com.lorrivik.services.experiment.RatioAnalysisResult;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Providers aggregates results of grouping for a certain data kinds and stores them for reuse
 * Provided data represents result for particular grouping data kind and data object: Lane, CombinedData etc.,
 *
 * @see com.lorrivik.services.expression.ExpressionDataKind
 */

public class ExpressionDataProviders {

    /**
     * Shared by every provider instance to create the expression and analysis services it needs.
     */
    private final ServiceFactory serviceFactory;

    //<editor-fold desc="Providers">

    /**
     * Provides Lane(Sample) grouping for specific Sample (Lane)
     */
    protected class RecordLanesDataProvider {
        /**
         * Held as passed in, not copied, so later changes to the caller's array are visible here.
         */
        private Lane data[];

        public RecordLanesDataProvider(Lane[] data) {
            this.data = data;
        }

        public Lane[] getData() {
            return data;
        }

        /**
         * Unlike the other providers, nothing is cached: each call creates a service and loads the
         * lanes' expression data again.
         */
        public ExpressionData[][] getExpressionData() {
            ExpressionDataService service = serviceFactory.createExpressionDataService();
            return service.getExpressionData(data);
        }

    }

    /**
     * Record-level view of combined data: rows are codeset records and values are the probe-level
     * tuples from a single analysis run in the constructor.
     */
    protected class RecordCombinedDataProvider {
        private CombinedData data[];
        private AnalysisResult result;


        public RecordCombinedDataProvider(CombinedData[] data) {
            this.data = data;
            ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
            result = service.getAnalysisResult(data);

        }

        public CombinedData[] getData() {
            return data;
        }

        public List<CodesetRecord> getRecords() {
            return result.getRecords();
        }

        public ExpressionData[][] getExpressionData() {
            return result.getProbeLevelTuples();
        }

    }

    /**
     * Same as the combined record provider but for normalized data; records and probe-level tuples
     * both come from one AnalysisResult.
     */
    protected class RecordNormalizedDataProvider {
        private NormalizedData data[];
        private AnalysisResult result;

        public RecordNormalizedDataProvider(NormalizedData[] data) {
            this.data = data;
            ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
            result = service.getAnalysisResult(data);
        }

        public NormalizedData[] getData() {
            return data;
        }

        public List<CodesetRecord> getRecords() {
            return result.getRecords();
        }

        public ExpressionData[][] getExpressionData() {
            return result.getProbeLevelTuples();
        }

    }

    /**
     * Uses the ratio-specific analysis call, so its result type is RatioAnalysisResult rather than
     * AnalysisResult.
     */
    protected class RecordRatioDataProvider {
        private RatioData data[];
        private RatioAnalysisResult result;

        public RecordRatioDataProvider(RatioData[] data) {
            this.data = data;
            ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
            result = service.getRatioAnalysisResult(data);
        }

        public RatioData[] getData() {
            return data;
        }

        public List<CodesetRecord> getRecords() {
            return result.getRecords();
        }

        public ExpressionData[][] getExpressionData() {
            return result.getProbeLevelTuples();
        }
    }

    /**
     * Gene-level counterpart of the combined record provider: rows are genes and values are the
     * gene-level tuples of the same analysis.
     */
    protected class GeneCombinedDataProvider {
        private CombinedData data[];
        private AnalysisResult result;

        public GeneCombinedDataProvider(CombinedData[] data) {
            this.data = data;
            ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
            result = service.getAnalysisResult(data);
        }

        public CombinedData[] getData() {
            return data;
        }

        public List<Gene> getRecords() {
            return result.getGenes();
        }

        public ExpressionData[][] getExpressionData() {
            return result.getGeneLevelTuples();
        }
    }


    /**
     * Gene-level view of normalized data, built from one analysis in the constructor.
     */
    protected class GeneNormalizedDataProvider {
        private NormalizedData data[];
        private AnalysisResult result;

        public GeneNormalizedDataProvider(NormalizedData[] data) {
            this.data = data;
            ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
            result = service.getAnalysisResult(data);
        }

        public NormalizedData[] getData() {
            return data;
        }

        public List<Gene> getRecords() {
            return result.getGenes();
        }

        public ExpressionData[][] getExpressionData() {
            return result.getGeneLevelTuples();
        }
    }

    /**
     * Gene-level view of ratio data, built from one ratio analysis in the constructor.
     */
    protected class GeneRatioDataProvider {
        private RatioData data[];
        private RatioAnalysisResult result;

        public GeneRatioDataProvider(RatioData[] data) {
            this.data = data;
            ExperimentAnalysisService service = serviceFactory.createExperimentAnalysisService();
            result = service.getRatioAnalysisResult(data);
        }

        public RatioData[] getData() {
            return data;
        }

        public List<Gene> getRecords() {
            return result.getGenes();
        }

        public ExpressionData[][] getExpressionData() {
            return result.getGeneLevelTuples();
        }
    }
    //</editor-fold>

    //<editor-fold desc="API">

    protected ExpressionDataProviders(ServiceFactory serviceFactory) {
        // The constructor is protected, so providers are only set up from this package or a
        // subclass.
        this.serviceFactory = serviceFactory;
    }

    //</editor-fold>
}
