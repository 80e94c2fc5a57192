/*
 * Configures a probe-level ratio table of RatioColumn columns and ProbeRow rows on top of
 * ProbeTableModelConfiguration. Its filter accepts the same three sheets as the gene ratio table,
 * and naming goes through RatioColumnDataColumnInfoCustomizer. The matrix union is delegated to
 * the inherited addRatioMatrixUnion. The table configuration depends on codesetType.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;

import org.joda.primitives.list.PrimitiveList;

public class ProbeRatioTableModelConfiguration extends ProbeTableModelConfiguration {

	public ProbeRatioTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
		return RatioColumn.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
		return ProbeRow.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
		return RatioColumnOld.class;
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
				// Any sheet other than DEFAULT_SHEET and the numerator and denominator average
				// sheets is rejected. A null from getEnum compares unequal to all three and is
				// rejected too.
				return matrixNameEnum == MatrixName.DEFAULT_SHEET || matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET || matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET;
			}
		};
	}

	@Override
	protected BasicDataColumnNameCustomizer getTransformConfiguration() {
		return new RatioColumnDataColumnInfoCustomizer();
	}

	@Override
	protected void addMatrixUnion( DataCubeTransformConfiguration transformConfiguration ) {
		// Unlike the gene ratio table, which lists its union sheets inline, this relies on
		// addRatioMatrixUnion from a parent class to choose them.
		addRatioMatrixUnion( transformConfiguration );
	}

	@Override
	public TableConfiguration getTableConfiguration() {
		// CNV codesets get RatioCNVConfiguration and all others get RatioConfiguration. Both use
		// the probe hiddenNames with ratioHiddenDescriptions, whereas the gene ratio table passes
		// geneHiddenDescriptions.
		return codesetType == CodesetType.CNV
				? new RatioCNVConfiguration( hiddenNames, ratioHiddenDescriptions )
				: new RatioConfiguration( hiddenNames, ratioHiddenDescriptions );
	}
}
