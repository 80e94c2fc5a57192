/*
 * Lists QC outcomes; the helpers map a boolean to YES or NO and treat only YES as raised.
 */
package com.lorrivik.model.migration;

/**
 * Represents a qc flag.
 */
public enum QCFlag {
	NO, YES, NOT_PERFORMED, NOT_APPLICABLE;

	public static QCFlag getQCFlag(boolean flagged) {
		return flagged ? QCFlag.YES : QCFlag.NO;
	}

	public static boolean isFlagUp(QCFlag flag) {
		return flag == QCFlag.YES;
	}
}
