/*
 * Record-level configuration for the normalized view. It keeps default-sheet columns of the probe
 * data cube and names them with the normalized column customizer. It shows them through a
 * normalized table configuration with no hidden descriptions. Everything else is inherited from
 * RecordTableModelConfiguration.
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

public class RecordNormalizedTableModelConfiguration extends RecordTableModelConfiguration {
    public RecordNormalizedTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                // Unlike sibling filters, which resolve the name through MatrixName.getEnum, this
                // compares the raw sheet name to the default sheet's name ignoring case. Any
                // casing of that name therefore passes, and matrixName must not be null.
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
        return new NormalizedConfiguration(hiddenNames, emptyHiddenDescriptions);
    }
}
