/*
 * Writes copy-number data for BioDiscovery Nexus as a tab-delimited text file. doExport asks for a
 * file first, then getDataToExport loads the probe data cube, whose path comes from the selected
 * experiment or the first selected analysis, with controls removed and rows sorted. It then picks
 * rows, keeping only CNV codeset records for merged experiments, and rescales the default sheet to
 * the wizard's scale. Each output row holds chromosome, start, end and genomic coordinates,
 * followed by one column per ratio in the wizard's data list. The cube is read again on every
 * export.
 */
package com.lorrivik.ui.export.biodiscovery;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.export.impl.SimpleTabDelimitedExporter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.DataCubeService;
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

import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.joda.primitives.list.impl.ArrayLongList;

public class BioDiscoveryExportProvider extends ExportTypeProvider {
    private ExportWizardModel model;

    public BioDiscoveryExportProvider(ExportWizardModel model) {
        super("<html>BioDiscovery Nexus Copy Number&trade; Export",
                "<html>BioDiscovery Nexus Copy Number&trade; Export.");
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
    public void doExport(final ActionEvent actionEvent) {
        String lastDirPrefName = ".csv.lastDir";
        FileFilter filter = new TxtFileFilter();
        Application application = model.getApplication();
        File file = ExportUtil.selectFile(actionEvent, application, filter, lastDirPrefName,
                "untitled");
        // The data array is built only after the file has been chosen, so the data cube is read at
        // that point.
        ExportUtil.doTxtExport(actionEvent, application, new SimpleTabDelimitedExporter("", getDataToExport()), file,
                true);

    }

    private Object[][] getDataToExport() {
        DataCube dataCube = getDataCube();
        ScaleDataType scaleType = model.getScaleType();
        List<RatioData> ratioDataList = model.getData();
        // rowIDs holds each cube row's primary id at that row's position, so indexOf on it maps an
        // id back to a cube row index.
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        List<Long> rowIDs = new ArrayList<Long>();
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            rowIDs.add(rowAnnotation.getPrimaryId());
        }
        int[] rowIndexes;
        if (((ExperimentData) model.getExperiment()).getExperiment().isMerged()) {
            // For merged experiments only CNV codeset records are kept, and each one is located
            // among the cube rows by its id.
            List<CodesetRecord> filteredCodesetRecords = CodesetRecordUtil
                    .filterCodesetRecordsByCodesetType(rowIDs, CodesetType.CNV);
            rowIndexes = new int[filteredCodesetRecords.size()];
            for (int i = 0; i < filteredCodesetRecords.size(); i++) {
                CodesetRecord codesetRecord = filteredCodesetRecords.get(i);
                rowIndexes[i] = rowIDs.indexOf((codesetRecord.getId()));
            }
        } else {
            rowIndexes = new int[dataCube.getRowCount()];
            for (int i = 0; i < dataCube.getRowCount(); i++) {
                rowIndexes[i] = i;
            }
        }
        // Sorting keeps exported rows in cube order, whatever order the filter returned them in.
        Arrays.sort(rowIndexes);
        // The cube's column ids line up with the RatioData ids, so each ratio's values come from
        // the cube column with the same id.
        ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        // Default-sheet values are the base: log10 and log2 scales convert them, fold change and
        // copy number read a separate sheet instead, and any other scale exports them unchanged.
        float[][] defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());

        if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
            defaultData = MatrixUtil.convertMatrixToLog10(defaultData);
        } else if (scaleType == ScaleDataType.LOG2 || scaleType == ScaleDataType.LOG2_RATIO) {
            defaultData = MatrixUtil.convertMatrixToLog2(defaultData);
        } else if (scaleType == ScaleDataType.FOLD_CHANGE || scaleType == ScaleDataType.COPY_NUMBER) {
            defaultData = DataCubeService.getFloatMatrix(dataCube, MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName());
        }

        // Four fixed annotation columns come before one column per ratio; for example, 3 ratios
        // and 100 rows give a 101 by 7 array, with row 0 as the header.
        Object[][] exportData = new Object[rowIndexes.length + 1][ratioDataList.size() + 4];

        exportData[0][0] = "Chromosome";
        exportData[0][1] = "Start Position";
        exportData[0][2] = "End Position";
        exportData[0][3] = "Genomic Coordinates";
        int index = 4;
        // The annotation columns are filled only while the first ratio column is written, since
        // they depend on the row and not the ratio; with an empty ratio list only the four header
        // cells are set.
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
            int columnIndex = sampleIDs.indexOf(data.getId());
            int rowIndex = 1;
            for (int i : rowIndexes) {
                // defaultData is indexed by cube row and cube column, while rowIndex starts at 1
                // so that output rows sit below the header.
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
        List<Codeset> codesets = model.getExperiment().getCodeset();
        DataCube dataCube;
        // Experiments that are neither multiplexed nor cross-RLF are read with record-row
        // annotations and the others with probe-row annotations; in both cases the old-format
        // classes are passed as well.
        if (!model.getExperiment().isMultiplexed() && !model.getExperiment().isCrossRLF()) {
            dataCube = DataCubeService.readDataCube(target, codesets, RecordRow.class, RatioColumn.class,
                    RecordRowOld.class, RatioColumnOld.class);
        } else {
            dataCube = DataCubeService.readDataCube(target, codesets, ProbeRow.class, RatioColumn.class,
                    ProbeRowOld.class, RatioColumnOld.class);
        }
        // Control rows are dropped and the cube is sorted before any row index is taken, so every
        // later index refers to this reduced, sorted cube.
        dataCube = DataCubeService.getProbeDataCubeWithoutControls(dataCube);
        dataCube = DataCubeService.sortProbeDataCube(dataCube);
        return dataCube;
    }

    private String getPathToDataCube() {
        AppSelection selection = model.getApplication().getSelection();
        ExperimentDataContainer experimentDataContainer = ((ExperimentData) model.getApplication().getSelection()
                .getExperimentTreeSelection().getSelected()).getExperimentDataContainer();
        String pathToDataCube;
        // A probe data cube path on the selected experiment's container takes precedence;
        // otherwise the first selected analysis supplies the path. This needs the tree selection
        // to be ExperimentData and, in the fallback, at least one selected analysis.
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
