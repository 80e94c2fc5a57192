/*
 * Builds a CSV exporter that writes the wizard's chosen expression data in the RCC Collector
 * layout. doExport checks that the wizard holds data and hands off to getCsvExporterFactory. That
 * method builds an ExpressionTableModel for the data kind and copies it into an Object matrix of
 * leading attribute columns followed by value columns. It then wraps the matrix in a kind-specific
 * exporter from getExporter. Rows follow a class-code order from getReorderedIndexes, based on the
 * experiment's or codeset's analyte types, whenever that order covers every row, and any selected
 * rows from the wizard model are translated into the same order.
 */
package com.lorrivik.ui.export.rccCollector;

import com.google.common.collect.Lists;
import com.google.common.math.DoubleMath;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.export.impl.CombinedDataCsvExporter;
import com.lorrivik.services.export.impl.GeneCombinedDataCsvExporter;
import com.lorrivik.services.export.impl.GeneNormalizedDataCsvExporter;
import com.lorrivik.services.export.impl.GeneRatioDataCsvExporter;
import com.lorrivik.services.export.impl.LanesCsvExporter;
import com.lorrivik.services.export.impl.NormalizedDataCsvExporter;
import com.lorrivik.services.export.impl.RatioDataCsvExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.export.ExportTypeProvider;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.export.ExportWizardModel;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector.RccCollectorTableModelFactory;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.JPanel;

public class RccCollectorExportProvider extends ExportTypeProvider {
    /**
     * Leading attribute columns for non-gene kinds: class name, gene or probe name, and accession
     * number, in that order.
     */
    private static final int ATTRIBUTE_COLUMNS_COUNT = 3;
    /**
     * Gene kinds write only the accession number column before the values.
     */
    private static final int GENE_ATTRIBUTE_COLUMNS_COUNT = 1;
    /**
     * Supplies the exported data, its kind, scale type, experiment, selected rows and the owning
     * application.
     */
    private final ExportWizardModel model;

    public RccCollectorExportProvider(ExportWizardModel model) {
        // Title and description shown for this export choice; the html prefix lets the wizard
        // render them as HTML.
        super("<html>RCC Collector Tool Format Export", "<html>This output is for users that prefer"
                + " the RCC Collector Tool format.  The RCC Collector Tool is an Excel\u00ae template"
                + " which combines individual RCC data files produced by the nCounter Digital Analyzer"
                + " into a single spreadsheet for analysis.");


        this.model = model;
    }

    /**
     * This export has no parameter step, so no parameters panel is offered.
     */
    @Override
    public boolean hasParameters() {
        return false;
    }

    @Override
    public JPanel getParametersPanel() {
        return null;
    }


    @Override
    public void doExport(ActionEvent e) {
        // With an empty data list no exporter is built; the user is told everything was flagged
        // and excluded instead.
        if (model.getData().size() > 0) {
            ExportUtil.doCsvExport(e, model.getApplication(), getCsvExporterFactory());
        } else {
            WizardDialog parent = model.getWizard().getDialog();
            DialogUtil.showMessage(parent, "RCC Collector Export",
                    "There is nothing to export, "
                    + "since all data is flagged and excluded", null, false);
        }
    }

