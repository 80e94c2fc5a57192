/*
 * Base of the probe configurations that switches off calculated fields by overriding
 * addCalculatedFields with an empty body.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

public abstract class RccCollectorConfiguration extends TableModelConfiguration {

	protected RccCollectorConfiguration( final TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}


	/**
	 * None of the probe subclasses override this, so their transform configurations get no
	 * calculated fields from this step.
	 */
	@Override
	protected void addCalculatedFields( DataCubeTransformConfiguration transformConfiguration ) {
		// Do nothing
	}
}
