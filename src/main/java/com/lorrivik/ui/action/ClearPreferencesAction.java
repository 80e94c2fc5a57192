/*
 * Registers a "Clear" action in the application's action map and, when it runs, empties the
 * application's stored preferences through PreferencesUtil.
 */
package com.lorrivik.ui.action;

import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.event.ActionEvent;

public class ClearPreferencesAction extends AppAction {

	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.clearPreferences";


	/**
	 * Creates the clear preferences action.
	 */
	public ClearPreferencesAction(Application application) {
		super("Clear");
		// The map key comes from getActionId(), so it always matches ACTION_ID.
		application.getActionMap().put(getActionId(), this);
		// The enabled state is set once here, only if the properties do not disable an action by
		// this name; nothing in this class changes it later.
		setEnabled(!PropertiesUtil.isActionDisabled(getName()));
	}


	/* (non-Javadoc)
	 * @see com.lorrivik.ui.action.AppAction#execute(java.awt.event.ActionEvent)
	 */
	@Override
	public void execute(ActionEvent e) {
		// The whole preferences object returned by the application is handed to
		// PreferencesUtil.clear, and no confirmation is asked first.
		PreferencesUtil.clear(getApplication().getPreferences());
	}
	
	/* (non-Javadoc)
	 * @see com.jidesoft.app.action.AbstractAction#getActionId()
	 */
	@Override
	public String getActionId() {
		return ACTION_ID;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.ui.action.AppAction#getSmallIcon()
	 */
	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_ABOUT_SMALL;
	}

	/* (non-Javadoc)
	 * @see com.lorrivik.ui.action.AppAction#getLargeIcon()
	 */
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_ABOUT_LARGE;
	}
}
