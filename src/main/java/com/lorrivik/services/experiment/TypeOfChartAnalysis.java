/*
 * Three chart scales: linear, base-2 logarithm and base-10 logarithm.
 */
package com.lorrivik.services.experiment;

public enum TypeOfChartAnalysis {
    LINEAR,
    LOG2,
    LOG10;
}
