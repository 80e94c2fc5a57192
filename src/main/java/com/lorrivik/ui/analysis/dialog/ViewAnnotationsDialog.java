/*
 * Shows a list of data columns in an AnnotationsTableView inside a dialog; the OK action only
 * disposes the dialog.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.ui.analysis.wizzard.AnnotationsTableView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ViewAnnotationsDialog extends AbstractAnalysisDialog {
    /**
     * A private copy of the constructor's list, so later changes to the caller's list do not
     * change what the dialog shows.
     */
    private final List<DataColumn> annotations = new LinkedList<>();

    public ViewAnnotationsDialog(final Component parent, final List<DataColumn> annotations) {
        super(parent, "View Annotations");
        this.annotations.addAll(annotations);
    }


    /**
     * Builds and shows a new dialog on each call, packing it around the annotations table.
     */
    public void showDialog(){
        JDialog dialog = createDialog(new Dimension(500, 400), false);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        AnnotationsTableView tableView = new AnnotationsTableView(annotations);
        mainPanel.add(tableView, JideBoxLayout.FIX);
        dialog.add(mainPanel, BorderLayout.CENTER);

        dialog.pack();
        dialog.setVisible(true);

    }

    private class OkAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Disposing only closes the dialog; the annotations are not changed.
            dialog.dispose();
        }
    }

    @Override
    protected ActionListener getOkActionListener() {
        return new OkAction();
    }

    @Override
    protected boolean isOkButtonEnabled() {
        // OK is always enabled, because it only closes the dialog.
        return true;
    }
}
