/*
 * Shows a read-only, resizable dialog that lists normalized data rows against the experiments they
 * came from, in a table with row numbers. The constructor only stores the application, the data
 * list and the experiments. showDialog builds the table model and table from them each time it is
 * called. The OK button sets a status and closes the dialog, and it is always enabled.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.analysis.dialog.AbstractAnalysisDialog;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.SampleNameToExperimentTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SampleNameToExperimentDialog extends AbstractAnalysisDialog {

    private final List<NormalizedData> normalizedDataList;
    private final List<Experiment> experiments;
    private final Application application;

    public SampleNameToExperimentDialog(Application application, Component parent, List<NormalizedData> normalizedDataList, List<Experiment> experiments) {
        super(parent, "Sample ID to Experiments");
        this.application = application;
        this.normalizedDataList = normalizedDataList;
        this.experiments = experiments;
    }

    public void showDialog() {
        // The 600×400 size is only a starting value, because pack() below resizes the window to
        // the preferred size of its contents.
        JDialog dialog = createDialog(new Dimension(600, 400), false);
        dialog.setResizable(true);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        SampleNameToExperimentTableModel tableModel = new SampleNameToExperimentTableModel(normalizedDataList, experiments);
        final WithRowNumberTable table = new WithRowNumberTable(application, tableModel);
        // Every row is made visible only after the table is attached to the model, so the table
        // receives the change.
        tableModel.showAll();
        
        mainPanel.add(table, BorderLayout.CENTER);

        dialog.add(mainPanel);
        dialog.pack();
        dialog.setVisible(true);
    }

    @Override
    protected ActionListener getOkActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The OK handler records the status code before disposing, so the caller can read
                // it after the dialog closes.
                setStatus(2);
                dialog.dispose();
            }
        };
    }

    @Override
    protected boolean isOkButtonEnabled() {
        // The dialog only displays data and has no input to check, so OK is never disabled.
        return true;
    }

}
