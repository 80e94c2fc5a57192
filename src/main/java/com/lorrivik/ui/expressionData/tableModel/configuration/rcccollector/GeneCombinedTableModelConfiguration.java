/*
 * Sets up the gene-level combined view. Only matrix columns from the default sheet pass the
 * filter. Data columns are named from the CombineColumn entity's name according to their sheet,
 * and the table uses a CombinedConfiguration built from the gene hidden names and combined hidden
 * descriptions. The data path, the single accession column and gene sorting come from
 * GeneTableModelConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.CombinedConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class GeneCombinedTableModelConfiguration extends GeneTableModelConfiguration {
    public GeneCombinedTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList column, String matrixName, AnnotationEntity entity) {
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.DEFAULT_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new BasicDataColumnNameCustomizer<CombineColumn>() {
            @Override
            public DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(CombineColumn annotationEntity, String matrixName) {
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                String name = annotationEntity.getName();
                // The default and average sheets keep the bare entity name, and the standard
                // deviation sheet adds a prefix. Example: an entity named "S1" on the standard
                // deviation sheet is labelled "StDev of: S1".
                switch (matrixNameEnum) {
                    case DEFAULT_SHEET:
                    case AVG_SHEET:
                        return new DataColumnInfoCustomizer.DataColumnInfo(name, matrixName);
                    case STD_DEV_SHEET:
                        return new DataColumnInfoCustomizer.DataColumnInfo("StDev of: " + name, matrixName);
                }
                // Any other sheet puts the matrix name directly in front of the entity name with
                // no separator. The sheet is also passed along as the column's matrix.
                return new DataColumnInfoCustomizer.DataColumnInfo(matrixName + name, matrixName);
            }
        };
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses geneHiddenNames, where the probe combined view passes hiddenNames.
        return new CombinedConfiguration(geneHiddenNames, combinedHiddenDescriptions);
    }
}
