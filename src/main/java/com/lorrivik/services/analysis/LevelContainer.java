/*
 * Read-only pair of a level name and an int label size, held in lists under Long keys in
 * NumericPlotDataContainer.
 */
package com.lorrivik.services.analysis;

public class LevelContainer {

    private String levelName;
    private int labelSize;

    public LevelContainer(String levelName, int labelSize) {
        this.levelName = levelName;
        this.labelSize = labelSize;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getLabelSize() {
        return labelSize;
    }
}
