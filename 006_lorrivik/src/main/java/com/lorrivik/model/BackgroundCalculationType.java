/*
 * Names the statistic used for background: average, median or maximum.
 */
package com.lorrivik.model;

public enum BackgroundCalculationType {

	Avg,
	Median,
	Max;

}
