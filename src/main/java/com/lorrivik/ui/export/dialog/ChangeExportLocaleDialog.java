/*
 * Builds and shows a settings dialog with one combo box for the number locale and one for the
 * field delimiter, filling the protected combo fields that ExportLocaleDialog declares. Each combo
 * starts on the value saved under the chosenLocale or chosenDelimiter property, with a fallback
 * when nothing is saved. The shared OK action reads both combos, so both must be created here
 * before the dialog becomes visible.
 */
package com.lorrivik.ui.export.dialog;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.services.util.PropertiesUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang.LocaleUtils;

public class ChangeExportLocaleDialog extends ExportLocaleDialog {

    public ChangeExportLocaleDialog(Container parent) {
        super(parent, "Export settings");
    }

    @Override
    public void showDialog() {

        JDialog dialog = createDialog(new Dimension(150, 0), false);

        JPanel dialogPane = new JPanel(new BorderLayout());
        // Replaces the BorderLayout passed to the constructor, so the locale and delimiter panels
        // stack vertically with 10 pixel gaps.
        dialogPane.setLayout(new JideBoxLayout(dialogPane, JideBoxLayout.Y_AXIS, 10));
        dialogPane.setBorder(new EmptyBorder(10, 10, 10, 10));

        // <editor-fold defaultstate="collapsed" desc="Locale settings">
        JPanel localePanel = new JPanel();
        localePanel.setLayout(new JideBoxLayout(localePanel, JideBoxLayout.X_AXIS, 5));
        JPanel localeComboPanel = new JPanel(new BorderLayout());

        localePanel.setBorder(new CompoundBorder(new TitledBorder("<html>Locale settings</html>"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        Locale[] locales = Locale.getAvailableLocales();
        // Keeps only locales with no country and no script, so "en" stays while "en_US" is
        // dropped.
        locales = Arrays.stream(locales).filter(locale -> locale.getDisplayCountry().isEmpty() && locale.getDisplayScript().isEmpty()).toArray(Locale[]::new);
        // Sorts by display name, so a locale whose display name is empty sorts ahead of all others
        // and becomes the combo's first, initially selected entry.
        Arrays.sort(locales, (o1, o2) -> o1.getDisplayName().compareTo(o2.getDisplayName()));

        localeChange = new JComboBox<>(locales);
        localeChange.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

                Object newValueToDisplay = value;

                if (value instanceof Locale) {
                    // A locale with an empty display name, such as the root locale, would render
                    // as a blank row, so it is shown as DEFAULT instead.
                    newValueToDisplay = ((Locale) value).getDisplayName().isEmpty() ? "DEFAULT" : ((Locale) value).getDisplayName();
                }
                return super.getListCellRendererComponent(list, newValueToDisplay, index, isSelected, cellHasFocus);
            }
        });


        // The saved string is parsed with LocaleUtils.toLocale, and OK stores Locale.toString. A
        // language-only value such as "fr" therefore comes back as a Locale equal to the list
        // entry.
        if (PropertiesUtil.getProperty("chosenLocale") != null && !PropertiesUtil.getProperty("chosenLocale").isEmpty()) {
            localeChange.setSelectedItem(LocaleUtils.toLocale(PropertiesUtil.getProperty("chosenLocale")));
        } else {
            // An empty string matches no Locale in this non-editable combo, so the selection stays
            // on the first sorted entry.
            localeChange.setSelectedItem("");
        }
        localeComboPanel.add(localeChange, BorderLayout.WEST);

        localePanel.add(new JLabel("Locale "), JideBoxLayout.FIX);
        localePanel.add(localeComboPanel, JideBoxLayout.FIX);
        dialogPane.add(localePanel, JideBoxLayout.FLEXIBLE);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Delimiter settings">
        JPanel delimiterPanel = new JPanel();
        delimiterPanel.setLayout(new JideBoxLayout(delimiterPanel, JideBoxLayout.X_AXIS, 5));
        JPanel delimiterComboPanel = new JPanel(new BorderLayout());

        delimiterPanel.setBorder(new CompoundBorder(new TitledBorder("<html>Delimiter settings</html>"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Entries appear in enum order: comma, semicolon, tab.
        delimiterChange = new JComboBox<>(Delimiter.values());

        // An unknown saved delimiter makes getDelimiter return null, which clears the combo's
        // selection; OK then takes a comma.
        if (PropertiesUtil.getProperty("chosenDelimiter") != null && !PropertiesUtil.getProperty("chosenDelimiter").isEmpty()) {
            delimiterChange.setSelectedItem(Delimiter.getDelimiter(PropertiesUtil.getProperty("chosenDelimiter")));
        } else {
            // With no saved delimiter the combo defaults to comma, the same fallback the OK action
            // uses.
            delimiterChange.setSelectedItem(ExportLocaleDialog.Delimiter.COMMA);
        }
        delimiterComboPanel.add(delimiterChange, BorderLayout.WEST);

        delimiterPanel.add(new JLabel("Delimiter "), JideBoxLayout.FIX);
        delimiterPanel.add(delimiterComboPanel, JideBoxLayout.FIX);
        dialogPane.add(delimiterPanel, JideBoxLayout.FLEXIBLE);
        // </editor-fold>

        dialog.add(dialogPane);
        // pack sizes the dialog to fit both panels before it is shown.
        dialog.pack();
        dialog.setVisible(true);
    }
}
