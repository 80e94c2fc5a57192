// Stand-in for the commercial grid component's enum cell editor: a combo box of the converter's
// values, each shown by the converter's text.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import com.jidesoft.converter.EnumConverter;

public class EnumCellEditor extends DefaultCellEditor {
    public EnumCellEditor(final EnumConverter converter) {
        super(new JComboBox<>(converter.getObjects()));
        ((JComboBox<?>) getComponent()).setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, converter.toString(value, null), index, isSelected, cellHasFocus);
            }
        });
    }
}
