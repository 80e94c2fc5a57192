/*
 * A grid with one row per distinct sample name and one column per experiment, after a leading
 * "Sample ID" column. A cell holds the name of the normalized data whose sample name matches the
 * row and whose experiment id matches the column, or null if none does. Neither setter fires a
 * change event.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SampleNameToExperimentTableModel
        extends DataChangeSupportTableModelImpl {
    private final List<NormalizedData> normalizedDataList = new ArrayList<NormalizedData>();
    private final List<Experiment> experiments = new ArrayList<Experiment>();
    private final List<String> sampleNames = new ArrayList<String>();

    public SampleNameToExperimentTableModel(
            List<NormalizedData> normalizedDataList,
            List<Experiment> experiments) {
        // The two setters fill separate lists, so either order gives the same state.
        setExperiments(experiments);
        setNormalizedDataList(normalizedDataList);
    }

    public void setNormalizedDataList(List<NormalizedData> normalizedDataList) {
        this.normalizedDataList.clear();
        sampleNames.clear();
        this.normalizedDataList.addAll(normalizedDataList);
        // Null sample names are skipped and duplicates kept once, so ["b", "a", null, "b"] gives
        // the rows ["a", "b"]. Each contains call is a linear scan.
        for (NormalizedData normalizedData : normalizedDataList) {
            String sampleName = normalizedData.getSampleName();
            if (sampleName != null && !sampleNames.contains(sampleName)) {
                sampleNames.add(sampleName);
            }
        }
        // Rows follow String natural order, which is case-sensitive, not input order.
        Collections.sort(sampleNames);
    }

    public void setExperiments(List<Experiment> experiments) {
        this.experiments.clear();
        this.experiments.addAll(experiments);
    }

    @Override
    public int getRowCount() {
        return sampleNames.size();
    }

    @Override
    public int getDataRowCount() {
        return getRowCount();
    }

    @Override
    public int getColumnCount() {
        // The extra column is the leading "Sample ID" column, so experiment columns start at index
        // 1.
        return experiments.size() + 1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "Sample ID";
        } else {
            return experiments.get(columnIndex - 1).getName();
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final String sampleName = sampleNames.get(rowIndex);
        if (columnIndex == 0) {
            return sampleName;
        } else {
            final Experiment experiment = experiments.get(columnIndex - 1);
            // This is a linear scan on every cell read. The first item matching both sample name
            // and experiment id wins, and it calls getExperiment on an item only after its sample
            // name has matched.
            for (NormalizedData normalizedData : normalizedDataList) {
                String normalizedDataSampleName = normalizedData.getSampleName();
                if (normalizedDataSampleName != null &&
                        normalizedDataSampleName.equals(sampleName) &&
                        normalizedData.getExperiment().getId() == experiment.getId()) {
                    return normalizedData.getNormalizedDataName();
                }
            }
        }
        return null;
    }

    /**
     * This returns the model's own list, so changes to it change the rows directly.
     */
    public List<String> getSampleNames() {
        return sampleNames;
    }
}
