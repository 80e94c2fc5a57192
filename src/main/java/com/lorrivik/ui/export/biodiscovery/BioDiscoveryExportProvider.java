/*
 * Writes ratio data from the selected experiment's data cube to a tab-delimited text file.
 * doExport asks for the file first and then builds the matrix. getDataCube reads the ratio cube at
 * the path chosen by getPathToDataCube, drops control rows and sorts probes. getDataToExport then
 * picks rows, converts the default sheet to the wizard's scale, and copies one value column per
 * ratio next to four coordinate columns taken from row annotations. For merged experiments only
 * CNV rows are exported.
 */
package com.lorrivik.ui.export.biodiscovery;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.export.impl.SimpleTabDelimitedExporter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.TxtFileFilter;
import com.lorrivik.ui.export.ExportTypeProvider;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.export.ExportWizardModel;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Exports ratio data for BioDiscovery Nexus as tab-delimited text: four genomic coordinate
 * columns, then one column per ratio in the selected scale.
 */
public class BioDiscoveryExportProvider extends ExportTypeProvider {

    /**
     * Supplies the application, selection, scale type, ratio list and experiment that every step
     * reads.
     */
    private ExportWizardModel model;

    public BioDiscoveryExportProvider(ExportWizardModel model) {
        super("<html>BioDiscovery Nexus Copy Number&trade; Export", "<html>BioDiscovery Nexus Copy Number&trade; Export.");
        this.model = model;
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
        String lastDirPrefName = ".csv.lastDir";
        FileFilter filter = new TxtFileFilter();

        Application application = model.getApplication();
        File file = ExportUtil.selectFile(event, application, filter, lastDirPrefName, "untitled");
        // getDataToExport runs only after the file has been selected, because it is evaluated as
        // an argument to doTxtExport.
        ExportUtil.doTxtExport(event, application, new SimpleTabDelimitedExporter("", getDataToExport()), file, true);
    }

    private Object[][] getDataToExport() {
        DataCube dataCube = getDataCube();
        ScaleDataType scaleType = model.getScaleType();
        List<RatioData> ratioDataList = model.getData();
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        // Primary IDs are kept in cube row order, so a list position equals a row index in the
        // cube's matrices.
        List<Long> rowIDs = new ArrayList<>();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            rowIDs.add(rowAnnotation.getPrimaryId());
        }

        //get rows by analyte type
        int[] rowIndexes;
        Optional<Experiment> selectedExperiment = model.getExperiment();
        if (selectedExperiment.isPresent() && ExperimentUtil.isMerged(selectedExperiment.get())) {
            List<CodesetRecord> filteredCodesetRecords = CodesetRecordUtil.filterCodesetRecordsByAnalyteType(rowIDs, AnalyteType.CNV);
            rowIndexes = new int[filteredCodesetRecords.size()];
            for (int i = 0; i < filteredCodesetRecords.size(); i++) {
                CodesetRecord codesetRecord = filteredCodesetRecords.get(i);
                // indexOf maps each CNV record back to its cube row position; repeated IDs would
                // all resolve to the first occurrence.
                rowIndexes[i] = rowIDs.indexOf(codesetRecord.getId());
            }
        } else {
            rowIndexes = new int[dataCube.getRowCount()];
            for (int i = 0; i < dataCube.getRowCount(); i++) {
                rowIndexes[i] = i;
            }
        }
        // Sorting keeps exported rows in cube order, whatever order the codeset filter returned
        // its records in.
        Arrays.sort(rowIndexes);

