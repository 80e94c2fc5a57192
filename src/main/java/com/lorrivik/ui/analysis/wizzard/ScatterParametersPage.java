/*
 * Wizard page listing the samples of the trimmed data cube in a table built for the model's data
 * kind (raw, normalized, combined or ratio), so the user can choose which samples go into a
 * scatter plot. createTable loads the entities for the cube's id column and records their ids in
 * table-model row order in sortedSelectedIDs, which pageClosed and isPageValid use to turn
 * selected rows back into ids. pageOpened rebuilds the table on each visit, and pageClosed narrows
 * the trimmed cube to the chosen samples and records the lowest selected row's sample as the X
 * axis.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.CombinedDataUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.NormalizedDataUtil;
import com.lorrivik.services.util.RatioDataUtil;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.CombinedDataTableModel;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.NormalizedDataTableModel;
import com.lorrivik.ui.component.tableModel.RatioDataTableModel;

import java.awt.BorderLayout;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.joda.primitives.list.impl.ArrayLongList;

public class ScatterParametersPage extends AnalysisWizardPage {

    private WithRowNumberTable withRowNumberTable = null;
    private SortableTable table;
    private JComponent tablePanel;
    /**
     * Entity ids indexed by table-model row, rebuilt by each createTable call; selections must be
     * mapped to model rows before indexing it.
     */
    private ArrayLongList sortedSelectedIDs = new ArrayLongList();
    /**
     * Filled only for ratio data and read by isPageValid for the p-value check.
     */
    List<RatioData> ratioData;

    public ScatterParametersPage(final AnalysisWizardModel model) {
        super(model, "Select samples", "");
        setDescription(getText(model) + "You can select the sample to define the X-axis on the next page.");
    }

    private String getText(final AnalysisWizardModel model) {
        // Ratio data with a p-value sheet asks for only one sample, matching isPageValid's
        // acceptance of a single ratio that has a p-value.
        if (model.getDataKind() == ExperimentDataKind.RATIO && model.getTrimmedDataCube().getSheetNames().contains(MatrixName.P_VALUES_SHEET.getName())) {
            return "Select at least one sample to include in the scatter plot. ";
        } else {
            return "Select at least two samples to include in the scatter plot. ";
        }
    }

    public JComponent createWizardContent() {
        JPanel result = new JPanel(new BorderLayout(20, 20));
        result.setBorder(new EmptyBorder(40, 20, 40, 20));
        tablePanel = createTablePanel();
        result.add(tablePanel, BorderLayout.CENTER);
        return result;
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // View rows are converted to model rows so sorting the table does not change which ids are
        // picked.
        int[] selectedRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), table.getSelectedRows(), false);
        Set<Long> setIdHolder = new LinkedHashSet<>();
        int min = Integer.MAX_VALUE;
        for (int i : selectedRows) {
            setIdHolder.add(sortedSelectedIDs.get(i));
            // Tracks the smallest model row; e.g. selected model rows 4 and 1 give min 1, so the
            // sample at row 1 becomes the X axis.
            min = Math.min(min, i);
        }
        // With no selection min stays at Integer.MAX_VALUE, so this guard skips filtering and
        // leaves the cube and X-axis sample unchanged.
        if (sortedSelectedIDs.size() > 0 && selectedRows.length > 0) {
            Long sampleIdXAxes = sortedSelectedIDs.get(min);
            setIdHolder.add(sampleIdXAxes);
            // The cube is replaced by one keeping only the selected sample ids, in the order the
            // rows were read.
            DataCube dataCube = DataCubeService.getDataCubeFilteredBySamples(getModel().getTrimmedDataCube(), new ArrayLongList(setIdHolder));
            getModel().setTrimmedDataCube(dataCube);
            getModel().getAnalysis().setIdSampleXAxis(sampleIdXAxes);
        }
        super.pageClosed(model);
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        super.pageOpened(model);
        // The trimmed cube may have been narrowed by pageClosed since the last visit, so the table
        // and id list are rebuilt rather than reused.
        tablePanel.removeAll();
        withRowNumberTable = createTable();
        table = withRowNumberTable.getTable();
        table.setColumnSelectionAllowed(false);
        // A single row is selected automatically, saving a click when only one sample exists.
        if (table.getModel().getRowCount() == 1) {
            table.getSelectionModel().addSelectionInterval(0, 0);
        }
        tablePanel.add(withRowNumberTable, BorderLayout.CENTER);
    }

    private JComponent createTablePanel() {
        JPanel result = new JPanel(new BorderLayout());
        // Builds the first table when the content is created; pageOpened repeats the same steps on
        // every visit.
        withRowNumberTable = createTable();
        table = withRowNumberTable.getTable();
        table.setColumnSelectionAllowed(false);
        if (table.getModel().getRowCount() == 1) {
            table.getSelectionModel().addSelectionInterval(0, 0);
        }
        result.add(withRowNumberTable, BorderLayout.CENTER);
        return result;
    }

    private WithRowNumberTable createTable() {
        WithRowNumberTable withRowNumberTable = null;
        // Cleared first because each case appends ids in row order, and stale ids would shift the
        // row-to-id mapping.
        sortedSelectedIDs.clear();
        // The cast assumes the cube's id column is an ArrayLongList.
        ArrayLongList selectedIDs = (ArrayLongList) getModel().getTrimmedDataCube().getColumnsInfo().getIdColumn();
        // Data kinds not covered by a case leave the result null.
        switch (getModel().getDataKind()) {
            case RAW:
                LaneSamplesTableModel laneSamplesTableModel = new LaneSamplesTableModel(getModel().getApplication(), LanesViewArea.RAW);
                List<LaneSample> laneSamples = LaneSampleUtil.findLaneSampleByIDs(selectedIDs);
                laneSamplesTableModel.setLaneSamples(laneSamples);
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), laneSamplesTableModel);
                laneSamplesTableModel.showAll();
                for (int i = 0; i < laneSamplesTableModel.getDataRowCount(); i++) {
                    sortedSelectedIDs.add(laneSamplesTableModel.getLaneSample(i).getId());
                }
                break;
            case NORMALIZED:
                NormalizedDataTableModel normalizedDataTableModel = new NormalizedDataTableModel(getModel().getApplication());
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), normalizedDataTableModel);
                List<NormalizedData> normalizedDataList = NormalizedDataUtil.findNormalizedDataByIDs(selectedIDs);
                preloadCodeset(normalizedDataList);
                normalizedDataTableModel.setData(normalizedDataList);
                // An index array 0..n-1 asks the model for every row in its own order, so ids line
                // up with model rows.
                int[] indexes = new int[normalizedDataTableModel.getDataRowCount()];
                for (int i = 0; i < normalizedDataTableModel.getDataRowCount(); ++i)
                    indexes[i] = i;
                for (NormalizedData nd : normalizedDataTableModel.getData(indexes))
                    sortedSelectedIDs.add(nd.getId());
                break;
            case COMBINED:
                CombinedDataTableModel combinedDataTableModel = new CombinedDataTableModel();
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), combinedDataTableModel);
                List<CombinedData> combinedDataList = CombinedDataUtil.findCombinedDataByIDs(selectedIDs);
                combinedDataTableModel.setData(combinedDataList);
                indexes = new int[combinedDataTableModel.getDataRowCount()];
                for (int i = 0; i < combinedDataTableModel.getDataRowCount(); ++i)
                    indexes[i] = i;
                for (CombinedData cd : combinedDataTableModel.getData(indexes))
                    sortedSelectedIDs.add(cd.getId());
                break;
            case RATIO:
                RatioDataTableModel ratioDataTableModel = new RatioDataTableModel(false);
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), ratioDataTableModel);
                List<RatioData> ratioDataList = RatioDataUtil.findRatioDataByIDs(selectedIDs);
                ratioDataTableModel.setData(ratioDataList);
                ratioData = ratioDataList;
                indexes = new int[ratioDataTableModel.getDataRowCount()];
                for (int i = 0; i < ratioDataTableModel.getDataRowCount(); ++i)
                    indexes[i] = i;
                for (RatioData rd : ratioDataTableModel.getData(indexes))
                    sortedSelectedIDs.add(rd.getId());
                break;
        }
        return withRowNumberTable;
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        // Checks stop at the first failure: fewer than 25 rows for any kind, so 24 is the most
        // accepted; for ratios at least one row, and a single ratio must have a p-value; for other
        // kinds at least two rows.
        int[] selectedRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), table.getSelectedRows(), false);
        if (selectedRows.length >= 25) {
            getModel().getWizard().showWarning("Too many samples were selected", "Please, select less than 25 samples.");
            return false;
        } else if (getModel().getDataKind() == ExperimentDataKind.RATIO) {
            if (selectedRows.length == 0) {
                getModel().getWizard().showWarning("No ratios selected", "Please select one or more ratio.");
                return false;
            }
            RatioData data = null;
            for (RatioData rData : ratioData) {
                // Looks up the ratio behind the first selected row by id; only that one matters,
                // since the p-value check applies only to single selections.
                if (rData.getId() == sortedSelectedIDs.get(selectedRows[0]).longValue()) {
                    data = rData;
                }
            }
            // E.g. one ratio without a p-value is rejected, one with a p-value passes, and two
            // ratios pass either way.
            if (selectedRows.length == 1 && data != null && !data.isHasPValue()) {
                getModel().getWizard().showWarning("Selected ratio not enough to build plot",
                        "Scatter plot requires more data. You should select more ratios. Or you could select one ratio with p-value available.");
                return false;
            }
        } else if (selectedRows.length < 2) {
            getModel().getWizard().showWarning("Selected less than two samples", "Please, select two or more samples.");
            return false;
        }
        if (model.getDataKind() != ExperimentDataKind.RATIO && table.getSelectedRowCount() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    public void setupWizardButtons() {
        // This page always allows Finish and disables Next, as the final annotations page does.
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
    }

    // Touches each codeset so it is loaded before the table model reads it
    private void preloadCodeset(List<NormalizedData> result) {
        for (NormalizedData normalizedData : result) {
            // Every normalized data entry must have an experiment, or the loop fails.
            for (Codeset codeset : normalizedData.getExperiment().getCodesets()) {
                codeset.getId();
            }
        }
    }

}
