/*
 * Configures a gene-level ratio table from RatioColumn columns and GeneRow rows, overriding the
 * hooks of GeneTableModelConfiguration. Columns are kept from three sheets and named by
 * GeneRatioColumnDataColumnInfoCustomizer. The transform configuration also gets a matrix union of
 * the default and fold-change-or-copy-number sheets. The type of table configuration depends on
 * the inherited codesetType.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.old.GeneRowOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;

import java.util.Arrays;

import org.joda.primitives.list.PrimitiveList;

public class GeneRatioTableModelConfiguration extends GeneTableModelConfiguration {
	public GeneRatioTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
		return RatioColumn.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
		return GeneRow.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
		return RatioColumnOld.class;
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
				final MatrixName matrixNameEnum = MatrixName.getEnum( matrixName );
				// Accepts DEFAULT_SHEET plus the numerator and denominator average sheets. Any
				// other MatrixName, or a null returned by getEnum, yields false.
				return matrixNameEnum == MatrixName.DEFAULT_SHEET || matrixNameEnum == MatrixName.NUMERATOR_AVG_VALUES_SHEET || matrixNameEnum == MatrixName.DENOMINATOR_AVG_VALUES_SHEET;
			}
		};
	}

	@Override
	protected BasicDataColumnNameCustomizer getTransformConfiguration() {
		return new GeneRatioColumnDataColumnInfoCustomizer();
	}

	@Override
	public TableConfiguration getTableConfiguration() {
		// A CNV codeset gets RatioCNVConfiguration, and every other codeset, including a null
		// codesetType, gets RatioConfiguration. Both receive the gene hidden names and gene hidden
		// descriptions.
		return codesetType == CodesetType.CNV
				? new RatioCNVConfiguration( geneHiddenNames, geneHiddenDescriptions )
				: new RatioConfiguration( geneHiddenNames, geneHiddenDescriptions );
	}

	@Override
	protected void addMatrixUnion( DataCubeTransformConfiguration transformConfiguration ) {
		// The two sheet names are passed in this order, DEFAULT_SHEET first, as a fixed-size list
		// from Arrays.asList that cannot grow or shrink.
		transformConfiguration.setMatrixUnion( Arrays.asList( MatrixName.DEFAULT_SHEET.getName(), MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName() ) );
	}
}
