/*
 * Configures a probe-level table of NormalizeColumn columns and ProbeRow rows on top of
 * ProbeTableModelConfiguration. It mirrors the gene normalized table, with the same default-sheet
 * filter, NormalizedColumnNameCustomizer and empty hidden descriptions. It differs in using probe
 * row annotations and the inherited probe hiddenNames.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;

import org.joda.primitives.list.PrimitiveList;

public class ProbeNormalizedTableModelConfiguration extends ProbeTableModelConfiguration {
	public ProbeNormalizedTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
		return NormalizeColumn.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
		return ProbeRow.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
		return NormalizeColumnOld.class;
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
				// The match is a case-insensitive string comparison against DEFAULT_SHEET's name
				// rather than an enum lookup. matrixName must not be null, or equalsIgnoreCase
				// throws NullPointerException. A name that differs from the default sheet's only
				// in letter case is accepted.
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
		// hiddenNames here are the probe ones from the parent hierarchy, unlike the
		// geneHiddenNames used by the gene tables.
		return new NormalizedConfiguration( hiddenNames, emptyHiddenDescriptions );
	}
}
