/*
 * Sets up the gene-level normalized view. Only default-sheet columns pass the filter, and
 * NormalizedColumnNameCustomizer names them. The table is a NormalizedConfiguration built from the
 * gene hidden names and emptyHiddenDescriptions. Gene path, accession column and sorting are
 * inherited.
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

public class GeneNormalizedTableModelConfiguration extends GeneTableModelConfiguration {
    public GeneNormalizedTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList column, String matrixName, AnnotationEntity entity) {
                // Compares the raw matrix name to DEFAULT_SHEET's name ignoring case instead of
                // going through MatrixName.getEnum. A name that differs only in letter case still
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
        // Passes emptyHiddenDescriptions, whereas the ratio and combined gene views pass their own
        // description sets.
        return new NormalizedConfiguration(geneHiddenNames, emptyHiddenDescriptions);
    }
}
