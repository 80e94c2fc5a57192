// Stand-in for the application framework's DataModel (commercial, not served): the data an
// application shows in its view, looked up by name.
package com.jidesoft.app.framework;

public interface DataModel {
    String getName();

    /** Called when the application closes. */
    void closeData();
}
