/*
 * Sets up the probe-level normalized table. It keeps only default-sheet columns, names them with
 * NormalizedColumnNameCustomizer, and passes probe hidden names, empty descriptions and the
 * highlight lane ids to NormalizedConfiguration. Apart from the hidden names it matches the gene
 * normalized table.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.probe;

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

public class ProbeNormalizedTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeNormalizedTableModelConfiguration(TableModelDataContainer tableModelDataContainer, List<Long> laneIdsToHighlightColumnsBy) {
        super(tableModelDataContainer);

        // Set only after the inherited constructor has run, so that constructor sees the field
        // unset.
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity annotationEntity) {
                // Case-insensitive match on the default sheet's name. Because the method is called
                // on matrixName, a null name throws rather than being filtered out.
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
        // The lane ids saved at construction are handed on for column highlighting.
        return new NormalizedConfiguration(probeHiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }

}
