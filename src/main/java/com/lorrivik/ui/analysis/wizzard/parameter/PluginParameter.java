/*
 * Reads one parameter definition from an XML element: the name attribute, the type attribute
 * mapped onto the Type enum with String as the fallback, and a text field prefilled from the value
 * attribute. UIComponent and TextField are inner classes, so each component belongs to an
 * enclosing parameter instance.
 */
package com.lorrivik.ui.analysis.wizzard.parameter;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.w3c.dom.Element;

public class PluginParameter {

    private final String name;
    private final Type type;
    private final UIComponent uiComponent;

    public PluginParameter (Element definition) {
        name = definition.getAttribute("name");
        // parseType matches the constant name, such as "String" or "Number", and returns null
        // for any other text, including a missing attribute.
        final Type parsedType = parseType(definition.getAttribute("type"));
        // A lower-case attribute such as "string" also falls back to String, because valueOf
        // compares against the constant names and not the stored name field.
        type = parsedType != null ? parsedType : Type.String;
        // Every parameter gets a text field, whatever its parsed type.
        uiComponent = new TextField(definition);
    }

    private static Type parseType(String text) {
        try {
            return Type.valueOf(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }


    public abstract class UIComponent {

        public abstract JComponent getComponent();
    }

    public class TextField extends UIComponent {
        /**
         * The field is built once per TextField, and getComponent hands back that same instance on
         * every call.
         */
        JTextField field = new JTextField();

        public TextField(Element definition) {
            field.setText(definition.getAttribute("value"));
        }

        @Override
        public JComponent getComponent() {
            return field;
        }
    }

    /**
     * Each constant carries a lower-case label in its name field, separate from the constant name
     * that parseType matches.
     */
    private enum Type {
        String("string"),
        Number("number"),
        Boolean("boolean");

        private final String name;
        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private enum UIType {
        textField("field"),
        radio("number"),
        Boolean("boolean");

        private final String name;
        UIType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
