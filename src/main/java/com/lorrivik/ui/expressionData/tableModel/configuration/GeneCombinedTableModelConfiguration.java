/*
 * Configures the combined gene table with combine and gene row annotation classes, both current
 * and old. It uses a filter that keeps every data column and a naming customizer keyed on the
 * matrix each column comes from. Each call to getTransformConfiguration builds a new customizer,
 * so duplicate-name counting restarts with every call.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.annotation.old.GeneRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import org.joda.primitives.list.PrimitiveList;

public class GeneCombinedTableModelConfiguration extends GeneTableModelConfiguration {

    public GeneCombinedTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return CombineColumn.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return GeneRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return CombineColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return GeneRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Accepts every column regardless of data, matrix or entity, so naming alone tells apart
        // columns from different sheets.
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                return true;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new BasicDataColumnNameCustomizer<CombineColumn>() {
            @Override
            public DataColumnInfo generateBasicColumnName(CombineColumn annotationEntity, String matrixName) {
                // Default and average sheets keep the bare entity name, and standard-deviation
                // columns get a StDev of: prefix. Any other matrix has its name joined to the
                // entity name without a separator, so matrix X and entity S1 give XS1. The
                // description is always the matrix name.
                final MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                final String name = annotationEntity.getName();
                switch (matrixNameEnum) {
                    case DEFAULT_SHEET:
                    case AVG_SHEET:
                        return new DataColumnInfo(name, matrixName);
                    case STD_DEV_SHEET:
                        return new DataColumnInfo("StDev of: " + name, matrixName);
                    default:
                        return new DataColumnInfo(matrixName + name, matrixName);
                }
            }
        };
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Pairs the gene hidden names with the combined hidden descriptions; both fields come from
        // the base configuration.
        return new TableModelConfiguration.CombinedConfiguration(geneHiddenNames, combinedHiddenDescriptions);
    }
}
