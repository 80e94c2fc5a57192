/*
 * Builds a tab-delimited iPathwayGuide export from the wizard's expression table. doExport first
 * checks that a log2 p-value column exists, then sets the shared table model to log2 ratio scale,
 * collects a header row plus the chosen rows for the gene name, default-sheet and p-value columns,
 * and hands the array to ExportUtil for file selection and writing. The table model is created
 * once in the constructor and used by every step.
 */
package com.lorrivik.ui.export.advaita;

import com.google.common.collect.ImmutableSet;
import com.google.common.math.DoubleMath;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.CodesetType;
import com.lorrivik.services.export.impl.SimpleTabDelimitedExporter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.TxtFileFilter;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.export.ExportTypeProvider;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.export.ExportWizardModel;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JPanel;

public class AdvaitaExportProvider extends ExportTypeProvider {
    private ExportWizardModel model;
    private ExpressionTableModel tableModel;

    public AdvaitaExportProvider(ExportWizardModel model) {
        super("<html>iPathwayGuide&trade; Format Export",
                "<html>Export data to iPathwayGuide&trade; compatible format.");
        this.model = model;
        this.tableModel = model.createDataTableModel();
    }

    @Override
    public boolean hasParameters() {
        return false;
    }

    @Override
    public JPanel getParametersPanel() {
        return null;
    }

    @Override
    public void doExport(ActionEvent actionEvent) {
        // Without a p-value column the user sees a message in the wizard dialog and no file is
        // chosen or written.
        if (!pValueColumnExists()) {
            WizardDialog wizardDialog = model.getWizard().getDialog();
            DialogUtil.showMessage(wizardDialog, "iPathwayGuide&trade; Format Export",
                    "Export can't be completed because pValue column doesn't exist.", null, false);

            return;
        }
        // The scale is set on the shared table model before prepareData reads any of its cells.
        tableModel.setScaleType(ScaleDataType.LOG2_RATIO);
        Object[][] data = prepareData();
        exportDataToFile(actionEvent, data);
    }

    private boolean pValueColumnExists() {
        // Any column whose description matches the log2 p-value sheet name counts, and an empty
        // result means the check fails.
        int[] columnIndexesByDescription = tableModel
                .getColumnIndexesByDescription(ImmutableSet.of(MatrixName.P_VALUES_LOG2_SHEET.getName()));
        return columnIndexesByDescription.length > 0;
    }

    private Object[][] prepareData() {
        int[] columnsToExport = getColumnsToExport();
        int[] rowsToExport = getRowsToExport();

        int headerSize = 1;
        // Row 0 holds the header, so array row i takes table row rowsToExport[i - 1]; for example,
        // 3 selected rows and 4 columns give a 4 by 4 array.
        Object[][] exportData = new Object[rowsToExport.length + headerSize][columnsToExport.length];
        for (int i = 0; i < columnsToExport.length; i++) {
            exportData[0][i] = tableModel.getColumnNameWithout(columnsToExport[i]);
        }
        for (int i = headerSize; i < exportData.length; i++) {
            for (int j = 0; j < columnsToExport.length; j++) {
                int row = rowsToExport[i - headerSize];
                int column = columnsToExport[j];
                exportData[i][j] = tableModel.getValueAt(row, column);

                // Only default-sheet cells are turned into log2 values here, for example 8 becomes
                // 3.0; gene name and p-value cells are copied as read.
                if (tableModel.getColumnMatrixName(column).equals(MatrixName.DEFAULT_SHEET.getName())) {
                    exportData[i][j] = DoubleMath.log2(((Number) exportData[i][j]).doubleValue());
                }
            }
        }
        return exportData;
    }

    private int[] getRowsToExport() {
        boolean selectedRowsSupplied = model.isSelectedRowsSupplied();
        int[] selectedRows;
        // The wizard's selected rows are used when supplied, otherwise every row index from 0 to
        // rowCount - 1.
        if (selectedRowsSupplied) {
            selectedRows = model.getSelectedRows();
        } else {
            selectedRows = new int[tableModel.getRowCount()];
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = i;
            }
        }
        // For a merged experiment, only rows of the GX codeset type are kept.
        if (((ExperimentData) model.getExperiment()).getExperiment().isMerged()) {
            selectedRows = tableModel.filterRowsByCodesetType(selectedRows, CodesetType.GX);
        }
        return selectedRows;
    }

    private int[] getColumnsToExport() {

        int[] columnIndexesByDescription = tableModel.getColumnIndexesByDescription(ImmutableSet
                .of(MatrixName.DEFAULT_SHEET.getName(), MatrixName.P_VALUES_LOG2_SHEET.getName()));

        // Slot 0 is reserved for the gene name column, so the array is one longer than the matched
        // columns.
        int[] columnIndexesToExport = new int[columnIndexesByDescription.length + 1];
        columnIndexesToExport[0] = tableModel.getColumnIndexByName(ColumnNames.GENE_NAME.getColumnName());
        for (int i = 0; i < columnIndexesByDescription.length; i++) {
            // Each matched index is shifted down by one before export; for example, a match at 5
            // exports column 4.
            int columnIndexToExport = columnIndexesByDescription[i] - 1;
            columnIndexesToExport[i + 1] = columnIndexToExport;
        }
        // Sorting puts the columns in table order, so the gene name column is first only if its
        // index is the lowest.
        Arrays.sort(columnIndexesToExport);
        return columnIndexesToExport;
    }

    private void exportDataToFile(final ActionEvent actionEvent, final Object[][] data) {
        // This last-directory preference key and the txt filter are the same ones the BioDiscovery
        // export uses.
        String lastDirPrefName = ".csv.lastDir";
        Application application = model.getApplication();
        File file = ExportUtil.selectFile(actionEvent, application, new TxtFileFilter(), lastDirPrefName,
                "untitled");

        ExportUtil.doTxtExport(actionEvent, application, new SimpleTabDelimitedExporter("", data), file, true);
    }
}