    /**
     * Gets Exporter instance according to tree selection or from data selection.
     *
     */
    private CsvExporter getCsvExporterFactory() {
        Application application = model.getApplication();
        ExpressionDataKind dataKind = model.getDataKind();
        // A tree selection is cast to ExperimentData; without one, a RAW container stands in for
        // the data source.
        Entity experimentTreeSelected = application.getSelection()
                .getExperimentTreeSelection().getSelected();
        ExperimentDataContainer edc = null;
        if (experimentTreeSelected != null) {
            edc = ((ExperimentData) experimentTreeSelected).getExperimentDataContainer();
        } else {
            edc = new ExperimentDataContainer(ExperimentDataKind.RAW);
        }
        List data = model.getData();
        // Analysis data reads from a data cube, so the container is pointed at the first selected
        // analysis's cube path and type; at least one analysis must be selected here.
        if (edc != null && edc.getExperimentDataKind() == ExperimentDataKind.ANALYSIS) {
            AppSelection selection = application.getSelection();
            AppListSelectionModel<Analysis> analysisDataListSelection = selection
                    .getAnalysisDataListSelection();

            Analysis analysis = analysisDataListSelection.getSelected().get(0);
            edc.setProbeDataCubePath(analysis.getPathToDataCube());
            edc.setDataCubeType(analysis.getExperimentType());
        }

        // Each data item becomes one value column in the output, so this count sizes the matrix
        // width below; lane kinds replace it with the sample count.
        int numberOfRows = data.size();
        boolean isRatioDataType = false;
        ExpressionTableModel tableModel = null;

        switch (dataKind) {
            case RAW_LANES:
            case PROBE_LANES:
            case RECORD_LANES:
                // Lanes are flattened to their samples, so two lanes with three samples each give
                // six samples and six value columns.
                List<LaneSample> lanes = new ArrayList<LaneSample>();
                for (Object d : data) {
                    lanes.addAll(((Lane) d).getLaneSamples());
                }

                tableModel = (new RccCollectorTableModelFactory()).createModel(dataKind,
                        edc, lanes.toArray(new LaneSample[lanes.size()]));
                numberOfRows = lanes.size();
                break;

            case GENE_NORMALIZED:
            case PROBE_NORMALIZED:
            case RECORD_NORMALIZED:
            case VARIANT_NORMALIZED:
                tableModel = (new RccCollectorTableModelFactory()).createModel(dataKind,
                        edc, data.toArray(new NormalizedData[data.size()]));
                break;
            case GENE_COMBINED:
            case PROBE_COMBINED:
            case RECORD_COMBINED:
            case VARIANT_COMBINED:
                tableModel = (new RccCollectorTableModelFactory()).createModel(dataKind,
                        edc, data.toArray(new CombinedData[data.size()]));
                break;
            case GENE_RATIO:
            case PROBE_RATIO:
            case RECORD_RATIO:
                // Ratio data writes three value columns per item, which widens the matrix below.
                isRatioDataType = true;
                tableModel = (new RccCollectorTableModelFactory()).createModel(dataKind,
                        edc, data.toArray(new RatioData[data.size()]));
                break;
        }

        // Analyte types drive the row order; they come from the experiment when present, otherwise
        // from the first selected codeset.
        List<AnalyteType> analyteTypes = new ArrayList<AnalyteType>();
        Optional<Experiment> experiment = model.getExperiment();
        if (experiment.isPresent()) {
            analyteTypes.addAll(ExperimentUtil.getAnalyteTypes(experiment.get()));
        } else {
            List<Codeset> codesets = application.getSelection()
                    .getCodesetListSelection().getSelected();
            analyteTypes.addAll(CodesetUtil.getAnalyteTypes(codesets.get(0)));
        }

        // Computed once for all rows; an array shorter than the row count means no reordering is
        // applied.
        int indexes[] = getReorderedIndexes(tableModel, analyteTypes);

        // The wizard's scale is pushed into the model and read back, so later checks use the
        // model's own value.
        tableModel.setScaleType(model.getScaleType());
        ScaleDataType scaleType = tableModel.getScaleType();
        boolean isGeneDataKind = dataKind == ExpressionDataKind.GENE_NORMALIZED
                || dataKind == ExpressionDataKind.GENE_COMBINED
                || dataKind == ExpressionDataKind.GENE_RATIO;
        int dataRowCount = tableModel.getDataRowCount();
        // Example: four ratio items of a non-gene kind give 4 * 3 + 3 = 15 columns, and five
        // gene-normalized items give 5 + 1 = 6.
        int dataColumnCount = numberOfRows * (isRatioDataType ? 3 : 1)
                + (isGeneDataKind ? GENE_ATTRIBUTE_COLUMNS_COUNT : ATTRIBUTE_COLUMNS_COUNT);
        Object[][] expressionData = new Object[dataRowCount][dataColumnCount];

        for (int row = 0; row < dataRowCount; row++) {
            int reorderedRow = row;
            // Output row n is filled from model row indexes[n] only when the class-code order
            // covers every row; otherwise rows keep model order.
            if (indexes.length == dataRowCount) {
                reorderedRow = indexes[row];
            }

            // attribute columns
            int classNameColumn = tableModel
                    .getColumnIndexByName(ColumnNames.CLASS_NAME.getColumnName());

            // When the model has no gene name column, the name falls back to the CNV probe name
            // column if the model holds CNV data, else to the plain probe name column.
            int geneNameColumn = tableModel.getColumnIndexByName(
                    ColumnNames.GENE_NAME.getColumnName());
            if (geneNameColumn == -1) {
                if (AnalyteTypeUtil.containsAnyAnalyteType(tableModel.getAnalyteTypes(),
                        AnalyteType.CNV)) {
                    geneNameColumn = tableModel.getColumnIndexByName(
                            ColumnNames.PROBE_NAME_CNV.getColumnName());
                } else {
                    geneNameColumn = tableModel.getColumnIndexByName(
                            ColumnNames.PROBE_NAME.getColumnName());
                }
            }

            // The accession column may appear under either of two header spellings, so the second
            // is tried when the first is absent.
            int accessionNumberColumn = tableModel.getColumnIndexByName(
                    ColumnNames.ACCESSION_NUMBER.getColumnName());
            if (accessionNumberColumn == -1) {
                accessionNumberColumn = tableModel.getColumnIndexByName(
                        ColumnNames.ACCESSION_NUMBER_WITH_SHARP.getColumnName());
            }

            int currentDataColumn = 0;

            // Attribute cells whose column is missing are written as empty strings, so the value
            // columns keep their offset.
            if (!isGeneDataKind) {
                expressionData[row][currentDataColumn++] = classNameColumn != -1
                        ? tableModel.getValueAt(reorderedRow, classNameColumn) : "";
                expressionData[row][currentDataColumn++] = geneNameColumn != -1
                        ? tableModel.getValueAt(reorderedRow, geneNameColumn) : "";
            }
            expressionData[row][currentDataColumn++] = accessionNumberColumn != -1
                    ? tableModel.getValueAt(reorderedRow, accessionNumberColumn) : "";

            // Only value columns are copied; attribute and annotation columns are already covered
            // by the leading cells.
            for (int column = 0; column < tableModel.getColumnCount(); column++) {
                if (tableModel.isAttribute(column) || tableModel.isAnnotation(column)) {
                    continue;
                }

                // With no tree selection every value column is rescaled; for example a value of
                // 100 becomes 2.0 under LOG10 and about 6.64 under LOG2, and other scales copy the
                // value unchanged.
                if (experimentTreeSelected == null) {
                    if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
                        expressionData[row][currentDataColumn++] = Math.log10(((Number) tableModel
                                .getValueAt(reorderedRow, column)).doubleValue());
                    } else if (tableModel.getScaleType() == ScaleDataType.LOG2
                            || scaleType == ScaleDataType.LOG2_RATIO) {
                        expressionData[row][currentDataColumn++] = DoubleMath.log2(((Number) tableModel
                                .getValueAt(reorderedRow, column)).doubleValue());
                    } else {
                        expressionData[row][currentDataColumn++] = tableModel.getValueAt(reorderedRow,
                                column);
                    }
                    continue;
                }

                // With a tree selection the column's matrix decides how it is written, so values
                // from different result sheets are handled differently.
                String matrixName = tableModel.getColumnMatrixName(column);

                if (matrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName())
                        || matrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName())
                        || matrixName.equals(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName())) {
                    // Fold change or copy number and the numerator and denominator averages are
                    // copied as they are, with no log applied.
                    expressionData[row][currentDataColumn++] = tableModel.getValueAt(reorderedRow, column);
                } else if (matrixName.equals(MatrixName.DEFAULT_SHEET.getName())
                        || matrixName.equals(MatrixName.RAW_DATA_SHEET.getName())) {
                    // Default and raw sheet values get the same log10 or log2 conversion as the
                    // no-selection path; columns from any other matrix are not written.
                    if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
                        expressionData[row][currentDataColumn++] = Math.log10(((Number) tableModel
                                .getValueAt(reorderedRow, column)).doubleValue());
                    } else if (scaleType == ScaleDataType.LOG2
                            || scaleType == ScaleDataType.LOG2_RATIO) {
                        expressionData[row][currentDataColumn++] = DoubleMath.log2(((Number) tableModel
                                .getValueAt(reorderedRow, column)).doubleValue());
                    } else {
                        expressionData[row][currentDataColumn++] = tableModel.getValueAt(reorderedRow,
                                column);
                    }
                }
            }
        }

        // The exporter receives the finished matrix, already in output row order.
        CsvExporter exporter = getExporter(dataKind, expressionData);

        // The selected rows are remapped to their positions after the class-code reordering,
        // whenever that reordering was applied to the exported rows.
        if (model.isSelectedRowsSupplied()) {
            int[] selectedRows = model.getSelectedRows();
            if (indexes.length == dataRowCount) {
                // newPositions inverts the reorder: with indexes = [2, 0, 1], model row 2 is
                // output row 0, so newPositions becomes [1, 2, 0] and a selected model row 0 maps
                // to output row 1.
                int[] newPositions = new int[dataRowCount];
                for (int row = 0; row < dataRowCount; row++) {
                    newPositions[indexes[row]] = row;
                }
                int[] remappedRows = new int[selectedRows.length];
                for (int i = 0; i < selectedRows.length; i++) {
                    remappedRows[i] = newPositions[selectedRows[i]];
                }
                selectedRows = remappedRows;
            }
            // Without a full reorder the selected rows are passed through unchanged, since output
            // rows then match model rows.
            exporter.setSelectedRows(selectedRows);
        }

        return exporter;
    }

    /**
     * Groups row indexes by class code, then joins the groups in the order listed for each analyte
     * type; returns an empty array when the model has no class name column. Example: mRNA followed
     * by CNV gives POSITIVE, NEGATIVE, ENDOGENOUS, HOUSEKEEPING, NONE, then RESTRICTION_SITE and
     * INVARIANT, since the set keeps each code at its first position. Rows whose code is not
     * listed for any analyte type are left out, which shortens the result and makes the caller
     * skip the reorder.
     */
    private int[] getReorderedIndexes(ExpressionTableModel tableModel,
            List<AnalyteType> analyteTypes) {
        int classNameColumn = tableModel
                .getColumnIndexByName(ColumnNames.CLASS_NAME.getColumnName());
        Map<ClassCode, List<Integer>> codeIndexesMap = new LinkedHashMap<ClassCode, List<Integer>>();

        if (classNameColumn != -1) {
            for (int i = 0; i < tableModel.getDataRowCount(); i++) {
                String className = tableModel.getValueAt(i, classNameColumn).toString();

                // The first five codes match by substring and are tested in this order, so a class
                // name containing several of their labels goes to the earliest; the rest need an
                // exact match.
                if (className.contains(ClassCode.NEGATIVE.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.NEGATIVE, i);
                } else if (className.contains(ClassCode.POSITIVE.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.POSITIVE, i);
                } else if (className.contains(ClassCode.ENDOGENOUS.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.ENDOGENOUS, i);
                } else if (className.contains(ClassCode.HOUSEKEEPING.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.HOUSEKEEPING, i);
                } else if (className.contains(ClassCode.INVARIANT.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.INVARIANT, i);
                } else if (className.equals(ClassCode.PROTEIN.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.PROTEIN, i);
                } else if (className.equals(ClassCode.PROTEIN_NEG.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.PROTEIN_NEG, i);
                } else if (className.equals(ClassCode.PROTEIN_CELL_NORM.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.PROTEIN_CELL_NORM, i);
                } else if (className.equals(ClassCode.LIGATION.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.LIGATION, i);
                } else if (className.equals(ClassCode.SPIKEIN.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.SPIKEIN, i);
                } else if (className.equals(ClassCode.RESTRICTION_SITE.getLabel())) {
                    addIndexToMap(codeIndexesMap, ClassCode.RESTRICTION_SITE, i);
                } else {
                    // Any class name not matched above is grouped under NONE.
                    addIndexToMap(codeIndexesMap, ClassCode.NONE, i);
                }
            }

            Set<ClassCode> classCodes = new LinkedHashSet<ClassCode>();
            for (AnalyteType analyteType : analyteTypes) {
                // Analyte types other than these four add no codes.
                if (analyteType == AnalyteType.mRNA) {
                    classCodes.addAll(Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE,
                            ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.NONE));
                } else if (analyteType == AnalyteType.CNV) {
                    classCodes.addAll(Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE,
                            ClassCode.RESTRICTION_SITE, ClassCode.ENDOGENOUS, ClassCode.INVARIANT,
                            ClassCode.HOUSEKEEPING, ClassCode.NONE));
                } else if (analyteType == AnalyteType.miRNA) {
                    classCodes.addAll(Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE,
                            ClassCode.LIGATION, ClassCode.SPIKEIN, ClassCode.ENDOGENOUS,
                            ClassCode.HOUSEKEEPING, ClassCode.NONE));
                } else if (analyteType == AnalyteType.PROTEIN) {
                    classCodes.addAll(Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE,
                            ClassCode.PROTEIN_NEG, ClassCode.PROTEIN, ClassCode.PROTEIN_CELL_NORM,
                            ClassCode.NONE));
                }
            }

            List<Integer> indexesList = new ArrayList<Integer>();
            for (ClassCode classCode : classCodes) {
                // Codes with no rows in the model are skipped.
                if (codeIndexesMap.get(classCode) != null) {
                    indexesList.addAll(codeIndexesMap.get(classCode));
                }
            }

            // Unboxed into a plain array whose length the caller compares with the row count.
            int[] indexes = new int[indexesList.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = indexesList.get(i);
            }
            return indexes;
        }
        return new int[0];
    }

    /**
     * Creates the list on first use; callers add indexes in ascending row order, so each group
     * keeps the model's original row order.
     */
    private void addIndexToMap(Map<ClassCode, List<Integer>> map, ClassCode classCode, int index) {
        if (map.get(classCode) == null) {
            map.put(classCode, new ArrayList<>());
        }
        map.get(classCode).add(index);
    }

    /**
     * Picks the exporter class for the data kind: gene kinds get gene-specific exporters and the
     * other kinds share a generic one per data type.
     */
    private CsvExporter getExporter(ExpressionDataKind dataKind, Object[][] expressionData) {
        List data = model.getData();
        switch (dataKind) {
            case RAW_LANES:
            case PROBE_LANES:
            case RECORD_LANES:
                // Lane samples are gathered in the same order as when the table model was built,
                // so exporter samples line up with the matrix value columns.
                List<LaneSample> lanes = new ArrayList<LaneSample>();
                for (Object d : data) {
                    lanes.addAll(((Lane) d).getLaneSamples());
                }
                return (new LanesCsvExporter(lanes.toArray(new LaneSample[lanes.size()]), expressionData));
            case GENE_NORMALIZED:
                return (new GeneNormalizedDataCsvExporter(
                        (NormalizedData[]) data.toArray(new NormalizedData[data.size()]), expressionData));
            case PROBE_NORMALIZED:
            case RECORD_NORMALIZED:
            case VARIANT_NORMALIZED:
                return (new NormalizedDataCsvExporter(
                        (NormalizedData[]) data.toArray(new NormalizedData[data.size()]), expressionData));
            case GENE_COMBINED:
                return (new GeneCombinedDataCsvExporter(
                        (CombinedData[]) data.toArray(new CombinedData[data.size()]), expressionData));
            case PROBE_COMBINED:
            case RECORD_COMBINED:
            case VARIANT_COMBINED:
                return (new CombinedDataCsvExporter(
                        (CombinedData[]) data.toArray(new CombinedData[data.size()]), expressionData));

            case GENE_RATIO:
                return (new GeneRatioDataCsvExporter(
                        (RatioData[]) data.toArray(new RatioData[data.size()]), expressionData));
            case PROBE_RATIO:
            case RECORD_RATIO:
                return (new RatioDataCsvExporter(
                        (RatioData[]) data.toArray(new RatioData[data.size()]), expressionData));
        }
        // Reached only for data kinds not listed above, in which case no exporter is returned.
        return null;
    }
}
