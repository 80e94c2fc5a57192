/*
 * Builds an iPathwayGuide tab-delimited export from the wizard's expression table. The export
 * refuses to run unless a log2 p-value column is present. It then switches the table to log2-ratio
 * scale and assembles a header row plus one row per exported probe. Rows come from the wizard's
 * selection or the whole table, narrowed to mRNA rows for merged experiments. Columns are the
 * probe name plus every default-sheet and log2 p-value column in table order, and default-sheet
 * values are log2-transformed while copying.
 */
package com.lorrivik.ui.export.advaita;

import com.google.common.collect.ImmutableSet;
import com.google.common.math.DoubleMath;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.export.impl.SimpleTabDelimitedExporter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.TxtFileFilter;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.export.ExportTypeProvider;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.export.ExportWizardModel;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JPanel;

public class AdvaitaExportProvider extends ExportTypeProvider {

    private ExportWizardModel model;
    /**
     * Created once from the wizard model in the constructor; doExport changes its scale type, so
     * later reads see log2-ratio values.
     */
    private ExpressionTableModel tableModel;

    public AdvaitaExportProvider(ExportWizardModel model) {
        super("<html>iPathwayGuide&trade; Format Export", "<html>Export data to iPathwayGuide&trade; compatible format.");
        this.model = model;
        tableModel = model.createDataTableModel();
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
    public void doExport(ActionEvent event) {
        // Stops before any file dialog when no column is described as the log2 p-value sheet; the
        // user only sees a message.
        if (!pValueColumnExists()) {
        	WizardDialog dialog = model.getWizard().getDialog();
            DialogUtil.showMessage(dialog, "iPathwayGuide&trade; Format Export", "Export can't be completed because pValue column doesn't exist.", null, false);
            return;
        }

        // The scale must be set before prepareData, because prepareData reads cell values through
        // the table model in whatever scale it currently has.
        tableModel.setScaleType(ScaleDataType.LOG2_RATIO);
        Object[][] data = prepareData();
        exportDataToFile(event, data);
    }

    private boolean pValueColumnExists() {
        return tableModel.getColumnIndexesByDescription(ImmutableSet.of(MatrixName.P_VALUES_LOG2_SHEET.getName())).length > 0;
    }

    /**
     * Prepare data for export to file.
     * Given the number of probe names and columns to state the probe names and mRNA values we create a data matrix.
     * Then, we fill the header row of the matrix first.
     * Next, we fill the values for each probe name for each column for each row, using a double for loop.
     *
     * probeNames mRNA1.cel mRNA2.cel ...
     *    		   X         X
     *    		   X		 X
     *
     * @return experiment data to export
     */
    private Object[][] prepareData() {
        int[] columnsToExport = getColumnsToExport();
        int[] rowsToExport = getRowsToExport();
        int headerSize = 1;
        // One extra row holds the header; for example, 100 exported rows and 3 columns give a 101
        // by 3 matrix.
        Object[][] values = new Object[rowsToExport.length + headerSize][columnsToExport.length];

        //set the name for each column in the header
        for (int i = 0; i < columnsToExport.length; i++) {
            values[0][i] = tableModel.getColumnNameWithout(columnsToExport[i]);
        }

        for (int i = headerSize; i < values.length; i++) {
            for (int j = 0; j < columnsToExport.length; j++) {
                // Data row i reads table row rowsToExport[i - 1], which undoes the header offset.
                int row = rowsToExport[i - headerSize];
                int column = columnsToExport[j];
                values[i][j] = tableModel.getValueAt(row, column);
                // Default-sheet cells are replaced by their log2, so 8.0 becomes 3.0; the cast
                // requires these cells to hold numbers.
                if (tableModel.getColumnMatrixName(column).equals(MatrixName.DEFAULT_SHEET.getName())) {
                    values[i][j] = DoubleMath.log2(((Number) values[i][j]).doubleValue());
                }
            }
        }
        return values;
    }

    private int[] getRowsToExport() {
        boolean selectedRowsSupplied = model.isSelectedRowsSupplied();
        int[] selectedRows;
        if (selectedRowsSupplied) {
            selectedRows = model.getSelectedRows();
        } else {
            selectedRows = new int[tableModel.getRowCount()];
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = i;
            }
        }
        Optional<Experiment> experiment = model.getExperiment();
        // For a merged experiment the rows are narrowed to those the table model reports as mRNA.
        if (experiment.isPresent() && ExperimentUtil.isMerged(experiment.get())) {
            selectedRows = tableModel.filterRowsByAnalyteType(selectedRows, AnalyteType.mRNA);
        }
        return selectedRows;
    }

    /**
     * Returned index array include two groups:
     * - probe name column;
     * - DEFAULT_SHEET and P_VALUES_LOG2_SHEET columns
     */
    private int[] getColumnsToExport() {
        int[] columnIndexesByDescription = tableModel.getColumnIndexesByDescription(
                ImmutableSet.of(MatrixName.DEFAULT_SHEET.getName(), MatrixName.P_VALUES_LOG2_SHEET.getName()));
        // Slot 0 is reserved for the probe name column, so the array is one longer than the
        // matched columns.
        int[] columnIndexesToExport = new int[columnIndexesByDescription.length + 1];

        columnIndexesToExport[0] = tableModel.getColumnIndexByName(ColumnNames.PROBE_NAME.getColumnName());
        for (int i = 0; i < columnIndexesByDescription.length; i++) {
            // Description indexes are shifted down by one to get the index used for table lookups;
            // matches 3 and 5 with the probe name at 0 give {0, 2, 4} after sorting.
            int columnIndexToExport = columnIndexesByDescription[i] - 1;
            columnIndexesToExport[i + 1] = columnIndexToExport;
        }

        // Sorting puts the columns in table order, so the probe name column comes first only if
        // its index is the smallest.
        Arrays.sort(columnIndexesToExport);
        return columnIndexesToExport;
    }

    private void exportDataToFile(ActionEvent event, Object[][] data) {
        // Key passed to selectFile for the last-directory preference, the same key the
        // BioDiscovery export uses.
        String lastDirPrefName = ".csv.lastDir";

        Application application = model.getApplication();
        File file = ExportUtil.selectFile(event, application, new TxtFileFilter(), lastDirPrefName, "untitled");
        ExportUtil.doTxtExport(event, application, new SimpleTabDelimitedExporter("", data), file, true);
    }

}
