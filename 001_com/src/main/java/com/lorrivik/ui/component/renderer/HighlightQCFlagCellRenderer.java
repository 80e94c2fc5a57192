/*
 * Renders a table cell by calling a wrapped renderer, or building a plain label with the value's
 * text when there is none. It then serializes and deserializes the resulting component to get a
 * separate copy and recolors only that copy. A selected row gets a blue background, and a row
 * whose "Normalization Flag" column holds a raised QCFlag gets red text. Because the copy is a new
 * object, the delegate's own component keeps its colors for the next cell it paints.
 */
package com.lorrivik.ui.component.renderer;

import com.lorrivik.model.QCFlag;

import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class HighlightQCFlagCellRenderer extends DefaultTableCellRenderer {
    /**
     * Renderer whose component is copied and recolored; it may be null, and then each call builds
     * a new JLabel.
     */
    private final TableCellRenderer renderer;

    /**
     * renderer is delegated Renderer
     */
    public HighlightQCFlagCellRenderer(TableCellRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The cast requires the delegate to return a JComponent, or a ClassCastException is thrown
        // here.
        JComponent c = (renderer != null)
                ? (JComponent) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
                : new JLabel(value != null ? value.toString() : "");

        // deep copy the component before changing its colors

        byte[] si;
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Serialization needs every object reachable from the component to be serializable; any
        // failure is rethrown unchecked, so nothing is returned for the cell.
        try (final ObjectOutput out = new ObjectOutputStream(bos)) {
            out.writeObject(c);
            si = bos.toByteArray();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

        final ByteArrayInputStream bis = new ByteArrayInputStream(si);
        // If reading back fails, the exception is only printed and c stays the delegate's own
        // component, which is then recolored.
        try (final ObjectInput in = new ObjectInputStream(bis)) {
            c = (JComponent) in.readObject();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // if the row is selected,
        if (table.isRowSelected(row)) {
            c.setBackground(new Color(51, 153, 255));
        }

        // if the row has flag
        int columnCount = table.getColumnModel().getColumnCount();
        // Every column is scanned on each call, and the foreground turns red when any column with
        // this identifier holds a raised flag for the row; the cast requires that column's values
        // to be QCFlag.
        for (int i = 0; i < columnCount; i++) {
            final TableColumn tableColumn = table.getColumnModel().getColumn(i);
            if (tableColumn.getIdentifier().equals("Normalization Flag")
                    && QCFlag.isFlagUp((QCFlag) table.getValueAt(row, i))) {
                c.setForeground(Color.RED);
            }
        }

        return c;
    }

}
