/*
 * Sets up the gene-level normalized table. It keeps only default-sheet columns, names them with
 * NormalizedColumnNameCustomizer, and passes the lane ids given at construction to
 * NormalizedConfiguration for highlighting.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.gene;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.NormalizedColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.NormalizedConfiguration;

import java.util.List;

import org.joda.primitives.list.PrimitiveList;

public class GeneNormalizedTableModelConfiguration extends GeneTableModelConfiguration {
    public GeneNormalizedTableModelConfiguration(TableModelDataContainer tableModelDataContainer, List<Long> laneIdsToHighlightColumnsBy) {
        super(tableModelDataContainer);

        // Assigned only after super(...) returns, so any code run by the inherited constructor
        // still sees this field unset.
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity annotationEntity) {
                // Compared case-insensitively against the default sheet's name. The call is made
                // on matrixName, so a null matrix name throws instead of being rejected.
                return matrixName.equalsIgnoreCase(MatrixName.DEFAULT_SHEET.getName());
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new NormalizedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Combines the gene hidden names, the empty hidden descriptions and the highlight lane ids
        // stored by the constructor.
        return new NormalizedConfiguration(geneHiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }
}
