/*
 * Configures the normalized probe table. It mirrors the normalized gene table except for probe row
 * annotation classes and probe hidden names. It keeps only default-sheet columns, uses the shared
 * normalized naming customizer, and builds a normalized table configuration that receives the lane
 * ids to highlight. Those lane ids are stored at construction and passed on unchanged.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import java.util.List;

import org.joda.primitives.list.PrimitiveList;

public class ProbeNormalizedTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeNormalizedTableModelConfiguration(TableModelDataContainer container, List<Long> laneIdsToHighlightColumnsBy) {
        super(container);
        // Assigned after super(container), so the inherited field holds the list only once the
        // base constructor has returned.
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return NormalizeColumn.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return ProbeRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return NormalizeColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return ProbeRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                // Case-insensitive match on the default sheet name, the same test the normalized
                // gene table uses; a name that differs only in letter case still passes.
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
        // Passes the probe hidden names, empty hidden descriptions and the stored lane ids.
        return new TableModelConfiguration.NormalizedConfiguration(probeHiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }
}
