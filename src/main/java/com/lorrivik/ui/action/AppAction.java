package com.lorrivik.ui.action;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Base of the application's actions: each one is registered in the application's action map under
 * its id, names its icons, and runs its work through execute, with failures reported to the user.
 */
public abstract class AppAction extends AbstractAction {

	/**
	 * Shared by every action and set once through setMainApplication; until then
	 * getMainApplication and getApplication return null.
	 */
	private static Application mainApplication;

	protected AppAction() {
	}

	protected AppAction(String name) {
		super(name);
	}

	/**
	 * Set once by the application before its actions are created.
	 */
	public static void setMainApplication(Application application) {
		mainApplication = application;
	}

	public abstract String getActionId();

	public abstract Icons getSmallIcon();

	public abstract Icons getLargeIcon();

	protected abstract void execute(ActionEvent e);

	public String getName() {
		return (String) getValue(NAME);
	}

	/**
	 * The label of the action bar button: the "ShortName" value where the action sets one, else the
	 * name.
	 */
	public String getShortName() {
		final Object shortName = getValue("ShortName");
		// The stored value is cast to String, so "ShortName" must only ever be put as a String.
		return shortName != null ? (String) shortName : getName();
	}

	public Application getMainApplication() {
		return mainApplication;
	}

	public GUIApplication getApplication() {
		return mainApplication;
	}

	protected Window getParentWindow(ActionEvent e, Application application) {
		return ActionUtil.getWindowAncestor(e, application);
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// All subclasses put their work in execute; running it through ActionUtil.safeExecute with
		// the action's name is what reports failures to the user.
		ActionUtil.safeExecute(e, getMainApplication(), getName(), () -> execute(e));
	}
}
