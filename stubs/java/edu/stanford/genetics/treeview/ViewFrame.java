// Stand-in host for Java TreeView (not served by any registry; its viewer is not rebuilt): a window
// that shows a tab-separated clustering result file (.cdt) as a table.
package edu.stanford.genetics.treeview;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ViewFrame extends JFrame {

    public ViewFrame(File file) throws LoadException {
        super(file.getName());
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new LoadException("Cannot read " + file, e);
        }
        if (lines.isEmpty()) {
            throw new LoadException("Empty file " + file);
        }
        DefaultTableModel model = new DefaultTableModel(lines.get(0).split("\t", -1), 0);
        for (String line : lines.subList(1, lines.size())) {
            model.addRow(line.split("\t", -1));
        }
        JTable table = new JTable(model);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        add(new JScrollPane(table));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(900, 600);
    }
}
