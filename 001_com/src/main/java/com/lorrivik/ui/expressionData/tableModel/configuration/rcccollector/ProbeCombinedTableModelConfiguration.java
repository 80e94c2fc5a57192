/*
 * Configures a probe-level table of CombineColumn columns and ProbeRow rows, overriding the hooks
 * of ProbeTableModelConfiguration. It keeps only DEFAULT_SHEET columns and returns a
 * CombinedConfiguration. Naming is delegated to CombinedColumnNameCustomizer rather than to the
 * inline switch the gene combined variant uses.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;

import org.joda.primitives.list.PrimitiveList;

public class ProbeCombinedTableModelConfiguration extends ProbeTableModelConfiguration {
	public ProbeCombinedTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
		return CombineColumn.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
		return ProbeRow.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
		return CombineColumnOld.class;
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
				// Comparison is by MatrixName identity, so only a name that getEnum maps to
				// DEFAULT_SHEET passes. Unlike the normalized variants, there is no direct string
				// match.
				final MatrixName matrixNameEnum = MatrixName.getEnum( matrixName );
				return matrixNameEnum == MatrixName.DEFAULT_SHEET;
			}
		};
	}

	@Override
	protected BasicDataColumnNameCustomizer getTransformConfiguration() {
		return new CombinedColumnNameCustomizer();
	}

	@Override
	public TableConfiguration getTableConfiguration() {
		// Uses the inherited probe hiddenNames rather than geneHiddenNames, together with the
		// combined hidden descriptions that the gene combined table also uses.
		return new CombinedConfiguration( hiddenNames, combinedHiddenDescriptions );
	}
}
