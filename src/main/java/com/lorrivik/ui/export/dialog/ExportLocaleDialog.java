/*
 * Base for dialogs that let the user pick an export locale and delimiter. Subclasses build the two
 * combo boxes in showDialog, and the shared OK action checks the pair and saves both as
 * properties. The OK button is always enabled, and the check runs only when it is pressed.
 */
package com.lorrivik.ui.export.dialog;

import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.analysis.dialog.AbstractAnalysisDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JComboBox;

public abstract class ExportLocaleDialog extends AbstractAnalysisDialog {

    protected JComboBox<Locale> localeChange;
    protected JComboBox<Delimiter> delimiterChange;

    /**
     * The label is the exact character written between fields and is the value stored in
     * properties.
     */
    protected enum Delimiter {
        COMMA(","),
        SEMICOLON(";"),
        TAB("\t");

        private String label;

        /**
         * Reverse lookup from a stored label; a label that matches no constant, including null,
         * yields null.
         */
        public static Delimiter getDelimiter(String label) {
            for (Delimiter d : values()) {
                if (d.getLabel().equalsIgnoreCase(label)) {
                    return d;
                }
            }
            return null;
        }

        Delimiter(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }


    protected ExportLocaleDialog(Container parent, String title) {
        super(parent, title);
    }

    public abstract void showDialog();

    @Override
    protected ActionListener getOkActionListener() {
        return new OkAction();
    }

    @Override
    protected boolean isOkButtonEnabled() {
        return true;
    }

    private class OkAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The separator comes from the locale's default number format, for example ',' for
            // German and '.' for English.
            DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance((Locale) localeChange.getSelectedItem());
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            char decimalSeparator = dfs.getDecimalSeparator();

            // An empty selection counts as comma, matching what is saved below.
            Delimiter chosen = delimiterChange.getSelectedItem() == null ? Delimiter.COMMA : (Delimiter) delimiterChange.getSelectedItem();
            // Rejects a delimiter equal to the decimal separator, since a number such as 1,5 would
            // be split into two fields. The dialog stays open so the user can change either
            // choice.
            if (chosen.getLabel().equals(String.valueOf(decimalSeparator))) {
                DialogUtil.showWarning(dialog, "Validation Error", "Both, decimal separator and delimiter are '" + chosen + "'");
                return;
            }

            // Stored through Locale.toString, the form ChangeExportLocaleDialog parses back with
            // LocaleUtils.toLocale; a null selection is stored as an empty string.
            PropertiesUtil.setProperty("chosenLocale", localeChange.getSelectedItem() == null ? "" : localeChange.getSelectedItem().toString());
            PropertiesUtil.setProperty("chosenDelimiter", delimiterChange.getSelectedItem() == null ? Delimiter.COMMA.getLabel() : ((Delimiter) delimiterChange.getSelectedItem()).getLabel());

            // Called only after both properties are written and before the dialog closes.
            NumberUtil.configNumberFormat();
            dialog.dispose();
        }
    }
}
