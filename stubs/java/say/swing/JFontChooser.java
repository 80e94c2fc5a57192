// Stand-in for JFontChooser (say.swing, not served by any registry): a small panel to pick a font
// family, style and size, shown in a modal dialog.
package say.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class JFontChooser extends JPanel {
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int ERROR_OPTION = -1;

    private static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};

    private final JList<String> families = new JList<>(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JComboBox<String> style = new JComboBox<>(STYLES);
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 1, 200, 1));
    private final JLabel sample = new JLabel("AaBbYyZz 123", JLabel.CENTER);
    private int option = ERROR_OPTION;

    public JFontChooser() {
        super(new BorderLayout(5, 5));
        families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel controls = new JPanel(new GridLayout(1, 2, 5, 5));
        controls.add(style);
        controls.add(size);
        add(new JScrollPane(families), BorderLayout.CENTER);
        add(controls, BorderLayout.NORTH);
        add(sample, BorderLayout.SOUTH);
        families.addListSelectionListener(e -> sample.setFont(getSelectedFont()));
        style.addActionListener(e -> sample.setFont(getSelectedFont()));
        size.addChangeListener(e -> sample.setFont(getSelectedFont()));
        setSelectedFont(getFont());
    }

    public Font getSelectedFont() {
        String family = families.getSelectedValue() != null ? families.getSelectedValue() : Font.DIALOG;
        return new Font(family, style.getSelectedIndex(), (Integer) size.getValue());
    }

    public void setSelectedFont(Font font) {
        families.setSelectedValue(font.getFamily(), true);
        style.setSelectedIndex(font.getStyle() & 3);
        size.setValue(font.getSize());
        sample.setFont(font);
    }

    /** Shows the chooser in a modal dialog; returns OK_OPTION, CANCEL_OPTION or ERROR_OPTION (closed). */
    public int showDialog(Component parent) {
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, "Select Font", JDialog.ModalityType.APPLICATION_MODAL);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            option = OK_OPTION;
            dialog.dispose();
        });
        cancel.addActionListener(e -> {
            option = CANCEL_OPTION;
            dialog.dispose();
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        option = ERROR_OPTION;
        dialog.add(this, BorderLayout.CENTER);
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.setSize(400, 350);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        dialog.remove(this);
        return option;
    }
}
