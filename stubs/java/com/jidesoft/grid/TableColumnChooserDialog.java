// Stand-in for the commercial grid component's column chooser dialog: a check-box list of the model
// columns; OK shows the checked columns and hides the others.
package com.jidesoft.grid;

import java.awt.Frame;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.CheckBoxList;

public class TableColumnChooserDialog extends StandardDialog {
    protected CheckBoxList _list;
    private final JTable table;

    public TableColumnChooserDialog(Frame owner, String title, JTable table) {
        super(owner, title, true);
        this.table = table;
    }

    /** Label of the model column in the list. */
    protected String getName(int modelIndex) {
        return table.getModel().getColumnName(modelIndex);
    }

    @Override
    public JComponent createBannerPanel() {
        return null;
    }

    @Override
    public JComponent createContentPanel() {
        TableModel model = table.getModel();
        String[] names = new String[model.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getName(i);
        }
        _list = new CheckBoxList(names);
        for (int i = 0; i < table.getColumnCount(); i++) {
            _list.addCheckBoxListSelectedIndex(table.convertColumnIndexToModel(i));
        }
        return new JScrollPane(_list);
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel panel = new ButtonPanel();
        JButton ok = new JButton(new AbstractAction("OK") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setDialogResult(RESULT_AFFIRMED);
                for (int i = 0; i < _list.getModel().getSize(); i++) {
                    if (_list.getCheckBoxListSelectionModel().isSelectedIndex(i)) {
                        TableColumnChooser.showColumn(table, i);
                    } else {
                        TableColumnChooser.hideColumn(table, i);
                    }
                }
                dispose();
            }
        });
        JButton cancel = new JButton(new AbstractAction("Cancel") {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                dispose();
            }
        });
        panel.addButton(ok, ButtonPanel.AFFIRMATIVE_BUTTON);
        panel.addButton(cancel, ButtonPanel.CANCEL_BUTTON);
        getRootPane().setDefaultButton(ok);
        return panel;
    }
}
