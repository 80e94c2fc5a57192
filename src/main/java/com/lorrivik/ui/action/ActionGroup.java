package com.lorrivik.ui.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Named group of actions; the group name is the menu and toolbar the actions are shown in.
 */
public class ActionGroup implements Iterable<AppAction> {

	private final String name;
	private final List<AppAction> actions = new ArrayList<>();

	public ActionGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addAction(AppAction action) {
		// Both keys take the group name. An action added to a second group is overwritten and
		// shows under the last group only.
		action.putValue("MenuID", name);
		action.putValue("ToolbarID", name);
		actions.add(action);
	}

	@Override
	public Iterator<AppAction> iterator() {
		return actions.iterator();
	}
}
