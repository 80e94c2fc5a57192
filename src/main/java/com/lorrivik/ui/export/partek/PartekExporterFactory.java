package com.lorrivik.ui.export.partek;

import com.google.common.math.DoubleMath;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.export.impl.SimpleCSVExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PartekExportLaneAttribute;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;

import java.util.ArrayList;
import java.util.List;

/**
 * Partek exporter. Export normalized data, ratio data, probe, gene, CNV data
 * into partek csv format. It will handle lane export, ratio export, combine
 * export, and list items export (normalized data, ratio data).
 */
public class PartekExporterFactory {

    /**
     * Chooses the row builder and file name by data kind. The lane and normalized branches read
     * element 0, so data must not be empty, and every element must be the entity type its kind
     * expects or the cast fails. An unlisted kind leaves the file name and values null.
     */
    public CsvExporter createPartekExporter(Experiment experiment, ExpressionDataKind dataKind, List data, ExpressionTableModel tableModel) {
        String fileName = null;
        Object[][] values = null;
        switch (dataKind) {
            case PROBE_LANES:
            case RECORD_LANES:
            case RAW_LANES: {
                List<LaneSample> laneSets = new ArrayList<>();
                for (Object lane : data) {
                    // One lane can hold several samples (multiplexing), so each output row is one
                    // lane sample, not one lane.
                    laneSets.addAll(((Lane) lane).getLaneSamples());
                }
                LaneSample[] laneSamples = laneSets.toArray(new LaneSample[laneSets.size()]);
                if (experiment != null) {
                    //  get treatments details for available conditions
                    LaneUtil.populateLanesWithTreatmentGroups(experiment.getConditions(), laneSamples);
                }
                values = populateLanesData(experiment, tableModel, laneSamples, getHeaderColumn(tableModel));
                Codeset codeset = laneSamples[0].getLane().getCodeset();
                fileName = getFileName(codeset);
                break;
            }
            case VARIANT_COMBINED:
            case RECORD_COMBINED:
            case PROBE_COMBINED: {
                CombinedData[] combinedData = (CombinedData[]) data.toArray(new CombinedData[data.size()]);
                values = populateCombineData(experiment, tableModel, combinedData, getHeaderColumn(tableModel));
                // This branch and the ratio and gene normalized branches dereference the
                // experiment, so they need one to be selected.
                fileName = experiment.getName().trim() + "_Partek_GroupedData" + ".csv";
                break;

            }
            case VARIANT_NORMALIZED:
            case RECORD_NORMALIZED:
            case PROBE_NORMALIZED: {
                NormalizedData[] normData = (NormalizedData[]) data.toArray(new NormalizedData[data.size()]);
                values = populateNormalizedData(tableModel, normData, getHeaderColumn(tableModel));
                Codeset codeset = normData[0].getLane().getLane().getCodeset();
                fileName = getFileName(codeset);
                break;
            }
            case RECORD_RATIO:
            case PROBE_RATIO: {
                RatioData[] rationDatas = (RatioData[]) data.toArray(new RatioData[data.size()]);
                values = populateRatioData(experiment, tableModel, rationDatas, getHeaderColumn(tableModel));
                fileName = experiment.getName().trim() + "_RatioData" + ".csv";
                break;
            }
            case GENE_COMBINED: {
                CombinedData[] combinedData = (CombinedData[]) data.toArray(new CombinedData[data.size()]);
                values = populateCombineData(experiment, tableModel, combinedData, getGeneHeaderColumn(tableModel));
                // Takes the name from the first combined item's experiment rather than the passed
                // experiment.
                fileName = combinedData[0].getExperiment().getName().trim() + "Partek_Gene_GroupedData" + ".csv";
                break;
            }
            case GENE_NORMALIZED: {
                NormalizedData[] normData = (NormalizedData[]) data.toArray(new NormalizedData[data.size()]);
                values = populateNormalizedData(tableModel, normData, getGeneHeaderColumn(tableModel));
                fileName = experiment.getName().trim() + "Partek_Gene_NormalizedData" + ".csv";
                break;
            }
            case GENE_RATIO: {
                RatioData[] ratioData = (RatioData[]) data.toArray(new RatioData[data.size()]);
                values = populateRatioData(experiment, tableModel, ratioData, getGeneHeaderColumn(tableModel));
                fileName = experiment.getName().trim() + "Partek_Gene_RatioData" + ".csv";
                break;
            }
        }// cases
        return new SimpleCSVExporter(fileName, values);
    }

