/*
 * Common base for the RCC collector table configurations, which fixes calculated-field handling so
 * that configurations deriving from it add none unless they override it again.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

public abstract class RccCollectorConfiguration extends TableModelConfiguration {


    protected RccCollectorConfiguration(TableModelDataContainer container) {
        super(container);
    }

    /**
     * Left empty on purpose, so the transform configuration gets no calculated columns at this
     * level.
     */
    @Override
    protected void addCalculatedFields(DataCubeTransformConfiguration transformConfiguration) {

    }

}
