package com.lorrivik.services.expression;

import java.util.EnumSet;

/**
 * Type of the expression data.
 * 
 */
public enum ExpressionDataKind {
	
	/**
	 * Raw data from lane.
	 */
	RAW_LANES,
	/**
	 * IDT expression data, lanes originated.
	 */
	RECORD_LANES,
	/**
	 * IDT combined data (after codeset analysis).
	 */
	RECORD_COMBINED,
	/**
	 * IDT normalized data (after codeset analysis).
	 */
	RECORD_NORMALIZED,
	/**
	 * IDT ratio data (after ratio analysis).
	 */
	RECORD_RATIO,

	/**
	 * Probe expression data, lanes originated.
	 */
	PROBE_LANES,
	/**
	 * Probe combined data (after codeset analysis).
	 */
	PROBE_COMBINED,
	/**
	 * Probe normalized data (after codeset analysis).
	 */
	PROBE_NORMALIZED,
	/**
	 * Probe ratio data (after ratio analysis).
	 */
	PROBE_RATIO,
	
	/**
	 * Gene normalized data (after codeset analysis).
	 */
	GENE_NORMALIZED,
	/**
	 * Gene combined data (after codeset analysis).
	 */
	GENE_COMBINED,
	/**
	 * Gene ratio data (after ratio analysis).
	 */
	GENE_RATIO;

	/**
	 * Raw data types.
	 */
	public static final EnumSet<ExpressionDataKind> rawDataType = EnumSet.of(
			RAW_LANES, RECORD_LANES, PROBE_LANES);

	/**
	 * Lane based data types.
	 */
	public static final EnumSet<ExpressionDataKind> laneBasedDataType = EnumSet
			.of(RECORD_LANES, RECORD_NORMALIZED, PROBE_LANES, PROBE_NORMALIZED, GENE_NORMALIZED);

	/**
	 * Normalized data types.
	 */
	public static final EnumSet<ExpressionDataKind> normalizedDataType = EnumSet
			.of(RECORD_NORMALIZED, PROBE_NORMALIZED, GENE_NORMALIZED);

	/**
	 * Combined data types.
	 */
	public static final EnumSet<ExpressionDataKind> combinedDataType = EnumSet
			.of(RECORD_COMBINED, PROBE_COMBINED, GENE_COMBINED);

	/**
	 * Ratio data types.
	 */
	public static final EnumSet<ExpressionDataKind> ratioDataType = EnumSet
			.of(RECORD_RATIO, PROBE_RATIO, GENE_RATIO);

}
