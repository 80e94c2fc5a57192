/*
 * Turns the data selected in the export wizard into a CSV exporter for a spreadsheet layout with
 * one row per probe or gene and one column per sample, led by a few attribute columns. doExport
 * checks that the model holds data, then getCsvExporterFactory builds an expression table model
 * for the data kind and copies its cells into a plain 2D array. Rows are regrouped by class code
 * through getReorderedIndexes and addIndexToMap, and value cells are converted to the selected log
 * scale. getExporter then wraps that array in the CSV exporter for the data kind. The wizard model
 * is the only state, and every step reads from it when the export runs.
 */
package com.lorrivik.ui.export.rccCollector;

import com.google.common.collect.Lists;
import com.google.common.math.DoubleMath;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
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
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Provider which exports data as CSV in the RCC Collector Tool format
 * 
 */
public class RccCollectorExportProvider extends ExportTypeProvider {

    /** UI model */
    private final ExportWizardModel model;


    /** Number of attributes' columns in export table */
    private static final int ATTRIBUTE_COLUMNS_COUNT = 3;

    /** Number of gene-level attributes' columns in export table */
    private static final int GENE_ATTRIBUTE_COLUMNS_COUNT = 1;


    /**
     * Constructor
     * 
     * @param model
     *            UI model
     */
    public RccCollectorExportProvider(final ExportWizardModel model) {
        // The "<html>" prefix makes Swing labels render the title and description as HTML, so the
        // long description can wrap instead of being cut off.
        super("<html>RCC Collector Tool Format Export",
            "<html>This output is for users that prefer the RCC Collector Tool format.  " +
                    "The RCC Collector Tool is an Excel® template which combines individual RCC data files " +
                    "produced by the nCounter Digital Analyzer into a single spreadsheet for analysis.");
        // Data, data kind, scale, experiment and selected rows are all read from this model at
        // export time, not copied here, so an export reflects the wizard's state when it runs.
        this.model = model;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.lorrivik.ui.export.ExportTypeProvider#hasParameters()
     */
    @Override
    public boolean hasParameters() {
        // No options page is offered, so the wizard goes straight from choosing this type to
        // exporting.
        return false;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.lorrivik.ui.export.ExportTypeProvider#getParametersPanel()
     */
    @Override
    public JPanel getParametersPanel() {
        // Null stands for "no panel", which matches hasParameters returning false.
        return null;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.lorrivik.ui.export.ExportTypeProvider#doExport(java.awt.event.ActionEvent)
     */
    @Override
    public void doExport(final ActionEvent event) {
        // An empty data list means every item was flagged and excluded, so no table is built and
        // the user gets a message instead.
        if (model.getData().size() > 0) {
            // The exporter, with its filled 2D array, is built before the CSV export call runs.
            ExportUtil.doCsvExport(event, model.getApplication(), getCsvExporterFactory());
        } else {
            final WizardDialog dialog = model.getWizard().getDialog();
            DialogUtil.showMessage(dialog, "RCC Collector Export", "There is nothing to export, since all data is flagged and excluded",
                null, false);
        }
    }

    /**
     * Builds the export table from the model's data and returns the matching
     * CSV exporter
     */
    private CsvExporter getCsvExporterFactory() {
        // The tree selection is read once here and reused further down: a null selection switches
        // the value columns to plain scale conversion with no per-matrix handling.
        final Application application = model.getApplication();
        final ExpressionDataKind dataKind = model.getDataKind();
        final Entity selected = application.getSelection().getExperimentTreeSelection().getSelected();
        final ExperimentDataContainer experimentDataContainer;
        // With no tree selection, an empty RAW container stands in, so the table model factory
        // always gets a container.
        if (selected != null) experimentDataContainer = ((ExperimentData) selected).getExperimentDataContainer();
        else experimentDataContainer = new ExperimentDataContainer(ExperimentDataKind.RAW);
        final List data = model.getData();
        final ExpressionTableModel tableModel;
        // For analysis data the container is pointed at the data cube of the first selected
        // analysis. This happens before any table model is built from the container below.
        if (experimentDataContainer != null &&
                experimentDataContainer.getExperimentDataKind() == ExperimentDataKind.ANALYSIS) {
            final AppSelection appSelection = application.getSelection();
            final AppListSelectionModel<Analysis> selectionListModel = appSelection.getAnalysisDataListSelection();
            final Analysis analysis = selectionListModel.getSelected().get(0);
            experimentDataContainer.setProbeDataCubePath(analysis.getPathToDataCube());
        }
        boolean isRatioData = false;
        // dataSize counts the items that each get a block of value columns. For lanes it is
        // replaced by the number of lane samples, because one lane can hold several samples and
        // each sample gets its own column.
        int dataSize = data.size();
        // Each group of three kinds passes the data as an array of its own entity type. toArray
        // with a typed array throws ArrayStoreException if an element is not of that type, so the
        // data list must match the data kind.
        switch (dataKind) {
            case RAW_LANES:
            case PROBE_LANES:
            case RECORD_LANES:
                // get samples from all lanes
                final List<LaneSample> laneSamples = new ArrayList<LaneSample>();
                for (final Object lane : data)
                    laneSamples.addAll(((Lane) lane).getLaneSamples());
                tableModel = new RccCollectorTableModelFactory().createModel(dataKind, experimentDataContainer, laneSamples
                        .toArray(new LaneSample[laneSamples.size()]));
                dataSize = laneSamples.size();
                break;
            case GENE_NORMALIZED:
            case PROBE_NORMALIZED:
            case RECORD_NORMALIZED:
                tableModel = new RccCollectorTableModelFactory().createModel(dataKind, experimentDataContainer, data
                        .toArray(new NormalizedData[data.size()]));
                break;
            case GENE_COMBINED:
            case PROBE_COMBINED:
            case RECORD_COMBINED:
                tableModel = new RccCollectorTableModelFactory().createModel(dataKind, experimentDataContainer, data
                        .toArray(new CombinedData[data.size()]));
                break;
            case GENE_RATIO:
            case PROBE_RATIO:
            case RECORD_RATIO:
                // With ratio data each item takes ATTRIBUTE_COLUMNS_COUNT value columns rather
                // than one, as colCount below reflects.
                isRatioData = true;
                tableModel = new RccCollectorTableModelFactory().createModel(dataKind, experimentDataContainer, data
                        .toArray(new RatioData[data.size()]));
                break;
            default:
                tableModel = null;
                break;
        }

        // Without an experiment, the codeset type comes from the first selected codeset. It
        // decides the class order used when reordering rows.
        final CodesetType codesetType;
        if (model.getExperiment() == null) { // experiment is not selected
            final List<Codeset> codesets = application.getSelection().getCodesetListSelection().getSelected();
            codesetType = codesets.get(0).getCodesetType();
        } else {
            codesetType = model.getExperiment().getCodesetType();
        }
        // The reordering depends only on the class column, so it does not matter that it runs
        // before the scale type is set.
        final int[] indexes = getReorderedIndexes(tableModel, codesetType);

        // Setting scale type to selected scale type
        tableModel.setScaleType(model.getScaleType());
        // The scale is read back from the table model, and this value drives the log conversion of
        // every value cell below.
        final ScaleDataType scaleDataType = tableModel.getScaleType();

        final boolean isGeneLevel = dataKind == ExpressionDataKind.GENE_NORMALIZED || dataKind == ExpressionDataKind.GENE_COMBINED ||
                                    dataKind == ExpressionDataKind.GENE_RATIO;
        final int rowCount = tableModel.getDataRowCount();
        // Example: a probe-level normalized export of 5 items gives 5 × 1 + 3 = 8 columns. A
        // gene-level ratio export of 4 items gives 4 × 3 + 1 = 13. Two lanes of 3 samples each
        // give dataSize 6 and 6 + 3 = 9.
        final int colCount = dataSize * (isRatioData ? ATTRIBUTE_COLUMNS_COUNT : 1) +
                             (isGeneLevel ? GENE_ATTRIBUTE_COLUMNS_COUNT : ATTRIBUTE_COLUMNS_COUNT);
        final Object[][] data2d = new Object[rowCount][colCount];
        for (int row = 0; row < rowCount; row++) {
            int index = row;
            // The reordered indexes are used only when they cover every row. If a class is missing
            // from the order list (for example a LIGATION row in a GX codeset), or there is no
            // class column, the array is shorter and rows keep their table order.
            if (indexes.length == rowCount) index = indexes[row];
            int newColumn = 0;
            // A column lookup returns -1 when the column is absent. For the name column the lookup
            // falls back to the probe name column, using the CNV variant for CNV codesets.
            int classCodeIndex = tableModel.getColumnIndexByName(ColumnNames.CLASS_NAME.getColumnName());
            int geneNameIndex = tableModel.getColumnIndexByName(ColumnNames.GENE_NAME.getColumnName());
            if (geneNameIndex == -1) {
                if (tableModel.getCodesetType() == CodesetType.CNV) {
                    geneNameIndex = tableModel.getColumnIndexByName(ColumnNames.PROBE_NAME_CNV.getColumnName());
                } else {
                    geneNameIndex = tableModel.getColumnIndexByName(ColumnNames.PROBE_NAME.getColumnName());
                }
            }

            int accessionIndex = tableModel.getColumnIndexByName(ColumnNames.ACCESSION_NUMBER.getColumnName());
            // The accession column is looked up first by its plain name, then by the variant
            // carrying a sharp sign.
            if (accessionIndex == -1) {
                accessionIndex = tableModel.getColumnIndexByName(ColumnNames.ACCESSION_NUMBER_WITH_SHARP.getColumnName());
            }
            // filling in data with fixed values
            // Class name, gene/probe name, accession number
            if (!isGeneLevel) {
                data2d[row][newColumn++] = classCodeIndex != -1 ? tableModel.getValueAt(index, classCodeIndex) : "";
                data2d[row][newColumn++] = geneNameIndex != -1 ? tableModel.getValueAt(index, geneNameIndex) : "";
            }
            data2d[row][newColumn++] = accessionIndex != -1 ? tableModel.getValueAt(index, accessionIndex) : "";
            // filling in data which depends on selected scale type:
            for (int column = 0; column < tableModel.getColumnCount(); column++) {
                // Only value columns are copied. Each one goes to the next free slot, newColumn,
                // so attribute and annotation columns leave no gaps.
                if (!tableModel.isAttribute(column) && !tableModel.isAnnotation(column)) {
                    // With no tree selection, every value column is converted. For example, a
                    // linear 100 becomes 2.0 under LOG10, and 8 becomes 3.0 under LOG2. The cells
                    // are cast to Number, so these columns must hold numbers.
                    if (selected == null) {
                        if (scaleDataType == ScaleDataType.LOG10 || scaleDataType == ScaleDataType.LOG10_RATIO) {
                            data2d[row][newColumn++] = Math.log10(((Number) tableModel.getValueAt(index, column)).doubleValue());
                        } else if (tableModel.getScaleType() == ScaleDataType.LOG2 ||
                                scaleDataType == ScaleDataType.LOG2_RATIO) {
                            // Guava's DoubleMath.log2 computes the base-2 logarithm, which plain
                            // Math does not provide for doubles.
                            data2d[row][newColumn++] = DoubleMath.log2(((Number) tableModel.getValueAt(index, column)).doubleValue());
                        } else { // linear scale
                            data2d[row][newColumn++] = tableModel.getValueAt(index, column);
                        }
                    } else {
                        // With a selection, the column's matrix name decides what happens. Fold
                        // change and numerator or denominator averages are copied unchanged
                        // whatever the scale. Default and raw sheet values get the scale
                        // conversion. Columns from any other matrix are skipped and do not advance
                        // newColumn.
                        final String matrixName = tableModel.getColumnMatrixName(column);
                        if (matrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()) ||
                                matrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName()) ||
                                matrixName.equals(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName())) {
                            data2d[row][newColumn++] = tableModel.getValueAt(index, column);
                        } else if (matrixName.equals(MatrixName.DEFAULT_SHEET.getName()) ||
                                   matrixName.equals(MatrixName.RAW_DATA_SHEET.getName())) {
                            if (scaleDataType == ScaleDataType.LOG10 || scaleDataType == ScaleDataType.LOG10_RATIO) {
                                data2d[row][newColumn++] = Math.log10(((Number) tableModel.getValueAt(index, column)).doubleValue());
                            } else if (scaleDataType == ScaleDataType.LOG2 ||
                                    scaleDataType == ScaleDataType.LOG2_RATIO) {
                                data2d[row][newColumn++] =
                                                           DoubleMath.log2(((Number) tableModel.getValueAt(index, column)).doubleValue());
                            } else { // linear scale
                                data2d[row][newColumn++] = tableModel.getValueAt(index, column);
                            }
                        }
                    }
                }
            }
        }
        // The exporter receives the same data kind, so its entity array lines up with the value
        // column blocks written above.
        final CsvExporter exporter = getExporter(dataKind, data2d);
        // Selected rows are handed to the exporter only when the model says they were supplied, so
        // it can limit the output to them.
        if (model.isSelectedRowsSupplied()) {
            exporter.setSelectedRows(model.getSelectedRows());
        }
        return exporter;
    }


    /**
     * Get the row indexes grouped by class code, in the class order used for
     * the given codeset type
     * 
     * @param tableModel
     * @param codesetType
     * @return Reordered indexes of the original data matrix
     */
    private int[] getReorderedIndexes(final ExpressionTableModel tableModel, final CodesetType codesetType) {
        // Without a class column the method returns an empty array, and the caller then keeps the
        // table's row order.
        final int classCodeIndex = tableModel.getColumnIndexByName(ColumnNames.CLASS_NAME.getColumnName());
        // Row lists are stored per class code. Because rows are scanned in order, each list holds
        // its row indexes in ascending order.
        final Map<ClassCode, List<Integer>> flagToIndexesMap = new LinkedHashMap<ClassCode, List<Integer>>();
        if (classCodeIndex != -1) {
            for (int row = 0; row < tableModel.getDataRowCount(); row++) {
                final String classification = tableModel.getValueAt(row, classCodeIndex).toString();
                // The first matching test wins. The first five classes match when the label
                // appears anywhere in the text, while the protein, ligation, spike-in and
                // restriction site classes need the exact label. Any other text goes to NONE.
                if (classification.contains(ClassCode.NEGATIVE.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.NEGATIVE, row);
                } else if (classification.contains(ClassCode.POSITIVE.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.POSITIVE, row);
                } else if (classification.contains(ClassCode.ENDOGENOUS.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.ENDOGENOUS, row);
                } else if (classification.contains(ClassCode.HOUSEKEEPING.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.HOUSEKEEPING, row);
                } else if (classification.contains(ClassCode.INVARIANT.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.INVARIANT, row);
                } else if (classification.equals(ClassCode.PROTEIN.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.PROTEIN, row);
                } else if (classification.equals(ClassCode.PROTEIN_NEG.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.PROTEIN_NEG, row);
                } else if (classification.equals(ClassCode.PROTEIN_POS.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.PROTEIN_POS, row);
                } else if (classification.equals(ClassCode.LIGATION.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.LIGATION, row);
                } else if (classification.equals(ClassCode.SPIKEIN.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.SPIKEIN, row);
                } else if (classification.equals(ClassCode.RESTRICTION_SITE.getLabel())) {
                    addIndexToMap(flagToIndexesMap, ClassCode.RESTRICTION_SITE, row);
                } else {
                    addIndexToMap(flagToIndexesMap, ClassCode.NONE, row);
                }
            }
            // class order per codeset type; rows of classes not listed are left out
            List<ClassCode> classesOrderBycodesetType;
            // Each codeset type has a fixed class order, and classes not in its list are left out.
            // Example for GX: rows classed ENDOGENOUS, POSITIVE, NEGATIVE, POSITIVE give the map
            // POSITIVE [1, 3], NEGATIVE [2], ENDOGENOUS [0] and the result [1, 3, 2, 0].
            if (codesetType == CodesetType.GX) {
                classesOrderBycodesetType =
                                            Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE, ClassCode.ENDOGENOUS,
                                                ClassCode.HOUSEKEEPING, ClassCode.NONE);
            } else if (codesetType == CodesetType.CNV) {
                classesOrderBycodesetType =
                                            Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE, ClassCode.RESTRICTION_SITE,
                                                ClassCode.ENDOGENOUS, ClassCode.INVARIANT, ClassCode.HOUSEKEEPING, ClassCode.NONE);
            } else if (codesetType == CodesetType.miRNA) {
                classesOrderBycodesetType =
                                            Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE, ClassCode.LIGATION,
                                                ClassCode.SPIKEIN, ClassCode.ENDOGENOUS, ClassCode.HOUSEKEEPING, ClassCode.NONE);
            } else if (codesetType == CodesetType.Protein) {
                classesOrderBycodesetType =
                                            Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE, ClassCode.PROTEIN_NEG,
                                                ClassCode.PROTEIN, ClassCode.PROTEIN_POS, ClassCode.NONE);
            } else if (codesetType == CodesetType.GeneProtein) {
                classesOrderBycodesetType =
                                            Lists.newArrayList(ClassCode.POSITIVE, ClassCode.NEGATIVE, ClassCode.PROTEIN_NEG,
                                                ClassCode.PROTEIN, ClassCode.PROTEIN_POS, ClassCode.ENDOGENOUS,
                                                ClassCode.HOUSEKEEPING, ClassCode.NONE);
            } else {
                // An unlisted codeset type gets an empty order, so the result is empty and the
                // caller keeps the original row order.
                classesOrderBycodesetType = new ArrayList<ClassCode>();
            }
            final List<Integer> ordered = new ArrayList<Integer>();
            // The output order comes from this list, not from the map's insertion order. Classes
            // with no rows give null from the map and are skipped.
            for (final ClassCode classCodes : classesOrderBycodesetType) {
                if (flagToIndexesMap.get(classCodes) != null)
                    ordered.addAll(flagToIndexesMap.get(classCodes));
            }
            // The Integer list is unboxed into a primitive array because the caller indexes rows
            // with int.
            final int[] indexes = new int[ordered.size()];
            for (int i = 0; i < indexes.length; i++)
                indexes[i] = ordered.get(i);
            return indexes;
        }
        return new int[0];
    }


    /**
     * Add the index into specific flag array list
     * 
     * @param flagToIndexMap
     *            map of class code to row indexes
     * @param flagType
     * @param index
     */
    private void addIndexToMap(final Map<ClassCode, List<Integer>> flagToIndexMap, final ClassCode flagType, final int index) {
        // A class's list is created the first time the class is seen. Each row is added exactly
        // once, so a list holds no duplicates.
        if (flagToIndexMap.get(flagType) == null)
            flagToIndexMap.put(flagType, new ArrayList<Integer>());
        flagToIndexMap.get(flagType).add(index);
    }

    /**
     * @param dataKind
     *            the data kind
     * @param data2d
     *            the 2D object array
     * @return CSV exporter for the data kind, or null if the kind is not supported
     */
    private CsvExporter getExporter(final ExpressionDataKind dataKind, final Object[][] data2d) {
        // The data is read again from the model, so it must not change between building the array
        // and building the exporter.
        final List data = model.getData();
        switch (dataKind) {
            case RAW_LANES:
            case PROBE_LANES:
            case RECORD_LANES:
                // get samples from all lanes
                final List<LaneSample> laneSamples = new ArrayList<LaneSample>();
                // Lane samples are gathered the same way as when the table was built, so the
                // exporter's samples appear in the same order as the value columns.
                for (final Object lane : data)
                    laneSamples.addAll(((Lane) lane).getLaneSamples());
                return new LanesCsvExporter(laneSamples.toArray(new LaneSample[laneSamples.size()]), data2d);
            // Gene-level kinds each get their own exporter. Probe and record kinds of the same
            // family share one exporter type.
            case GENE_NORMALIZED:
                return new GeneNormalizedDataCsvExporter((NormalizedData[]) data.toArray(new NormalizedData[data.size()]), data2d);
            case PROBE_NORMALIZED:
            case RECORD_NORMALIZED:
                return new NormalizedDataCsvExporter((NormalizedData[]) data.toArray(new NormalizedData[data.size()]), data2d);
            case GENE_COMBINED:
                return new GeneCombinedDataCsvExporter((CombinedData[]) data.toArray(new CombinedData[data.size()]), data2d);
            case PROBE_COMBINED:
            case RECORD_COMBINED:
                return new CombinedDataCsvExporter((CombinedData[]) data.toArray(new CombinedData[data.size()]), data2d);
            case GENE_RATIO:
                return new GeneRatioDataCsvExporter((RatioData[]) data.toArray(new RatioData[data.size()]), data2d);
            case PROBE_RATIO:
            case RECORD_RATIO:
                return new RatioDataCsvExporter((RatioData[]) data.toArray(new RatioData[data.size()]), data2d);
            default:
                break;
        }
        // Every kind outside these four families falls through to here.
        return null;
    }
}
