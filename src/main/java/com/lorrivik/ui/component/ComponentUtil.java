/*
 * Enables or disables a component together with all its JComponent descendants, and shows or hides
 * components, ignoring null input. The three shorter enableComponentTree overloads all call the
 * four-argument one and pass null for whichever skip rule they do not take.
 */
package com.lorrivik.ui.component;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

public class ComponentUtil {
	public static void enableComponentTree(JComponent root, boolean enabled) {
		enableComponentTree(root, enabled, null, (JComponent) null);
	}

	public static void enableComponentTree(JComponent root, boolean enabled,
			Class<? extends JComponent> classToSkip) {
		enableComponentTree(root, enabled, classToSkip, (JComponent) null);
	}

	public static void enableComponentTree(JComponent root, boolean enabled,
			JComponent componentToSkip) {
		enableComponentTree(root, enabled, null, componentToSkip);
	}

	public static void enableComponentTree(JComponent root, boolean enabled,
			Class<? extends JComponent> classToSkip, JComponent componentToSkip) {
		// Children are handled before the skip tests, so the descendants of a skipped component
		// are still changed; non-JComponent children are neither changed nor searched.
		for (Component component : root.getComponents()) {
			if (component instanceof JComponent) {
				enableComponentTree((JComponent) component, enabled, classToSkip,
						componentToSkip);
			}
		}

		// Skips any root whose class is classToSkip or a subclass of it.
		if (classToSkip != null && classToSkip.isAssignableFrom(root.getClass())) {
			return;
		}

		// Matched with equals, so this skips only the given component and not its descendants.
		if (componentToSkip != null && root.equals(componentToSkip)) {
			return;
		}

		root.setEnabled(enabled);
	}

	public static void showComponents(List<JComponent> components, boolean showFlag) {
		if (components != null) {
			for (JComponent label : components) {
				label.setVisible(showFlag);
			}
		}
	}

	public static void showComponent(JComponent component, boolean showFlag) {
		if (component != null) {
			component.setVisible(showFlag);
		}
	}
}
