package com.lorrivik.model.migration;

import com.lorrivik.model.migration.entity.QCParameterOld;

/**
 * Indicates that object has qc parameter information.
 */
public interface QCParameterAware extends CodesetTypeAware {
	/**
	 * Implementers also expose codeset type, which QC parameters depend on.
	 */
	QCParameterOld getQcParameter();
}
