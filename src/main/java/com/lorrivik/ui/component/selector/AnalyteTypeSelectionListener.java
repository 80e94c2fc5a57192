/*
 * Receives an event each time an analyte type button is clicked.
 */
package com.lorrivik.ui.component.selector;

public interface AnalyteTypeSelectionListener {

    void analyteTypeSelected(AnalyteTypeSelectedEvent event);

}
