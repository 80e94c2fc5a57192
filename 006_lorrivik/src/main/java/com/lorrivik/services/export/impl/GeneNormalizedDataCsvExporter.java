package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Exports gene-based normalized data.
 */
public class GeneNormalizedDataCsvExporter
    extends GeneExpressionDataCsvExporter {

  /**
   * Exported normalized data.
   */
  private final NormalizedData[] normalizedData;

  /**
   * @param records given genes for export.
   * @param normalizedData exported normalized data.
   * @param expressionData expression data for export.
   * @param tupleIndex index of the related expression tuple.
   */
  public GeneNormalizedDataCsvExporter(List<Gene> records,
      NormalizedData[] normalizedData, ExpressionData[][] expressionData,
      int tupleIndex) {
    super(records, expressionData, tupleIndex);

    // Each normalized data entry supplies one column's lane attributes, so counts must match.
    if (normalizedData.length != expressionData[0].length) {
      throw new IllegalStateException("Normalized data count = "
          + normalizedData.length + " but expression data column count = "
          + expressionData[0].length);
    }

    this.normalizedData = normalizedData;
  }

  @Override
  protected int getRowsBeforeData() {
    // Number of Lane Attributes.
    return LaneBasedCsvExporter.LANE_ATTRIBUTES.size();
  }

  @Override
  protected void fillRowBeforeData(int row, Object[] rowData) {
    // One header row per lane attribute, filled from the lanes of the normalized data, starting
    // after the accession column.
    LaneBasedCsvExporter.fillLaneAttributeRow(rowData,
        NormalizedDataCsvExporter.getLanes(normalizedData),
        LaneBasedCsvExporter.LANE_ATTRIBUTES.get(row), getColumnsBeforeData());
  }

  @Override
  public String getDefaultFileName() {
    return normalizedData[0].getExperiment().getExperimentName().trim()
        + "_NormalizedData" + ".csv";
  }
}
