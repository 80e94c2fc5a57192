// Stand-in for the commercial filter component's value editor: the panel where the values of a filter
// condition are chosen, a CheckBoxListExComboBox of the column's possible values that also takes
// typed values. Subclasses may customize the editor component.
package com.jidesoft.filter;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.jidesoft.combobox.CheckBoxListExComboBox;
import com.jidesoft.converter.ConverterContext;

public class ValueEditor extends JPanel {
    private final Class type;
    private final Object[] possibleValues;
    private CheckBoxListExComboBox comboBox;

    public ValueEditor(Class type, ConverterContext converterContext, Object[] possibleValues) {
        super(new BorderLayout());
        this.type = type;
        this.possibleValues = possibleValues == null ? new Object[0] : possibleValues;
    }

    /** Builds the editor component; called by CustomFilterEditor once this editor is constructed. */
    void install() {
        comboBox = new CheckBoxListExComboBox(possibleValues);
        customizeValueEditor(this, type, comboBox);
    }

    protected void customizeValueEditor(JPanel panel, Class dataType, JComponent component) {
        panel.add(component, BorderLayout.CENTER);
    }

    /** The chosen or typed values. */
    public Object[] getValues() {
        return (Object[]) comboBox.getSelectedItem();
    }
}
