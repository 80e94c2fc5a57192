package com.lorrivik.ui.experimentDesign.merged;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignPage;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Wizard page where the user chooses which columns the merged data table shows; at least one must
 * be chosen.
 */
public class SelectColumnsToShowPage extends ExperimentDesignPage {
    private ColumnsToShowTableModel tableModel;
    private boolean selectionInitialized;

    public SelectColumnsToShowPage(MergedExperimentDesignModel model) {
        super(model, "Select columns to be displayed in the merged data table", "");
    }

    @Override
    public JComponent createWizardContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.X_AXIS, 10));

        Application application = getModel().getApplication();
        // The choices come from the column names of the model's codeset types, and all are ticked
        // when the page is first built.
        tableModel = new ColumnsToShowTableModel(ColumnName.getColumnNames(getModel().getCodesetTypes()));
        WithRowNumberTable normalizedTable = new WithRowNumberTable(application, tableModel);
        JPanel normalizedTableContainer = new JPanel(new BorderLayout());
        normalizedTableContainer.add(new JLabel("Columns to show in tables"), BorderLayout.NORTH);
        normalizedTableContainer.add(normalizedTable, BorderLayout.CENTER);

        mainPanel.add(normalizedTableContainer);

        tableModel.showAll();

        return mainPanel;
    }

    /**
     * Sets up the wizard buttons.
     */
    @Override
    public void setupWizardButtons() {
        // Sends button state events to the wizard, which enable or disable Finish, Back and Next
        // on this page; the codes are the wizard's own button event values.
        fireButtonEvent(3302, "FINISH");
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3301, "NEXT");
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        Experiment experiment = model.getExperiment();

        // On first opening, the selection is set to the experiment's full column list; on
        // reopening, the selection made when the page last closed is kept.
        if (!selectionInitialized) {
            tableModel.setSelected(experiment.getAllColumns());
            selectionInitialized = true;
        }
    }

    /**
     * Stores the selected columns in the experiment.
     *
     * @param model the wizard model
     */
    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        model.getExperiment().setNormalizedColumns(tableModel.getSelected());
    }

    /**
     * Checks if the wizard page data is valid
     *
     * @param model the wizard model
     * @return true if the page data is valid otherwise returns false
     */
    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        if (tableModel.getSelected().isEmpty()) {
            model.getWizard().showWarning("No selected columns", "There is no selected columns");
            return false;
        }

        return true;
    }

    @Override
    public int getLeftPaneItems() {
        return 2;
    }
}
