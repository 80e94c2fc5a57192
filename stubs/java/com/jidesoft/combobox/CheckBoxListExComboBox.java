// Stand-in for the commercial combo-box component's check-box list combo box: an editable combo box
// whose value is an array of chosen items; picking an item in the list adds or removes it,
// setSelectedItem(Object[]) sets the whole choice, and typed text (comma-separated) is taken as the choice.
package com.jidesoft.combobox;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class CheckBoxListExComboBox extends JComboBox<Object> {
    private List<Object> chosen = new ArrayList<>();

    public CheckBoxListExComboBox(Object[] items) {
        super(items);
        setEditable(true);
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String mark = index >= 0 ? (chosen.contains(value) ? "\u2611 " : "\u2610 ") : "";
                return super.getListCellRendererComponent(list, mark + value, index, isSelected, cellHasFocus);
            }
        });
    }

    @Override
    public void setSelectedItem(Object item) {
        if (chosen == null) {
            super.setSelectedItem(item);
            return;
        }
        if (item instanceof Object[]) {
            chosen = new ArrayList<>(Arrays.asList((Object[]) item));
        } else if (item != null) {
            getSelectedItem();
            if (!chosen.remove(item)) {
                chosen.add(item);
            }
        }
        configureEditor(getEditor(), null);
        fireActionEvent();
    }

    /** The chosen items; text typed into the editor (comma-separated) replaces the choice. */
    @Override
    public Object getSelectedItem() {
        if (chosen == null || getEditor() == null) {
            return super.getSelectedItem();
        }
        Object text = getEditor().getItem();
        if (text instanceof String && !text.equals(getEditorText())) {
            chosen = Arrays.stream(((String) text).split(",")).map(String::trim).filter(t -> !t.isEmpty())
                    .collect(Collectors.toList());
        }
        return chosen.toArray();
    }

    @Override
    public void configureEditor(ComboBoxEditor editor, Object item) {
        editor.setItem(chosen == null ? item : getEditorText());
    }

    private String getEditorText() {
        return chosen.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }
}
