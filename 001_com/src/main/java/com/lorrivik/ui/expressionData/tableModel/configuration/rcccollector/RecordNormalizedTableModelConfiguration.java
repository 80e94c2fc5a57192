/*
 * Configures the normalized view of record data: columns come from NormalizeColumn or the older
 * NormalizeColumnOld annotations, rows from RecordRow or RecordRowOld. The column filter keeps
 * default-sheet matrices by comparing names as text, and the table uses the normalized layout with
 * the normalized name customizer.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class RecordNormalizedTableModelConfiguration extends RecordTableModelConfiguration {
  public RecordNormalizedTableModelConfiguration(TableModelDataContainer container) {
    super(container);
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
    return NormalizeColumn.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
    return RecordRow.class;
  }

  @Override
  protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
    return NormalizeColumnOld.class;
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
        // Compares the name text with DEFAULT_SHEET's getName() ignoring case instead of going
        // through MatrixName.getEnum, so a name differing only in letter case still passes;
        // matrixName must be non-null, since equalsIgnoreCase is called on it.
        return matrixName.equalsIgnoreCase(MatrixName.DEFAULT_SHEET.getName());
      }
    };
  }

  @Override
  protected BasicDataColumnNameCustomizer getTransformConfiguration() {
    // Column headers come from the normalized name customizer shared in TableModelConfiguration.
    return new TableModelConfiguration.NormalizedColumnNameCustomizer();
  }

  @Override
  public TableConfiguration getTableConfiguration() {
    // Passes the inherited emptyHiddenDescriptions with hiddenNames, the same description set the
    // raw lane view uses.
    return new TableModelConfiguration.NormalizedConfiguration(hiddenNames, emptyHiddenDescriptions);
  }
}
