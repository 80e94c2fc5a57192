package com.lorrivik.model.migration;

/**
 * Indicates that object has qc flag information.
 */
public interface QCFlagAware {
	/**
	 * QC flag of the implementing object.
	 */
	QCFlag getQCFlag();
}