        // Sample IDs are in cube column order; the cast requires the cube to store this column as
        // an ArrayLongList.
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        //get values to export
        float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        // LOG10 and LOG2 scales convert the default sheet. FOLD_CHANGE and COPY_NUMBER read
        // another sheet instead. Any other scale exports the default sheet unchanged.
        if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
            defaultData = MatrixUtil.convertMatrixToLog10(defaultData);
        } else if (scaleType == ScaleDataType.LOG2 || scaleType == ScaleDataType.LOG2_RATIO) {
            defaultData = MatrixUtil.convertMatrixToLog2(defaultData);
        } else if (scaleType == ScaleDataType.FOLD_CHANGE || scaleType == ScaleDataType.COPY_NUMBER) {
            defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName());
        }

        //fill export data
        Object[][] exportData = new Object[rowIndexes.length + 1][ratioDataList.size() + 4];
        // The matrix has a header row plus one row per selected cube row, and four coordinate
        // columns plus one per ratio; 2 ratios and 10 rows give 11 by 6.
        exportData[0][0] = "Chromosome";
        exportData[0][1] = "Start Position";
        exportData[0][2] = "End Position";
        exportData[0][3] = "Genomic Coordinates";

        int index = 4;
        // Coordinates are written only while copying the first ratio, since they come from row
        // annotations and match for every ratio; with an empty ratio list the data rows stay empty
        // and only the four header cells are set.
        boolean attributesAreFilled = false;
        for (RatioData data : ratioDataList) {
            // The header names the log scale of the values; other scales use the plain ratio name.
            if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
                exportData[0][index] = "log10(" + data.getRatioName() + ")";
            } else if (scaleType == ScaleDataType.LOG2 || scaleType == ScaleDataType.LOG2_RATIO) {
                exportData[0][index] = "log2(" + data.getRatioName() + ")";
            } else {
                exportData[0][index] = data.getRatioName();
            }
            // Finds the cube column holding this ratio by matching its ID against the sample IDs.
            int columnIndex = sampleIDs.indexOf(data.getId());
            int rowIndex = 1;
            for (int i : rowIndexes) {
                // Each selected cube row goes to the next export row, so export row k holds cube
                // row rowIndexes[k - 1].
                exportData[rowIndex][index] = defaultData[i][columnIndex];
                if (!attributesAreFilled) {
                    RowAnnotation rowAnnotation = rowAnnotations.get(i);
                    exportData[rowIndex][0] = rowAnnotation.getChromosome();
                    exportData[rowIndex][1] = rowAnnotation.getStartPosition();
                    exportData[rowIndex][2] = rowAnnotation.getEndPosition();
                    exportData[rowIndex][3] = rowAnnotation.getGenomicCoordinates();
                }
                rowIndex++;
            }
            attributesAreFilled = true;
            index++;
        }

        return exportData;
    }

    private DataCube getDataCube() {
        String pathToDataCube = getPathToDataCube();
        File target = FileUtil.getActualFile(pathToDataCube);
        DataCube dataCube = null;
        Optional<Experiment> selectedExperiment = model.getExperiment();
        // Without a selected experiment no cube is read and null is returned.
        if (selectedExperiment.isPresent()) {
            Experiment experiment = selectedExperiment.get();
            dataCube = DataCubeService.readDataCube(target, experiment, ExperimentDataKind.RATIO);
            // Controls are dropped before sorting, and the annotations and matrices read in
            // getDataToExport come from this processed cube, so row indexes refer to it.
            dataCube = DataCubeService.getDataCubeWithoutControls(dataCube);
            dataCube = DataCubeService.sortProbeDataCube(dataCube);
        }
        return dataCube;
    }

    private String getPathToDataCube() {
        AppSelection selection = model.getApplication().getSelection();
        // The current tree selection is cast to ExperimentData, so an experiment data node must be
        // selected.
        ExperimentDataContainer experimentDataContainer = ((ExperimentData) model.getApplication().getSelection().getExperimentTreeSelection().getSelected()).getExperimentDataContainer();
        String pathToDataCube;
        // A probe-level cube path on the container takes precedence; otherwise the first selected
        // analysis supplies the path.
        if (experimentDataContainer.getProbeDataCubePath() != null) {
            pathToDataCube = experimentDataContainer.getProbeDataCubePath();
        } else {
            AppListSelectionModel<Analysis> analysisListSelection = selection.getAnalysisDataListSelection();
            Analysis analysis = analysisListSelection.getSelected().get(0);
            pathToDataCube = analysis.getPathToDataCube();
        }
        return pathToDataCube;
    }

}
