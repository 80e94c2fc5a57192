/*
 * Makes a group of checkboxes act like radio buttons that can't all be cleared: checking one
 * unchecks the rest, and unchecking the only checked box checks it again.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class CheckBoxListener implements ActionListener {
    private JCheckBox[] checkboxReferences;

    public CheckBoxListener(JCheckBox[] checkboxReferences) {
        this.checkboxReferences = checkboxReferences;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        JCheckBox currentCheckBox = (JCheckBox) e.getSource();

        if(currentCheckBox.isSelected()){
            for (JCheckBox checkBox : checkboxReferences) {
                if (checkBox != currentCheckBox) {
                    checkBox.setSelected(false);
                }
            }
        } else {
            // Example: with only A checked, clicking A clears it and no box is left selected, so A
            // is set back to checked.
            boolean flag = true;
            for (JCheckBox checkBox : checkboxReferences) {
                if (checkBox.isSelected()) {
                    flag = false;
                }
            }

            if (flag) {
                currentCheckBox.setSelected(true);
            }
        }

    }

}
