/*
 * Immutable result of a linear fit: the two endpoints of the drawn segment, the coefficient of
 * determination and a preformatted equation. Its helpers wrap these values in parenthesised
 * suffixes for legend titles.
 */
package com.lorrivik.services.analysis.scatterplot.trendline;

import com.lorrivik.model.scatterplot.PlotPoint;
import com.lorrivik.services.util.NumberUtil;

import java.text.DecimalFormat;

public class TrendLine {

    public static final String HIDE_ON_LEGEND = "%hide on legend%";

    public final PlotPoint start;
    public final PlotPoint end;
    public final float R2;
    public final String equation;

    public TrendLine(PlotPoint start, PlotPoint end, float R2, String equation) {
        this.start = start;
        this.end = end;
        this.R2 = R2;
        this.equation = equation;
    }

    public String getR2Title(int digitsAfterComa) {
        return " (R\u00b2 = " + getStringWithFractionDigits(R2, digitsAfterComa) + ")";
    }

    public String getEquation() {
        return " (" + equation + ")";
    }

    public String getR2AndEquation(int digitsAfterComa) {
        return " (R\u00b2 = " + getStringWithFractionDigits(R2, digitsAfterComa) + ", " + equation + ")";
    }

    /**
     * The value first passes through NumberUtil.cropNumberAfterComma. The minimum fraction digits
     * are then set so trailing zeros are kept: a cropped 0.5 with 2 digits prints as 0.50 in the
     * default locale's format.
     */
    private String getStringWithFractionDigits(float number, int digitsAfterComa) {
        DecimalFormat format = new DecimalFormat();
        format.setMinimumFractionDigits(digitsAfterComa);
        return format.format(NumberUtil.cropNumberAfterComma(number, digitsAfterComa));
    }
}
