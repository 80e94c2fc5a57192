// Stand-in for the application framework's BasicDataModel (commercial, not served): a named data
// model that knows the application it belongs to.
package com.jidesoft.app.framework;

import com.jidesoft.app.framework.gui.GUIApplication;

public class BasicDataModel implements DataModel {
    private final String name;
    private GUIApplication application;

    public BasicDataModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public GUIApplication getApplication() {
        return application;
    }

    /** Set by the application when it creates the model. */
    public void setApplication(GUIApplication application) {
        this.application = application;
    }

    public void closeData() {
    }
}
