/*
 * Configures the combined view of record data: columns come from CombineColumn annotations or the
 * older CombineColumnOld ones, rows from RecordRow or RecordRowOld. Only matrices mapping to the
 * default sheet pass the column filter, and the inherited record base supplies the data cube path,
 * fixed columns and sorting.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class RecordCombinedTableModelConfiguration extends RecordTableModelConfiguration {

  public RecordCombinedTableModelConfiguration(TableModelDataContainer container) {
    super(container);
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
    return CombineColumn.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
    return RecordRow.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
    return CombineColumnOld.class;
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
        // getEnum turns the matrix name into a constant; a column is kept only when that constant
        // is DEFAULT_SHEET, whatever its data or entity, so every other sheet is dropped.
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        return matrixNameEnum == MatrixName.DEFAULT_SHEET;
      }
    };
  }

  @Override
  protected BasicDataColumnNameCustomizer getTransformConfiguration() {
    // Column headers come from the combined name customizer shared in TableModelConfiguration.
    return new TableModelConfiguration.CombinedColumnNameCustomizer();
  }

  @Override
  public TableConfiguration getTableConfiguration() {
    // Unlike the raw and normalized configurations, this one passes the inherited
    // combinedHiddenDescriptions with hiddenNames.
    return new TableModelConfiguration.CombinedConfiguration(
        hiddenNames, combinedHiddenDescriptions);
  }
}
