// Stand-in for the commercial grid component's text-field cell editor: Swing's DefaultCellEditor on a
// JTextField, with access to that text field.
package com.jidesoft.grid;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class TextFieldCellEditor extends DefaultCellEditor {
    public TextFieldCellEditor() {
        super(new JTextField());
    }

    public JTextField getTextField() {
        return (JTextField) getComponent();
    }
}
