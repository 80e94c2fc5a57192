/*
 * Wizard page for choosing which columns appear in the merged normalized data table. The candidate
 * columns come from the model's analyte types. When the page opens it shows the selection already
 * stored on the experiment, and when it closes it writes the selection back. Validation keeps the
 * user on this page until at least one column is selected. The table model is created in
 * createWizardContent, so the open, close and validation hooks expect that method to have run
 * first.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectColumnsToShowPage extends ExperimentDesignPage {

    private ColumnsToShowTableModel tableModel;
    
    public SelectColumnsToShowPage(MergedExperimentDesignModel model) {
        super(model, "Select columns to be displayed in the merged data table", "");
    }

    public JComponent createWizardContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.X_AXIS, 10));
        
        Application application = getModel().getApplication();
        // The list of candidate columns depends on the analyte types in the model, so different
        // analyte types offer different columns.
        tableModel = new ColumnsToShowTableModel(ColumnName.getColumnNames(getModel().getAnalyteTypes()));
        WithRowNumberTable normalizedTable = new WithRowNumberTable(application, tableModel);
        JPanel normalizedTableContainer = new JPanel(new BorderLayout());
        normalizedTableContainer.add(new JLabel("Columns to show in tables"), BorderLayout.NORTH);
        normalizedTableContainer.add(normalizedTable, BorderLayout.CENTER);
        mainPanel.add(normalizedTableContainer);

        tableModel.showAll();

        return mainPanel;
    }
    
    @Override
    public void setupWizardButtons() {
        // This page is not the last step, so Finish stays disabled here and the user must go on
        // with Next.
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        Experiment experiment = model.getExperiment();
        // The experiment's saved selection is loaded each time the page opens, so going back and
        // forward shows the current choice.
        tableModel.setSelected(experiment.getNormalizedColumns());
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        // The selection is stored only on close; the Finish action closes the page before
        // exporting, so the selection is saved before the build.
        model.getExperiment().setNormalizedColumns(tableModel.getSelected());
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // An empty selection shows a warning and returns false, which stops both Next and Finish
        // from leaving the page.
        if (tableModel.getSelected().isEmpty()) {
            model.getWizard().showWarning("No selected columns", "There is no selected columns");
            return false;
        }
        return true;
    }

    public int getLeftPaneItems() {
        return 2;
    }
    
}
