/*
 * Action-backed bar button with its text centred under the icon. For an AppAction, the short name
 * replaces the action's text. A "LargeIcon" value on the action replaces the icon only when it is
 * present.
 */
package com.lorrivik.ui.component;

import com.jidesoft.swing.JideButton;
import com.lorrivik.ui.action.AppAction;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingConstants;

public class CustomActionBarButton extends JideButton {
	public CustomActionBarButton(Action action) {
		super(action);

		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);

		if (action instanceof AppAction) {
			setText(((AppAction) action).getShortName());
		}

		Icon largeIcon = (Icon) action.getValue("LargeIcon");
		if (largeIcon != null) {
			setIcon(largeIcon);
		}
	}
}
