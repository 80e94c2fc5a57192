/*
 * Configures the per-lane view of record data: columns come from LaneSampleColumn or the older
 * LaneSampleColumnOld annotations, rows from RecordRow or RecordRowOld. Only matrices mapping to
 * the raw data sheet pass the column filter, headers come from the lane name customizer, and the
 * table uses the raw layout.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.LaneSampleColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class RecordLaneSamplesTableModelConfiguration extends RecordTableModelConfiguration {

  public RecordLaneSamplesTableModelConfiguration(TableModelDataContainer container) {
    super(container);
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
    return LaneSampleColumn.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
    return RecordRow.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
    return LaneSampleColumnOld.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
    return RecordRowOld.class;
  }

  @Override
  protected DataColumnFilter getDataColumnFilter() {
    return new DataColumnFilter() {
      @Override
      public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
        // A column passes only when its matrix name maps to RAW_DATA_SHEET; columns from the
        // default sheet used by the combined and normalized views are dropped here.
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        return matrixNameEnum == MatrixName.RAW_DATA_SHEET;
      }
    };
  }

  @Override
  protected BasicDataColumnNameCustomizer getTransformConfiguration() {
    // Column headers are named by the lane customizer shared in TableModelConfiguration.
    return new TableModelConfiguration.LaneColumnNameCustomizer();
  }

  @Override
  public TableConfiguration getTableConfiguration() {
    // Passes the inherited emptyHiddenDescriptions rather than a kind-specific description set,
    // together with hiddenNames.
    return new TableModelConfiguration.RawConfiguration(hiddenNames, emptyHiddenDescriptions);
  }
}
