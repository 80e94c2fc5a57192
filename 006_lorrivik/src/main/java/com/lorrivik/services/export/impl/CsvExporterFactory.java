/*
 * Picks and builds an exporter for a given ExpressionDataKind, in plain CSV or Partek layout. Each
 * case casts the raw data array to the entity type for its kind and wraps it in a matching data
 * provider. It then hands the provider's records, data and expression data, plus tupleIndex, to
 * the exporter's constructor, so the provider decides what rows the exporter sees. The caller must
 * pass an array whose element type matches dataKind, or the cast throws ClassCastException.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.expression.ExpressionDataProviders;

/**
 * Creates concrete {@link CsvExporter} based on supplied parameters
 * in {@link #createExporter(ExpressionDataKind, Object[], int)} method.
 */
public class CsvExporterFactory extends ExpressionDataProviders {
  /**
   * @param serviceFactory service factory.
   */
  public CsvExporterFactory(ServiceFactory serviceFactory) {
    super(serviceFactory);
  }

  /**
   * Creates specific {@link CsvExporter}.
   *
   * @param dataKind See {@link ExpressionDataKind}.
   * @param data specific data array.
   * @param tupleIndex index of tuple.
   * @return The created exporter.
   */
  public CsvExporter createExporter(ExpressionDataKind dataKind, Object[] data,
      int tupleIndex) {
    // A null dataKind makes the switch throw NullPointerException; any kind without a case below
    // falls to default and yields null, so callers must check the result.
    switch (dataKind) {
      default:
        return null;

      case RECORD_NORMALIZED: {
        RecordNormalizedDataProvider provider =
            new RecordNormalizedDataProvider((NormalizedData[]) data);

        return new NormalizedDataCsvExporter(provider.getRecords(),
            provider.getData(), provider.getExpressionData(),
            tupleIndex);
      }

      case RECORD_RATIO: {
        RecordRatioDataProvider provider =
            new RecordRatioDataProvider((RatioData[]) data);

        return new RatioDataCsvExporter(provider.getRecords(),
            provider.getData(), provider.getExpressionData(),
            tupleIndex);
      }

      case RECORD_COMBINED: {
        RecordCombinedDataProvider provider =
            new RecordCombinedDataProvider((CombinedData[]) data);

        // The combined exporter throws IllegalStateException unless the provider's data count
        // equals the expression data column count.
        return new CombinedDataCsvExporter(provider.getRecords(),
               provider.getData(), provider.getExpressionData(),
               tupleIndex);
      }

      case RECORD_LANES: {
        RecordLanesDataProvider provider =
            new RecordLanesDataProvider((Lane[]) data);

        // Unlike the other kinds, lanes export takes no record list; only the provider's lane data
        // and expression data reach the exporter.
        return new LanesCsvExporter(provider.getData(),
            provider.getExpressionData(),
            tupleIndex);
      }

      case GENE_NORMALIZED: {
        GeneNormalizedDataProvider provider =
            new GeneNormalizedDataProvider((NormalizedData[]) data);

        // Gene kinds pass gene lists; this exporter requires the normalized data count to equal
        // the expression data column count.
        return new GeneNormalizedDataCsvExporter(provider.getRecords(),
            provider.getData(), provider.getExpressionData(),
            tupleIndex);
      }

      case GENE_RATIO: {
        GeneRatioDataProvider provider =
            new GeneRatioDataProvider((RatioData[]) data);

        return new GeneRatioDataCsvExporter(provider.getRecords(),
            provider.getData(), provider.getExpressionData(),
            tupleIndex);
      }

      case GENE_COMBINED: {
        GeneCombinedDataProvider provider =
            new GeneCombinedDataProvider((CombinedData[]) data);

        return new GeneCombinedDataCsvExporter(provider.getRecords(),
               provider.getData(), provider.getExpressionData(),
               tupleIndex);
      }
    }
  }

  /**
   * Creates {@link CsvExporter} for Partek export.
   *
   * @param experiment experiment of given data.
   * @param dataKind See {@link ExpressionDataKind}.
   * @param data specific data array.
   * @param tupleIndex index of tuple.
   * @return The created exporter.
   */
  public CsvExporter createPartekExporter(Experiment experiment,
      ExpressionDataKind dataKind, Object[] data, int tupleIndex) {
   // Same dispatch as createExporter, but experiment is passed on only to the lanes and
   // gene-normalized Partek exporters; the other branches ignore it.
   switch (dataKind) {
      default:
        return null;

      // Record-normalized data goes to LanesPartekExporter, the same exporter as RECORD_LANES,
      // with the experiment, the provider's data and expression data, and no record list.
      case RECORD_NORMALIZED: {
        RecordNormalizedDataProvider provider =
            new RecordNormalizedDataProvider((NormalizedData[]) data);

        return new LanesPartekExporter(experiment, provider.getData(),
            provider.getExpressionData(), tupleIndex);
      }

      case RECORD_RATIO: {
        RecordRatioDataProvider provider =
            new RecordRatioDataProvider((RatioData[]) data);

        return new RatioDataPartekExporter(provider.getRecords(),
            provider.getData(), provider.getExpressionData(), tupleIndex);
      }

      case RECORD_COMBINED: {
        RecordCombinedDataProvider provider =
            new RecordCombinedDataProvider((CombinedData[]) data);

        // CombinedDataPartekExporter sorts the records and puts each combined data item on its own
        // row.
        return new CombinedDataPartekExporter(provider.getRecords(),
            provider.getData(), provider.getExpressionData(), tupleIndex);
      }

      case RECORD_LANES: {
        RecordLanesDataProvider provider =
            new RecordLanesDataProvider((Lane[]) data);

        return new LanesPartekExporter(experiment, provider.getData(),
            provider.getExpressionData(), tupleIndex);
      }

      case GENE_NORMALIZED: {
        GeneNormalizedDataProvider provider =
            new GeneNormalizedDataProvider((NormalizedData[]) data);

        return new GeneNormalizedDataPartekExporter(experiment,
            provider.getRecords(),
            provider.getData(), provider.getExpressionData(), tupleIndex);
      }

      case GENE_RATIO: {
        GeneRatioDataProvider provider =
            new GeneRatioDataProvider((RatioData[]) data);

        return new GeneRatioDataPartekExporter(provider.getRecords(),
            provider.getData(), provider.getExpressionData(), tupleIndex);
      }

      case GENE_COMBINED: {
        GeneCombinedDataProvider provider =
            new GeneCombinedDataProvider((CombinedData[]) data);

        // GeneCombinedDataPartekExporter throws IllegalStateException if the combined data count
        // differs from the expression data column count.
        return new GeneCombinedDataPartekExporter(provider.getRecords(),
               provider.getData(), provider.getExpressionData(), tupleIndex);
      }
    }
  }
}
