package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

/**
 * What the legend shows for a regression line next to its name: R², the equation, or both.
 */
public enum ShowRegressionType {
    SHOW_R2("R\u00b2"),
    SHOW_EQUATION("Equation"),
    SHOW_ALL("R\u00b2 and equation");

    private final String label;

    ShowRegressionType(String label) {
        this.label = label;
    }

    /**
     * Printing a constant shows its label, such as "R² and equation", not the constant name.
     */
    @Override
    public String toString() {
        return label;
    }
}
