/*
 * Sets up the probe-level ratio table. It filters with RatioFilterColumn, names columns with
 * RatioColumnDataColumnInfoCustomizer, and uses the shared ratio matrix union. The table
 * configuration switches to the CNV variant when the analyte types include CNV.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.probe;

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

public class ProbeRatioTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeRatioTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Uses the probe ratio filter, not the GeneRatioColumnFilter of the gene ratio table.
        return new RatioFilterColumn();
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new RatioColumnDataColumnInfoCustomizer();
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
        // Delegates to the shared static helper instead of listing sheet names as the gene ratio
        // table does.
        TableModelConfiguration.addRatioMatrixUnion(transformConfiguration);
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Both branches pass probe hidden names with the ratio hidden descriptions; only whether
        // any analyte type is CNV picks the class.
        return AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV)
                ? new RatioCNVConfiguration(probeHiddenNames, TableModelConfiguration.ratioHiddenDescriptions)
                : new RatioConfiguration(probeHiddenNames, TableModelConfiguration.ratioHiddenDescriptions);
    }
}