    /**
     * Get the export file name for the given codeset.
     *
     * @param codeset
     * @return file name.
     */
    private String getFileName(Codeset codeset) {
        // Falls back to "Default_Partek.csv" when the codeset is null.
        String fileName;
        if (codeset != null) {
            fileName = codeset.getCodesetName() + "_Partek" + ".csv";
        } else {
            fileName = "Default" + "_Partek" + ".csv";
        }
        return fileName;
    }

    /**
     * Populate normalized data into 2D object array based simple CSV exporter
     * requirements.
     *
     * @param tableModel
     * @param normData
     * @param nameColumn
     * @return
     */
    private Object[][] populateNormalizedData(ExpressionTableModel tableModel, NormalizedData[] normData, int nameColumn) {
        // The result has the samples as rows and the table rows (probes or genes) as columns. Row
        // 0 holds the attribute names and then each table row's name; row i holds the attributes
        // of item i-1 and then its value for each table row. For example, 3 attributes, 2 items
        // and 4 table rows give a 3 by 7 array.
        ScaleDataType scaleType = tableModel.getScaleType();
        PartekExportLaneAttribute[] attributes = PartekExportLaneAttribute.values();
        // we need to set correct length of rows and columns
        final Object[][] values = new Object[normData.length + 1][attributes.length + tableModel.getDataRowCount()];
        // fill first row with attributes name
        for (int j = 0; j < attributes.length; j++) {
            values[0][j] = attributes[j].getName();
        }
        // fill the other part of first row with probe or gene names.
        for (int j = attributes.length; j < (attributes.length + tableModel.getDataRowCount()); j++) {
            values[0][j] = tableModel.getValueAt(j - attributes.length, nameColumn);
        }

        // go through all rows
        for (int i = 1; i <= normData.length; i++) {
            // go though all attributes
            for (int j = 0; j < attributes.length; j++) {
                values[i][j] = attributes[j].getValue(normData[i - 1].getLane());
            }

            // go though all rows for row headers
            for (int j = attributes.length; j < (attributes.length + tableModel.getDataRowCount()); j++) {
                // Finds the item's column by its name; -1 from a missing name would make
                // getValueAt fail.
                int columnIndexByName = tableModel.getColumnIndexByName(normData[i - 1].getNormalizedDataName());
                // Log scales are applied to the exported numbers here: 100 becomes 2 for LOG10 and
                // 6.64 for LOG2. Zero gives negative infinity and a negative value gives NaN. A
                // null cell fails on the Number cast.
                if ((scaleType == ScaleDataType.LOG10) || (scaleType == ScaleDataType.LOG10_RATIO)) {
                    values[i][j] = Math.log10(((Number) tableModel.getValueAt(j - attributes.length,
                        columnIndexByName)).doubleValue());
                } else if ((scaleType == ScaleDataType.LOG2) || (scaleType == ScaleDataType.LOG2_RATIO)) {
                    values[i][j] = DoubleMath.log2(((Number) tableModel.getValueAt(j - attributes.length,
                        columnIndexByName)).doubleValue());
                } else {
                    values[i][j] = tableModel.getValueAt(j - attributes.length, columnIndexByName);
                }
            }
        }
        return values;
    }

