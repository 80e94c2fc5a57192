/*
 * Sets up the gene-level ratio view. Columns pass the filter if they come from the default sheet
 * or the numerator and denominator average sheets, and GeneRatioColumnDataColumnInfoCustomizer
 * names them. The transform's matrix union is set to the default sheet plus the
 * fold-change-or-copy-number sheet. The table configuration switches to its CNV variant when the
 * analyte types include CNV.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.GeneRatioColumnDataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioCNVConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioConfiguration;

import java.util.Arrays;

import org.joda.primitives.list.PrimitiveList;

public class GeneRatioTableModelConfiguration extends GeneTableModelConfiguration {
    public GeneRatioTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList column, String matrixName, AnnotationEntity entity) {
                // Three sheets are kept: the default ratio values and both average-value sheets,
                // so the table can show the numerator and denominator averages next to each ratio.
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.DEFAULT_SHEET
                        || matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET
                        || matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new GeneRatioColumnDataColumnInfoCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // The CNV analyte type alone decides between RatioCNVConfiguration and RatioConfiguration.
        // Both get the same gene hidden names and gene hidden descriptions.
        return AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), new AnalyteType[]{AnalyteType.CNV})
                ? new RatioCNVConfiguration(geneHiddenNames, geneHiddenDescriptions)
                : new RatioConfiguration(geneHiddenNames, geneHiddenDescriptions);
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration dataCubeTransformConfiguration) {
        // Sets the union list directly to the default sheet name followed by the fold-change sheet
        // name. The probe ratio view instead calls the inherited addRatioMatrixUnion.
        dataCubeTransformConfiguration.setMatrixUnion(Arrays.asList(MatrixName.DEFAULT_SHEET.getName(),
                MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()));
    }
}
