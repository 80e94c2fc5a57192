/*
 * Configures the ratio view of record data: columns come from RatioColumn or the older
 * RatioColumnOld annotations, rows from RecordRow or RecordRowOld. Unlike the other record views
 * it keeps three sheets and adds the inherited ratio matrix union to the transform. The table
 * layout switches on the codeset type read by the base.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class RecordRatioTableModelConfiguration extends RecordTableModelConfiguration {

  public RecordRatioTableModelConfiguration(TableModelDataContainer container) {
    super(container);
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
    return RatioColumn.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
    return RecordRow.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
    return RatioColumnOld.class;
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
        MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
        // Keeps the ratio values and both average sheets: a column from the numerator averages
        // passes, while one whose name maps to RAW_DATA_SHEET is dropped.
        return matrixNameEnum == MatrixName.DEFAULT_SHEET
            || matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET
            || matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET;
      }
    };
  }

  @Override
  protected BasicDataColumnNameCustomizer getTransformConfiguration() {
    // Headers come from the ratio customizer, which works on column info rather than plain names.
    return new TableModelConfiguration.RatioColumnDataColumnInfoCustomizer();
  }

  @Override
  protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
    // Delegates to the inherited addRatioMatrixUnion, the step the other record configurations do
    // not override.
    addRatioMatrixUnion(transformConfiguration);
  }

  @Override
  public TableConfiguration getTableConfiguration() {
    // CNV codesets get the CNV ratio layout and every other type the plain ratio layout; both hide
    // the inherited ratioHiddenDescriptions.
    return codesetType == CodesetType.CNV
        ? new TableModelConfiguration.RatioCNVConfiguration(hiddenNames, ratioHiddenDescriptions)
        : new TableModelConfiguration.RatioConfiguration(hiddenNames, ratioHiddenDescriptions);
  }
}