    /**
     * Set initial value for all properties and populate data from the table
     * model.
     *
     * @param tableModel - table model containing all the data.
     * @param laneSamples - lanes which are exported
     */
    private Object[][] populateLanesData(Experiment experiment, ExpressionTableModel tableModel, LaneSample[] laneSamples, int columnIndex) {
        ScaleDataType scaleType = tableModel.getScaleType();
        PartekExportLaneAttribute[] attributes = PartekExportLaneAttribute.values();
        // we need to set correct length of rows and columns
        final Object[][] values = new Object[laneSamples.length + 1][attributes.length + tableModel.getDataRowCount()];
        // fill first row with attributes name
        for (int j = 0; j < attributes.length; j++) {
            values[0][j] = attributes[j].getName();
        }
        // fill the other part of first row with probe or gene names.
        for (int j = attributes.length; j < (attributes.length + tableModel.getDataRowCount()); j++) {
            values[0][j] = tableModel.getValueAt(j - attributes.length, columnIndex);
        }

        // go through all rows
        for (int i = 1; i <= laneSamples.length; i++) {
            // go though all attributes
            for (int j = 0; j < attributes.length; j++) {
                values[i][j] = attributes[j].getValue(laneSamples[i - 1]);
            }

            // go though all rows for row headers
            for (int j = attributes.length; j < (attributes.length + tableModel.getDataRowCount()); j++) {
                LaneSample laneSample = laneSamples[i - 1];
                // get guessed column name for multilplexed or non multiplexed sample
                String name = getLaneSampleColumnName(laneSample, experiment != null ? experiment.isMultiplexed() : tableModel.isMultiplexed());
                int columnIndexByName = tableModel.getColumnIndexByName(name);
                if ((scaleType == ScaleDataType.LOG10) || (scaleType == ScaleDataType.LOG10_RATIO)) {
                    values[i][j] = Math.log10(((Number) tableModel.getValueAt(j - attributes.length,
                        columnIndexByName)).doubleValue());
                } else if ((scaleType == ScaleDataType.LOG2) || (scaleType == ScaleDataType.LOG2_RATIO)) {
                    values[i][j] = DoubleMath.log2(((Number) tableModel.getValueAt(j - attributes.length,
                        columnIndexByName)).doubleValue());
                } else {
                    values[i][j] = tableModel.getValueAt(j - attributes.length, columnIndexByName);
                }
            }
        }
        return values;
    }

    /**
     * (Guess) the column name of the selected laneSample. If it is multiplexed
     * sample then it will take lane sample name and lane rcc name. Format:
     * "Lane Sample Number (sample name) name of the rcc
     * file"."Lane Sample" + (sample1) + " (" + sample name ) + ") " + rcc file
     * name If it is not multiplexed then the name will simply rcc file name.
     *
     * @param laneSample for which the column name is guessed.
     * @param multiplexed if the lane is multiplexed or not.
     * @return string representing the column name.
     */
    private String getLaneSampleColumnName(LaneSample laneSample, boolean multiplexed) {
        String name;
        if (multiplexed) {
            // The set index is zero-based, so index 0 becomes "Lane Sample 1". A null sample name
            // gives "()", for example "Lane Sample 1 () a.RCC".
            name = "Lane Sample " + (laneSample.getCodesetSample().getSetIndex() + 1) + " " + "(" + (laneSample.getName() != null
                ? laneSample.getName() : "") + ") " + laneSample.getLane().getRccFileName();
        } else {
            name = laneSample.getLane().getRccFileName();
        }
        return name;
    }

    /**
     * Get the column index where the probe or gene name header is stored.
     *
     * @return column index of probe or gene name.
     */
    private int getHeaderColumn(ExpressionTableModel tableModel) {
        // Tries gene name, then probe name, then CNV probe name, and returns -1 if none is
        // present.
        int nameColumn = tableModel.getColumnIndexByName(ColumnNames.GENE_NAME.getColumnName());
        if (nameColumn == -1) {
            nameColumn = tableModel.getColumnIndexByName(ColumnNames.PROBE_NAME.getColumnName());
        }
        if (nameColumn == -1) {
            nameColumn = tableModel.getColumnIndexByName(ColumnNames.PROBE_NAME_CNV.getColumnName());
        }
        return nameColumn;
    }

