/*
 * Action that opens the export locale dialog on the application frame. It registers itself in the
 * application's action map and sets its enabled state once, from properties, at construction.
 */
package com.lorrivik.ui.action;

import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.export.dialog.ChangeExportLocaleDialog;

import java.awt.event.ActionEvent;

public class ExportSettingAction extends AppAction {
    public static final String ACTION_ID = "actions.configureExport";
    
    private final Application application;

    public ExportSettingAction(Application application) {
        super("Configure export");
        // Registration uses getActionId, which returns a constant, so it works even before the
        // application field is set.
        application.getActionMap().put(getActionId(), this);
        this.application = application;
        setEnabled(!PropertiesUtil.isActionDisabled(getName()));
    }

    @Override
    public void execute(ActionEvent e) {
        new ChangeExportLocaleDialog(application.getFrame()).showDialog();
    }

    @Override
    public String getActionId() {
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
        return Icons.ACTION_ABOUT_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_ABOUT_LARGE;
    }

}
