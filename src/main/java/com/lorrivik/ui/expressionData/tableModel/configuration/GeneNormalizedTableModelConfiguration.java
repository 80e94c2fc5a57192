/*
 * Configures the normalized gene table with normalize and gene row annotation classes and a filter
 * that keeps only default-sheet columns. It also uses the shared normalized naming customizer and
 * a normalized table configuration that receives the lane ids used to highlight columns. The lane
 * id list passed to the constructor is stored and handed on unchanged in getTableConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.old.GeneRowOld;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import java.util.List;

import org.joda.primitives.list.PrimitiveList;

public class GeneNormalizedTableModelConfiguration extends GeneTableModelConfiguration {

    public GeneNormalizedTableModelConfiguration(TableModelDataContainer container, List<Long> laneIdsToHighlightColumnsBy) {
        super(container);
        // Assigned after super(container) returns, so the field holds the list only once the base
        // part has been constructed.
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return NormalizeColumn.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return GeneRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return NormalizeColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return GeneRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                // Compares case-insensitively against the default sheet's name, so only that one
                // sheet's columns survive.
                return matrixName.equalsIgnoreCase(MatrixName.DEFAULT_SHEET.getName());
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new TableModelConfiguration.NormalizedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Passes empty hidden descriptions here, unlike the combined and ratio gene tables.
        return new TableModelConfiguration.NormalizedConfiguration(geneHiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }
}
