// Stand-in for the application framework's WindowTitleFormatter (commercial, not served).
package com.jidesoft.app.framework.gui;

import com.jidesoft.app.framework.DataModel;

public interface WindowTitleFormatter {
    String getMainWindowTitle(GUIApplication application, DataModel dataModel);

    String getDataWindowTitle(GUIApplication application, DataModel dataModel);

    String getTabbedDataTitle(GUIApplication application, DataModel dataModel);

    /** Appended to a title while the data has unsaved changes. */
    String getDirtyMark();
}
