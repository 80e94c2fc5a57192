/*
 * Carries the analyte type chosen in the selector to its listeners; only same-package code can
 * construct it.
 */
package com.lorrivik.ui.component.selector;

import com.lorrivik.model.AnalyteType;

public class AnalyteTypeSelectedEvent {

    private final AnalyteType analyteType;

    AnalyteTypeSelectedEvent(AnalyteType analyteType) {
        this.analyteType = analyteType;
    }

    public AnalyteType getAnalyteType() {
        return analyteType;
    }

}
