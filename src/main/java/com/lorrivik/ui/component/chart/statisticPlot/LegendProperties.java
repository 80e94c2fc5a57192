/*
 * Plain holder of legend settings, with one getter and setter per field and no checks. Each field
 * starts at its Java default, so the title, fonts, background and position are null and both flags
 * are false until set.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.lorrivik.ui.component.chart.LegendPosition;

import java.awt.Color;
import java.awt.Font;

/**
 * Mutable bag of legend display settings, saved with an analysis as JSON.
 */
public class LegendProperties {
    private String title;
    private Font titleFont;
    private boolean visibleTitle;
    private Font generalFont;
    private Color background;
    /**
     * Null until set; ON_CHART is not applied as a default here.
     */
    private LegendPosition position;
    private boolean visible;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }

    public boolean isVisibleTitle() {
        return visibleTitle;
    }

    public void setVisibleTitle(boolean visibleTitle) {
        this.visibleTitle = visibleTitle;
    }

    public Font getGeneralFont() {
        return generalFont;
    }

    public void setGeneralFont(Font generalFont) {
        this.generalFont = generalFont;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
