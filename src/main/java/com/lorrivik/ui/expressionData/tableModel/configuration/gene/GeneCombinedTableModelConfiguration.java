/*
 * Sets up the gene-level combined table. It takes the data cube path, annotation columns and sort
 * order from GeneTableModelConfiguration and accepts every data column. Each column is labelled
 * from its CombineColumn annotation and its matrix name, and the table pairs the gene hidden names
 * with the combined hidden descriptions.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.gene;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.CombinedConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class GeneCombinedTableModelConfiguration extends GeneTableModelConfiguration {
    public GeneCombinedTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Accepts every column, whatever its data, matrix or annotation, so no matrix is dropped
        // here; the matrix only changes the label below.
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity annotationEntity) {
                return true;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new BasicDataColumnNameCustomizer<CombineColumn>() {
            @Override
            public DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(CombineColumn annotationEntity, String matrixName) {
                // The switch below needs a non-null constant, because switching on a null enum
                // throws NullPointerException.
                MatrixName name = MatrixName.getEnum(matrixName);
                String basicColumnName = annotationEntity.getName();

                // Default and average sheets keep the bare annotation name, while the standard
                // deviation sheet adds a prefix. Any other matrix is prefixed with its raw name
                // and no separator: annotation "Liver" on a matrix named "X" becomes "XLiver". The
                // second argument is always the matrix name.
                switch (name) {
                    case DEFAULT_SHEET:
                        return new DataColumnInfoCustomizer.DataColumnInfo(basicColumnName, matrixName);
                    case AVG_SHEET:
                        return new DataColumnInfoCustomizer.DataColumnInfo(basicColumnName, matrixName);
                    case STD_DEV_SHEET:
                        return new DataColumnInfoCustomizer.DataColumnInfo("StDev of: " + basicColumnName, matrixName);
                    default:
                        return new DataColumnInfoCustomizer.DataColumnInfo(matrixName + basicColumnName, matrixName);
                }
            }
        };
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses the combined hidden descriptions rather than the gene ones the ratio table uses.
        return new CombinedConfiguration(TableModelConfiguration.geneHiddenNames, TableModelConfiguration.combinedHiddenDescriptions);
    }
}
