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

/**
 * The abstract public class with useful factory methods for component creation.
 */
public abstract class AbstractPropertiesPanel extends JPanel {
    private static final Font LABEL_FONT;
    private static final Font LABEL_FONT_SMALL;
    private static final Font TEXT_FIELD_FONT;
    private static final Font COMBO_BOX_FONT;
    private static final Font TEXT_AREA_FONT;
    private static final Font BUTTON_FONT;
    static {
        // Every derived font keeps the look-and-feel default family and style and adds 4 points to
        // the size, e.g. a 12pt default label font becomes 16pt.
        int increaseFont = 4;
        Font labelFont = new JLabel().getFont();
        LABEL_FONT = new Font(labelFont.getName(), labelFont.getStyle(), labelFont.getSize() + increaseFont);
        // The small label font keeps the default label size unchanged; only LABEL_FONT is
        // enlarged.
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
     * Border and background are read from a fresh JTextField once at class load, so they follow
     * the look and feel active at that moment.
     */
    private static final Border FIELD_BORDER = new JTextField().getBorder();
    private static final Color FIELD_BG_COLOR = new JTextField().getBackground();
    /**
     * Light red background used to mark a field whose value failed validation.
     */
    private static final Color ERROR_FIELD_BG_COLOR = new Color(255, 210, 210);

    /**
     * Setups valid & invalid states fro the specified field.
     * @param field the field.
     * @param valid flag to indicate valid/invalid states.
     * @param error the error message.
     */
    public static void setupFieldValidState(JComponent field, boolean valid, String error) {
        // The field itself is recoloured, so the component must paint its background for the state
        // to show.
        field.setBackground(valid ? FIELD_BG_COLOR : ERROR_FIELD_BG_COLOR);
        // A valid field gets an empty tooltip, which clears any error text left from a previous
        // invalid state.
        field.setToolTipText(valid ? "" : error);
    }

    /**
     * Creates component with LABEL_FONT font.
     * @param text the text.
     * @return created component
     */
    public static JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(LABEL_FONT);
        return label;
    }

    /**
     * Creates component with LABEL_FONT_SMALL font.
     * @param text the text.
     * @return created component
     */
    public static JLabel createInfoLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(LABEL_FONT_SMALL);
        // Info labels keep the default size and are greyed to read as secondary text.
        label.setForeground(Color.GRAY);
        return label;
    }

    /**
     * Creates the text field with TEXT_FIELD_FONT font.
     * @return created text field
     */
    public static JTextField createTextField() {
        JTextField textField = new JTextField();
        textField.setFont(TEXT_FIELD_FONT);
        return textField;
    }

    /**
     * Creates the combo box with COMBO_BOX_FONT font.
     * @return created combo box
     */
    public static <E> JComboBox<E> createComboBox() {
        JComboBox<E> comboBox = new JComboBox<>();
        comboBox.setFont(COMBO_BOX_FONT);
        return comboBox;
    }

    /**
     * Creates the JList with COMBO_BOX_FONT font.
     * @return created JList
     */
    public static <E> JList<E> createJList() {
        JList<E> list = new JList<>();
        // Lists deliberately reuse the combo box font so list and combo entries look the same
        // size.
        list.setFont(COMBO_BOX_FONT);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The shared text field border is wrapped with 5 pixels of padding on each side so items
        // do not touch the frame.
        list.setBorder(new CompoundBorder(FIELD_BORDER, new EmptyBorder(5, 5, 5, 5)));
        return list;
    }

    /**
     * Customizes the specified JList with COMBO_BOX_FONT font.
     * @param jList the JList to customize
     */
    public static void customizeJList(JList jList) {
        // Applies the same font, single selection and padded border as createJList to a list built
        // elsewhere.
        jList.setFont(COMBO_BOX_FONT);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jList.setBorder(new CompoundBorder(FIELD_BORDER, new EmptyBorder(5, 5, 5, 5)));
    }

    /**
     * Creates the text area with TEXT_AREA_FONT font.
     * @return created text area
     */
    public static JTextArea createTextArea() {
        JTextArea textArea = new JTextArea();
        textArea.setFont(TEXT_AREA_FONT);
        // Wraps at word boundaries instead of scrolling horizontally.
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        return textArea;
    }

    /**
     * Creates the button with BUTTON_FONT font.
     * @return created button
     */
    public static JButton createButton(String text) {
        JButton button = new JButton(text);
        button.setFont(BUTTON_FONT);
        return button;
    }

    /**
     * Wraps the specified component into ScrollPane. The additional border is
     * also added.
     * @param component the component to wrap
     * @return created scroll pane
     */
    public static JScrollPane createScrollPane(JComponent component) {
        JScrollPane textArea = new JScrollPane(component);
        // The scroll pane takes the text field border so wrapped components match plain fields.
        textArea.setBorder(FIELD_BORDER);
        return textArea;
    }
}