    /**
     * Populate the combine data into the values 2D object array. Basically the
     * first column for each row will have name of the combine name and the
     * following columns will represent the values.
     *
     * @param tableModel - used to get the header data and row available columns
     * details.
     * @param combinedData - object holding the actual values.
     * @param nameColumn - Index where the header (name) will be.
     * @return 2D object array containing data in the following order. 1st column
     * - combined data name, 2nd column - codeset name, then the values.
     */
    private Object[][] populateCombineData(Experiment experiment, ExpressionTableModel tableModel, CombinedData[] combinedData, int nameColumn) {

        // The two fixed headers match the name and codeset cells set in populateCombinedOrRatio.
        String[] attribueNames = {"Sample", "Sample_GeneRLF"};
        String[] names = new String[combinedData.length];
        for (int i = 0; i < combinedData.length; i++) {
            CombinedData data = combinedData[i];
            names[i] = data.getCombinedDataName();
        }
        return populateCombinedOrRatio(experiment, tableModel, attribueNames, names, nameColumn);
    }

    /**
     * Fill the values 2D object array for combined or ratio data: a header row
     * with the attribute names and probe or gene names, then one row per name
     * holding the name, the experiment's first codeset name and the values.
     */
    private Object[][] populateCombinedOrRatio(Experiment experiment, ExpressionTableModel tableModel, String[] attribueNames, String[] names, int nameColumn) {
        // Same layout as populateNormalizedData, but with two fixed columns: the item name and the
        // experiment's first codeset name, or null when there are no codesets. Each name must also
        // be a column header in the table model.
        ScaleDataType scaleType = tableModel.getScaleType();
        final Object[][] values = new Object[names.length + 1][attribueNames.length + tableModel.getDataRowCount()];
        System.arraycopy(attribueNames, 0, values[0], 0, attribueNames.length);
        for (int j = attribueNames.length; j < (attribueNames.length + tableModel.getDataRowCount());
            j++) {
            values[0][j] = tableModel.getValueAt(j - attribueNames.length, nameColumn);
        }
        for (int i = 1; i <= names.length; i++) {
            values[i][0] = names[i - 1];
            List<Codeset> codeset = experiment.getCodesets();
            values[i][1] = codeset != null && !codeset.isEmpty() ? codeset.get(0).getCodesetName() : null;
            for (int j = attribueNames.length; j < (attribueNames.length + tableModel.getDataRowCount()); j++) {
                String name = names[i - 1];
                int columnIndexByName = tableModel.getColumnIndexByName(name);
                if ((scaleType == ScaleDataType.LOG10) || (scaleType == ScaleDataType.LOG10_RATIO)) {
                    values[i][j] = Math.log10(((Number) tableModel.getValueAt(j - attribueNames.length,
                        columnIndexByName)).doubleValue());
                } else if ((scaleType == ScaleDataType.LOG2) || (scaleType == ScaleDataType.LOG2_RATIO)) {
                    values[i][j] = DoubleMath.log2(((Number) tableModel.getValueAt(j - attribueNames.length,
                        columnIndexByName)).doubleValue());
                } else {
                    values[i][j] = tableModel.getValueAt(j - attribueNames.length, columnIndexByName);
                }
            }
        }
        return values;
    }

    /**
     * Get the column index where the gene name header is stored.
     *
     * @return column index of gene name.
     */
    private int getGeneHeaderColumn(ExpressionTableModel tableModel) {
        // Gene exports use the accession number as the column header and return -1 if that column
        // is absent.
        return tableModel.getColumnIndexByName(ColumnNames.ACCESSION_NUMBER.getColumnName());
    }

    /**
     * Populate the ratio data into the values 2D object array. Basically the
     * first column for each row will have name of the ratio name and the
     * following columns will represent the values.
     *
     * @param tableModel - used to get the header data and row available columns
     * details.
     * @param ratioDatas - object holding the actual values.
     * @param nameColumn - Index where the header (name) will be.
     * @return 2D object array containing data in the following order. 1st column
     * - ratio name, 2nd column - codeset name, then the values.
     */
    private Object[][] populateRatioData(Experiment experiment, ExpressionTableModel tableModel, RatioData[] ratioDatas, int nameColumn) {

        String[] attribueNames = {"Sample", "Sample_GeneRLF"};
        String[] names = new String[ratioDatas.length];
        for (int i = 0; i < ratioDatas.length; i++) {
            RatioData data = ratioDatas[i];
            names[i] = data.getRatioName();
        }
        return populateCombinedOrRatio(experiment, tableModel, attribueNames, names, nameColumn);
    }

}
