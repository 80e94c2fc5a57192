/*
 * Configures a probe-level table of lane sample columns, LaneSampleColumn with ProbeRow, on top of
 * ProbeTableModelConfiguration. Unlike the combined, normalized and ratio configurations, its
 * filter keeps RAW_DATA_SHEET instead of the default sheet. That is the same sheet
 * ProbeTableModelConfiguration reports as the actual matrix. Names come from
 * LaneColumnNameCustomizer, and the result is a RawConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.old.LaneSampleColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;

import org.joda.primitives.list.PrimitiveList;

public class ProbeLaneSampleTableModelConfiguration extends ProbeTableModelConfiguration {
	public ProbeLaneSampleTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
		return LaneSampleColumn.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
		return ProbeRow.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
		return LaneSampleColumnOld.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
		return ProbeRowOld.class;
	}

	@Override
	protected DataColumnFilter getDataColumnFilter() {
		return new DataColumnFilter() {
			@Override
			public boolean accept( PrimitiveList columnData, String matrixName, AnnotationEntity columnAnnotation ) {
				final MatrixName matrixNameEnum = MatrixName.getEnum( matrixName );
				// Columns from every other sheet, DEFAULT_SHEET included, are rejected, so only
				// columns read from the raw data sheet appear in this table.
				return matrixNameEnum == MatrixName.RAW_DATA_SHEET;
			}
		};
	}

	@Override
	protected BasicDataColumnNameCustomizer getTransformConfiguration() {
		return new LaneColumnNameCustomizer();
	}

	@Override
	public TableConfiguration getTableConfiguration() {
		// Empty hidden descriptions are passed together with the probe hidden names, as in the
		// normalized tables.
		return new RawConfiguration( hiddenNames, emptyHiddenDescriptions );
	}
}
