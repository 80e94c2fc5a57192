/*
 * Split button whose main part runs the first action and whose drop-down lists the rest. The first
 * action's large icon and short name are shown, with the text centred below the icon.
 */
package com.lorrivik.ui.component;

import com.jidesoft.swing.JideSplitButton;
import com.lorrivik.ui.action.AppAction;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingConstants;

public class CustomSplitActionBarButton extends JideSplitButton {
	public CustomSplitActionBarButton(Action... actions) {
		// The super call must come first, so an empty array fails here on actions[0] with
		// ArrayIndexOutOfBoundsException. A single action gets past it and is rejected by the
		// check below.
		super(actions[0]);

		if (actions.length < 2) {
			throw new IllegalArgumentException("Should be 2 actions at least but: "
					+ actions.length);
		}

		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setHorizontalAlignment(SwingConstants.CENTER);

		// Set without a null check, so an action with no "LargeIcon" leaves the button with no
		// icon.
		setIcon((Icon) actions[0].getValue("LargeIcon"));

		if (actions[0] instanceof AppAction) {
			setText(((AppAction) actions[0]).getShortName());
		}

		// Starts at 1 because the first action already drives the main button; the others go into
		// the menu in the order given.
		for (int i = 1; i < actions.length; i++) {
			add(actions[i]);
		}
	}
}
