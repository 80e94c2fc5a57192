/*
 * Configures the ratio table over the probe cube. RatioFilterColumn selects its data columns and
 * RatioColumnDataColumnInfoCustomizer names them. The ratio matrix union is added through a shared
 * static helper in TableModelConfiguration, and the table layout depends on the experiment's
 * analyte types.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.record;

import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.RatioColumnDataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columnfilter.RatioFilterColumn;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioCNVConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

public class RecordRatioTableModelConfiguration extends RecordTableModelConfiguration {

    public RecordRatioTableModelConfiguration(TableModelDataContainer model) {
        super(model);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new RatioFilterColumn();
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new RatioColumnDataColumnInfoCustomizer();
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration configuration) {
        // Overrides the base hook so the transform configuration gets the ratio-specific matrix
        // union from the shared helper.
        TableModelConfiguration.addRatioMatrixUnion(configuration);
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // When any analyte type is CNV the CNV-specific ratio configuration is built, otherwise
        // the plain one; for example, types {PROTEIN, CNV} pick RatioCNVConfiguration. Both use
        // the ratio hidden descriptions.
        return AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV) ?
                new RatioCNVConfiguration(TableModelConfiguration.hiddenNames, TableModelConfiguration.ratioHiddenDescriptions)
                 : new RatioConfiguration(TableModelConfiguration.hiddenNames, TableModelConfiguration.ratioHiddenDescriptions);
    }
}
