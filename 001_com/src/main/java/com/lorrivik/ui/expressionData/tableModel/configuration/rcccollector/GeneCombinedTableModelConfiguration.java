/*
 * Configures a gene-level table built from CombineColumn columns and GeneRow rows by overriding
 * the hooks of GeneTableModelConfiguration. The filter keeps only columns whose matrix is
 * DEFAULT_SHEET. The anonymous customizer turns each column and its matrix name into a display
 * name. getTableConfiguration wraps the inherited gene hidden names and combined hidden
 * descriptions in a CombinedConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.annotation.old.GeneRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.BasicDataColumnNameCustomizer;

import org.joda.primitives.list.PrimitiveList;

public class GeneCombinedTableModelConfiguration extends GeneTableModelConfiguration {
	public GeneCombinedTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
		return CombineColumn.class;
	}

	@Override
	protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
		return GeneRow.class;
	}

	/**
	 * The old annotation classes pair up the same way as the current ones: CombineColumnOld goes
	 * with GeneRowOld, just as CombineColumn goes with GeneRow.
	 */
	@Override
	protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
		return CombineColumnOld.class;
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
				// The matrix name is compared as a MatrixName constant, so columns from every
				// other sheet, including AVG_SHEET and STD_DEV_SHEET, are rejected by this filter.
				final MatrixName matrixNameEnum = MatrixName.getEnum( matrixName );
				return matrixNameEnum == MatrixName.DEFAULT_SHEET;
			}
		};
	}

	@Override
	protected BasicDataColumnNameCustomizer getTransformConfiguration() {
		return new BasicDataColumnNameCustomizer<CombineColumn>() {
			@Override
			public DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName( CombineColumn column, String matrixName ) {
				final MatrixName matrixNameEnum = MatrixName.getEnum( matrixName );
				final String columnName = column.getName();
				// The name must resolve to a MatrixName, since switching on a null enum throws
				// NullPointerException.
				switch ( matrixNameEnum ) {
					case DEFAULT_SHEET:
					case AVG_SHEET:
						return new DataColumnInfoCustomizer.DataColumnInfo( columnName, matrixName );
					case STD_DEV_SHEET:
						// A column named S1 on STD_DEV_SHEET is shown as "StDev of: S1", while
						// DEFAULT_SHEET and AVG_SHEET keep S1 unchanged.
						return new DataColumnInfoCustomizer.DataColumnInfo( "StDev of: " + columnName, matrixName );
					default:
						// Other sheets put the matrix name in front with no separator, so column
						// S1 from a matrix named M becomes MS1.
						return new DataColumnInfoCustomizer.DataColumnInfo( matrixName + columnName, matrixName );
				}
			}
		};
	}

	@Override
	public TableConfiguration getTableConfiguration() {
		return new CombinedConfiguration( geneHiddenNames, combinedHiddenDescriptions );
	}
}
