/*
 * Sets up the probe-level normalized view. Only default-sheet columns pass the filter, and
 * NormalizedColumnNameCustomizer names them. The table is a NormalizedConfiguration built from
 * hiddenNames and emptyHiddenDescriptions. Columns, probe data path and sorting come from
 * ProbeTableModelConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.NormalizedColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.NormalizedConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class ProbeNormalizedTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeNormalizedTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList column, String matrixName, AnnotationEntity entity) {
                // Matches the matrix name against DEFAULT_SHEET's name ignoring case instead of
                // using MatrixName.getEnum, so a name that differs only in letter case still
                // passes.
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
        // Same table configuration type as the gene normalized view, but with hiddenNames instead
        // of geneHiddenNames.
        return new NormalizedConfiguration(hiddenNames, emptyHiddenDescriptions);
    }
}
