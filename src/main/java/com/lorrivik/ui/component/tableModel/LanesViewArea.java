/*
 * Names the five areas that filter lane columns and key preferences.
 */
package com.lorrivik.ui.component.tableModel;

public enum LanesViewArea {
    RAW, ANNOTATIONS, EXPERIMENT, RATIO, DESIGN
}
