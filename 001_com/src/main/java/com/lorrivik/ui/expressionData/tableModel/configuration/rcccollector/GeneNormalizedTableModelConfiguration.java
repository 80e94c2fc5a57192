/*
 * Configures a gene-level table of NormalizeColumn columns and GeneRow rows by overriding the
 * hooks of GeneTableModelConfiguration. Only columns from the default sheet pass the filter, and
 * names come from a NormalizedColumnNameCustomizer. The table configuration pairs the inherited
 * gene hidden names with empty hidden descriptions.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.old.GeneRowOld;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;

import org.joda.primitives.list.PrimitiveList;

public class GeneNormalizedTableModelConfiguration extends GeneTableModelConfiguration {

	public GeneNormalizedTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
		return NormalizeColumn.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
		return GeneRow.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
		return NormalizeColumnOld.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
		return GeneRowOld.class;
	}

	@Override
	protected DataColumnFilter getDataColumnFilter() {
		return new DataColumnFilter() {
			@Override
			public boolean accept( PrimitiveList columnData, String matrixName, AnnotationEntity columnAnnotation ) {
				// Unlike the enum lookup used by the ratio and combined variants, this compares
				// the raw name to DEFAULT_SHEET's name ignoring letter case. A name that differs
				// only in case still passes, and a null matrixName throws NullPointerException.
				return matrixName.equalsIgnoreCase( MatrixName.DEFAULT_SHEET.getName() );
			}
		};
	}

	@Override
	protected BasicDataColumnNameCustomizer getTransformConfiguration() {
		return new NormalizedColumnNameCustomizer();
	}

	@Override
	public TableConfiguration getTableConfiguration() {
		// emptyHiddenDescriptions is passed here, where the combined and ratio gene tables pass
		// their own description sets.
		return new NormalizedConfiguration( geneHiddenNames, emptyHiddenDescriptions );
	}
}
