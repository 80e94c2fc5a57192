/*
 * Provides static factory helpers that build Swing labels, text fields, combo boxes, lists, text
 * areas, buttons and scroll panes with a shared enlarged font. It also provides a helper that
 * marks a field valid or invalid by background colour and tooltip. The fonts, the default text
 * field border and the default text field background are captured once during class initialisation
 * from freshly created default components. Every factory call then reuses those same objects.
 * Every member is static, so callers use the helpers without creating or subclassing the panel.
 */
package com.lorrivik.ui.component.panel;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public abstract class AbstractPropertiesPanel extends JPanel {

    private static final Font LABEL_FONT;

    private static final Font LABEL_FONT_SMALL;

    private static final Font TEXT_FIELD_FONT;

    private static final Font COMBO_BOX_FONT;

    private static final Font TEXT_AREA_FONT;

    private static final Font BUTTON_FONT;

    /**
     * Taken from a fresh JTextField when the class loads, so lists and scroll panes built here get
     * the same border as a text field under the look and feel active at that moment.
     */
    private static final Border FIELD_BORDER = new JTextField().getBorder();

    private static final Color FIELD_BG_COLOR = new JTextField().getBackground();

    /**
     * Pale red background that setupFieldValidState uses to flag an invalid field.
     */
    private static final Color ERROR_FIELD_BG_COLOR = new Color(255, 210, 210);

    static {
        // Each enlarged font is the component's default font with its size raised by 4 points, so
        // a default 12-point font becomes 16 points. LABEL_FONT_SMALL keeps the default label size
        // unchanged.
        int increaseFont = 4;
        Font labelFont = new JLabel().getFont();
        LABEL_FONT = new Font(labelFont.getName(), labelFont.getStyle(), labelFont.getSize() + increaseFont);
        LABEL_FONT_SMALL = new Font(labelFont.getName(), labelFont.getStyle(), labelFont.getSize());

        Font textFieldFont = new JTextField().getFont();
        TEXT_FIELD_FONT = new Font(textFieldFont.getName(), textFieldFont.getStyle(), textFieldFont.getSize() + increaseFont);

        Font comboBoxFont = new JComboBox().getFont();
        COMBO_BOX_FONT = new Font(comboBoxFont.getName(), comboBoxFont.getStyle(), comboBoxFont.getSize() + increaseFont);

        Font textAreaFont = new JTextArea().getFont();
        TEXT_AREA_FONT = new Font(textAreaFont.getName(), textAreaFont.getStyle(), textAreaFont.getSize() + increaseFont);

        Font buttonFont = new JButton().getFont();
        BUTTON_FONT = new Font(buttonFont.getName(), buttonFont.getStyle(), buttonFont.getSize() + increaseFont);
    }

    /**
     * A valid field gets back the default text field background and an empty tooltip. An invalid
     * one turns pale red and shows the error text as its tooltip. The restored colour always comes
     * from a JTextField, even when the component passed in is of another type.
     */
    public static void setupFieldValidState(JComponent field, boolean valid, String error) {
        field.setBackground(valid ? FIELD_BG_COLOR : ERROR_FIELD_BG_COLOR);
        field.setToolTipText(valid ? "" : error);
    }

    public static JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(LABEL_FONT);
        return label;
    }

    public static JLabel createInfoLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(LABEL_FONT_SMALL);
        label.setForeground(Color.GRAY);
        return label;
    }

    public static JTextField createTextField() {
        JTextField textField = new JTextField();
        textField.setFont(TEXT_FIELD_FONT);
        return textField;
    }

    public static JComboBox createComboBox() {
        JComboBox comboBox = new JComboBox();
        comboBox.setFont(COMBO_BOX_FONT);
        return comboBox;
    }

    /**
     * Lists reuse the enlarged combo box font, allow a single selected row, and wrap the text
     * field border around a 5-pixel inner padding.
     */
    public static JList createJList() {
        JList jList = new JList();
        jList.setFont(COMBO_BOX_FONT);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList.setBorder(new CompoundBorder(FIELD_BORDER, new EmptyBorder(5, 5, 5, 5)));
        return jList;
    }

    /**
     * Applies the same styling as createJList to a list built elsewhere, so the two methods must
     * be changed together.
     */
    public static void customizeJList(JList jList) {
        jList.setFont(COMBO_BOX_FONT);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList.setBorder(new CompoundBorder(FIELD_BORDER, new EmptyBorder(5, 5, 5, 5)));
    }

    public static JTextArea createTextArea() {
        JTextArea textArea = new JTextArea();
        textArea.setFont(TEXT_AREA_FONT);
        // Lines wrap at word boundaries rather than in the middle of a word.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        return textArea;
    }

    public static JButton createButton(String text) {
        JButton button = new JButton(text);
        button.setFont(BUTTON_FONT);
        return button;
    }

    /**
     * The scroll pane, held in the local named textArea, takes the text field border so that the
     * wrapped component looks like an input field.
     */
    public static JScrollPane createScrollPane(final JComponent c) {
        JScrollPane textArea = new JScrollPane(c);
        textArea.setBorder(FIELD_BORDER);
        return textArea;
    }

}
