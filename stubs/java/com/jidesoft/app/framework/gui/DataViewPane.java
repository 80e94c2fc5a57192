// Stand-in for the application framework's DataViewPane (commercial, not served): the panel that
// shows a data model in the application's window.
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.DataModelException;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DataViewPane extends JPanel {
    private GUIApplication application;

    public DataViewPane() {
        super(new BorderLayout());
    }

    public GUIApplication getApplication() {
        return application;
    }

    void setApplication(GUIApplication application) {
        this.application = application;
    }

    /** Builds the view's components; called once, before the first updateView. */
    protected void initializeComponents() {
    }

    /** Shows the current state of the data model. */
    public void updateView(DataModel dataModel) throws DataModelException {
    }
}
