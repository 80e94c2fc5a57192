// Stand-in for the commercial filter component's custom filter editor: a condition combo box (the
// filter factories for the value type) beside a ValueEditor; getFilter makes the filter from them,
// typed values being converted to the value type first.
package com.jidesoft.filter;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

public class CustomFilterEditor extends JPanel {
    private final FilterFactoryManager filterFactoryManager;
    private final Class type;
    private final JComponent conditionComboBox;
    private final ValueEditor valueEditor;

    public CustomFilterEditor(FilterFactoryManager filterFactoryManager, Class type, ConverterContext converterContext, Object[] values) {
        super(new BorderLayout(4, 4));
        this.filterFactoryManager = filterFactoryManager;
        this.type = type;
        conditionComboBox = createConditionComboBox();
        valueEditor = createValueEditor(type, converterContext, values);
        valueEditor.install();
        setSingleLineMode(true);
    }

    public Class getType() {
        return type;
    }

    protected JComponent createConditionComboBox() {
        return new JComboBox<>(filterFactoryManager.getFilterFactories(type).toArray());
    }

    protected ValueEditor createValueEditor(Class type, ConverterContext converterContext, Object[] values) {
        return new ValueEditor(type, converterContext, values);
    }

    /** One line (condition beside the values) or two (condition above the values). */
    public void setSingleLineMode(boolean singleLine) {
        removeAll();
        add(conditionComboBox, singleLine ? BorderLayout.WEST : BorderLayout.NORTH);
        add(valueEditor, BorderLayout.CENTER);
        revalidate();
    }

    protected Object getValidValueForClass(Class expectedClass, Object value) {
        if (value instanceof String && expectedClass != String.class) {
            Object converted = ObjectConverterManager.fromString((String) value, expectedClass);
            return converted != null ? converted : value;
        }
        return value;
    }

    /** The filter for the chosen condition and values, or null when none is chosen. */
    public Filter getFilter() {
        Object factory = ((JComboBox<?>) conditionComboBox).getSelectedItem();
        Object[] values = valueEditor.getValues();
        if (!(factory instanceof FilterFactoryManager.FilterFactory) || values.length == 0) {
            return null;
        }
        Object[] valid = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            valid[i] = getValidValueForClass(type, values[i]);
        }
        return ((FilterFactoryManager.FilterFactory) factory).createFilter(valid);
    }
}
