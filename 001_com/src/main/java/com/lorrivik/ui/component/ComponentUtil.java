package com.lorrivik.ui.component;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

/**
 * <p>Utility class for working with components.</p>
 */
public class ComponentUtil {

    /**
     * <p>Enables or disables passed component and all its children.</p>
     *
     * @param component component to enable or disable, not {@code null}
     * @param isEnabled {@code true} if component needs to be enabled and {@code false} otherwise
     */
    public static void enableComponentTree(final JComponent component, final boolean isEnabled) {
        enableComponentTree(component, isEnabled, null, null);
    }

    /**
     * <p>Enables or disables passed component and all its children.
     * except components which are instances of the passed class.</p>
     *
     * @param component component to enable or disable, not {@code null}
     * @param isEnabled {@code true} if component needs to be enabled and {@code false} otherwise
     * @param typeClass class of component which should be ignored in processing
     */
    public static void enableComponentTree(
            final JComponent component,
            final boolean isEnabled,
            final Class<? extends JComponent> typeClass) {
        enableComponentTree(component, isEnabled, typeClass, null);
    }

    /**
     * <p>Enables or disables passed component and all its children.
     * except component equal to passed it</p>
     *
     * @param component component to enable or disable, not {@code null}
     * @param isEnabled {@code true} if component needs to be enabled and {@code false} otherwise
     * @param componentToSkip component to skip in processing
     */
    public static void enableComponentTree(
            final JComponent component,
            final boolean isEnabled,
            final JComponent componentToSkip) {
        enableComponentTree(component, isEnabled, null, componentToSkip);
    }

    public static void enableComponentTree(
            final JComponent component,
            final boolean isEnabled,
            final Class<? extends JComponent> typeClassToSkip,
            final JComponent skipComponent) {
        // Children are handled before the component itself, and skip rules only affect the
        // matching component, never its children.
        for (Component c : component.getComponents()) {
            if (c instanceof JComponent) {
                enableComponentTree((JComponent) c, isEnabled,
                        typeClassToSkip, skipComponent);
            }
        }
        // Any subclass of typeClassToSkip is skipped as well, since the test uses
        // isAssignableFrom.
        if ( (typeClassToSkip != null) &&
                (typeClassToSkip.isAssignableFrom(component.getClass())) ) {
            // skip
        } else {
            // Uses equals, which for components is normally identity.
            if ((skipComponent != null) && (component.equals(skipComponent))) {
                // skip
            } else {
                component.setEnabled(isEnabled);
            }
        }
    }

    /**
     * Show/hide components
     */
    public static void showComponents(List<JComponent> components, boolean isShow) {
        // A null list is ignored; null elements in the list are not.
        if (components != null) {
            for (JComponent component : components) {
                component.setVisible(isShow);
            }
        }
    }
}
