/*
 * Menu action that shows an information dialog with the application's name and vendor URL, under
 * the About title and icon.
 */
package com.lorrivik.ui.action;

import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.event.ActionEvent;

/**
 * Shows the application's name and web address; takes the framework's "about" entry.
 */
public class AboutAction extends AppAction {

	public static final String ACTION_ID = "about";

	public AboutAction(Application application) {
		super("About");
		putValue(SHORT_DESCRIPTION, "About");
		// Registering under "about" replaces whatever the application's action map held for that
		// id.
		application.getActionMap().put(ACTION_ID, this);
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		// The dialog title is the action's name, and the text puts the vendor URL on a second
		// line.
		DialogUtil.showInfo(getParentWindow(e, application), getName(),
				application.getName() + "\n" + application.getVendorUrl(), AppIconTheme.loadIcon(Icons.APP_ABOUT));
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
