/*
 * Builds the Partek exporter that matches an ExpressionDataKind. Each case turns the raw list into
 * the typed array for that kind and wraps it in the matching data provider. It then passes the
 * provider's records, data and expression data, plus the caller's tuple index, to the exporter's
 * constructor. A kind without a case here yields null.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.expression.ExpressionDataProviders;

import java.util.List;

/**
 * A {@link CsvExporter} factory.
 */
public class CsvExporterFactory extends ExpressionDataProviders {

    /**
     * Creates {@link CsvExporterFactory}.
     *
     * @param serviceFactory service factory.
     */
    public CsvExporterFactory(ServiceFactory serviceFactory) {
        super(serviceFactory);
    }

    /**
     * Creates a {@link CsvExporter} for the Partek software.
     *
     * @param experiment            experiment.
     * @param dataKind              data kind.
     * @param experimentDataContainer experiment data container.
     * @param data                  input data.
     * @param tupleIndex            tuple index of expression data configurations.
     * @return an exporter to Partek software.
     */
    public CsvExporter createPartekExporter(Experiment experiment, ExpressionDataKind dataKind,
                                            ExperimentDataContainer experimentDataContainer, List data, int tupleIndex) {
        // The list must hold elements of the kind's entity type. List.toArray into a typed array
        // throws ArrayStoreException for an element that does not fit, and the raw List gives no
        // compile-time check.
        switch (dataKind) {
            case RECORD_LANES: {
                // The lanes provider is built from the lanes alone, with null as its second
                // argument and no data container; the experiment goes to the exporter instead.
                RecordLanesDataProvider dataProvider = new RecordLanesDataProvider(
                        (Lane[]) data.toArray(new Lane[data.size()]), null);
                return new LanesPartekExporter(experiment, dataProvider.getData(),
                        dataProvider.getExpressionData(), tupleIndex);
            }
            case RECORD_COMBINED: {
                final RecordCombinedDataProvider dataProvider = new RecordCombinedDataProvider(experimentDataContainer,
                        (CombinedData[]) data.toArray(new CombinedData[data.size()]));
                // The combined exporter requires one expression column per combined item and
                // throws IllegalStateException otherwise.
                return new CombinedDataPartekExporter(dataProvider.getRecords(),
                        dataProvider.getData(), dataProvider.getExpressionData(), tupleIndex);
            }
            case RECORD_NORMALIZED: {
                RecordNormalizedDataProvider dataProvider = new RecordNormalizedDataProvider(experimentDataContainer,
                        (NormalizedData[]) data.toArray(new NormalizedData[data.size()]));
                // Normalized data reuses LanesPartekExporter, through a constructor that also
                // takes the provider's records, unlike the lanes case.
                return new LanesPartekExporter(experiment, dataProvider.getData(), dataProvider.getRecords(), dataProvider.getExpressionData(), tupleIndex);
            }
            case RECORD_RATIO: {
                RecordRatioDataProvider dataProvider = new RecordRatioDataProvider(experimentDataContainer,
                        (RatioData[]) data.toArray(new RatioData[data.size()]));
                // The ratio exporter requires three expression columns per ratio and throws
                // IllegalStateException otherwise; for example, 4 ratios need 12 columns.
                return new RatioDataPartekExporter(dataProvider.getRecords(),
                        dataProvider.getData(), dataProvider.getExpressionData(), tupleIndex);
            }
            case GENE_COMBINED: {
                final GeneCombinedDataProvider dataProvider = new GeneCombinedDataProvider(experimentDataContainer,
                        (CombinedData[]) data.toArray(new CombinedData[data.size()]));
                // Here the provider's records are genes, and the exporter heads each gene column
                // with its accession number.
                return new GeneCombinedDataPartekExporter(dataProvider.getRecords(),
                        dataProvider.getData(), dataProvider.getExpressionData(), tupleIndex);
            }
            case GENE_NORMALIZED: {
                GeneNormalizedDataProvider dataProvider = new GeneNormalizedDataProvider(experimentDataContainer,
                        (NormalizedData[]) data.toArray(new NormalizedData[data.size()]));
                return new GeneNormalizedDataPartekExporter(experiment, dataProvider.getRecords(),
                        dataProvider.getData(), dataProvider.getExpressionData(), tupleIndex);
            }
            case GENE_RATIO: {
                GeneRatioDataProvider dataProvider = new GeneRatioDataProvider(experimentDataContainer,
                        (RatioData[]) data.toArray(new RatioData[data.size()]));
                // The same three-columns-per-ratio rule as in the RECORD_RATIO case applies.
                return new GeneRatioDataPartekExporter(dataProvider.getRecords(),
                        dataProvider.getData(), dataProvider.getExpressionData(), tupleIndex);
            }
            default:
                // Callers must handle null for any kind that has no case here.
                return null;
        }
    }
}
