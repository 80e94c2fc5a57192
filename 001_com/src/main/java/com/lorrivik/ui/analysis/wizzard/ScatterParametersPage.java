/*
 * Lets the user pick which samples of the trimmed data cube go into a scatter plot, and which of
 * them is the X axis. createTable loads the entities behind the cube's column IDs for the current
 * data kind and shows them in a row-numbered table. It also records their IDs in sortedSelectedIDs
 * in model row order, so model row i maps to sortedSelectedIDs[i]. pageOpened rebuilds that table
 * each time the page is shown, and isPageValid checks the selection size and, for ratios, p-value
 * availability. pageClosed narrows the trimmed cube to the chosen samples and stores the X-axis
 * sample on the analysis.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.datacube.DataCube;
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
     * Sample IDs in table model row order, where index i belongs to model row i. Every createTable
     * call clears and refills it, so it matches the table built last.
     */
    private ArrayLongList sortedSelectedIDs = new ArrayLongList();
    /**
     * Ratio entities loaded for the table. Set only in the RATIO branch of createTable, and
     * searched by isPageValid to read the p-value flag of the first selected row.
     */
    List<RatioData> ratioData;

    public ScatterParametersPage(final AnalysisWizardModel model) {
        super(model, "Select samples", "");
        setDescription(getText(model) + "You can select the sample to define the X-axis on the next page.");
    }

    /**
     * Picks the instruction text: one sample is enough only for ratio data whose trimmed cube has
     * a p-value sheet, otherwise two are asked for. The text is set once, in the constructor.
     */
    private String getText(AnalysisWizardModel model) {
        if (model.getDataKind() == ExperimentDataKind.RATIO && model.getTrimmedDataCube().getSheetNames().contains(MatrixName.P_VALUES_SHEET.getName())) {
            return "Select at least one sample to include in the scatter plot. ";
        } else {
            return "Select at least two samples to include in the scatter plot. ";
        }
    }

    @Override
    public JComponent createWizardContent() {
        JPanel result = new JPanel(new BorderLayout(20, 20));
        result.setBorder(new EmptyBorder(40, 20, 40, 20));
        // The table panel is kept in a field so pageOpened can swap a freshly built table into it.
        tablePanel = createTablePanel();
        result.add(tablePanel, BorderLayout.CENTER);
        return result;
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Selected view rows are mapped through any sort wrapper to model rows, because
        // sortedSelectedIDs is indexed by model row.
        int[] selectedRowIndexes = TableModelWrapperUtils.getActualRowsAt(table.getModel(), table.getSelectedRows(), false);
        Set<Long> setIdHolder = new LinkedHashSet<>();
        // min ends as the smallest selected model row, and that sample becomes the X axis whatever
        // order the view is sorted in. Example: a selection mapping to model rows 4, 1 and 7 gives
        // min 1, so sortedSelectedIDs[1] is the X axis.
        int min = Integer.MAX_VALUE;
        for (int i : selectedRowIndexes) {
            setIdHolder.add(sortedSelectedIDs.get(i));
            min = Math.min(min, i);
        }
        // With nothing selected, the cube and the X-axis setting are left untouched; min would
        // still be Integer.MAX_VALUE here.
        if (sortedSelectedIDs.size() > 0 && selectedRowIndexes.length > 0) {
            Long sampleIdXAxes = sortedSelectedIDs.get(min);
            // The X-axis ID is already in the set from the loop. The LinkedHashSet ignores the
            // duplicate and keeps the order in which rows were collected.
            setIdHolder.add(sampleIdXAxes);
            // The trimmed cube is replaced by one that keeps only the chosen sample columns, so
            // later pages see just these samples.
            DataCube dataCube = DataCubeService.getDataCubeFilteredBySamples(getModel().getTrimmedDataCube(), new ArrayLongList(setIdHolder));
            getModel().setTrimmedDataCube(dataCube);
            getModel().getAnalysis().setIdSampleXAxis(sampleIdXAxes);
        }
        super.pageClosed(model);
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        super.pageOpened(model);
        // The table is rebuilt on each opening because earlier pages may have replaced the trimmed
        // cube and so its sample IDs. The old table is removed first so the panel holds only one.
        tablePanel.removeAll();
        withRowNumberTable = createTable();
        table = withRowNumberTable.getTable();
        table.setColumnSelectionAllowed(false);
        // A lone row is preselected so the user does not have to click it.
        if (table.getModel().getRowCount() == 1) {
            table.getSelectionModel().addSelectionInterval(0, 0);
        }
        tablePanel.add(withRowNumberTable, BorderLayout.CENTER);
    }

    /**
     * Builds the first table when the wizard content is created, with the same column-selection
     * and single-row settings that pageOpened applies later.
     */
    private JComponent createTablePanel() {
        JPanel result = new JPanel(new BorderLayout());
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
        // Cleared first so IDs from a previous build do not linger ahead of the new rows.
        sortedSelectedIDs.clear();
        // The cube's column IDs are the sample IDs offered for selection; the cast requires the
        // cube to hold them as an ArrayLongList.
        ArrayLongList selectedIDs = (ArrayLongList) getModel().getTrimmedDataCube().getColumnsInfo().getIdColumn();
        // Each kind loads its own entity type and table model. For a kind not listed here, no
        // table is built and null is returned.
        switch(getModel().getDataKind()) {
            case RAW:
                LaneSamplesTableModel model = new LaneSamplesTableModel(getModel().getApplication(), LanesViewArea.RAW);
                List<LaneSample> laneSamples = LaneSampleUtil.findLaneSampleByIDs(selectedIDs);
                model.setLaneSamples(laneSamples);
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), model);
                // After showAll, IDs are read through getLaneSample for rows 0 to
                // getDataRowCount() - 1, so they follow the model's row order rather than the
                // lookup result.
                model.showAll();
                for (int i = 0; i < model.getDataRowCount(); i++) {
                   sortedSelectedIDs.add(model.getLaneSample(i).getId());
                }
                break;
            case NORMALIZED:
                NormalizedDataTableModel normalizedDataTableModel = new NormalizedDataTableModel(getModel().getApplication());
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), normalizedDataTableModel);
                List<NormalizedData> load = NormalizedDataUtil.findNormalizedDataByIDs(selectedIDs);
                // Every codeset of each item's experiment is read before the data reaches the
                // table model.
                preloadCodeset(load);
                normalizedDataTableModel.setData(load);
                // An index array 0..n-1 asks getData for every row, so IDs are added in model row
                // order. The combined and ratio branches use the same pattern.
                int[] indexes = new int[normalizedDataTableModel.getDataRowCount()];
                for (int i = 0; i < normalizedDataTableModel.getDataRowCount(); i++) {
                    indexes[i] = i;
                }
                for (NormalizedData data : normalizedDataTableModel.getData(indexes)) {
                   sortedSelectedIDs.add(data.getId());
                }
                break;
            case COMBINED:
                CombinedDataTableModel combinedDataTableModel = new CombinedDataTableModel();
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), combinedDataTableModel);
                List<CombinedData> load1 = CombinedDataUtil.findCombinedDataByIDs(selectedIDs);
                combinedDataTableModel.setData(load1);
                int[] indexes1 = new int[combinedDataTableModel.getDataRowCount()];
                for (int i = 0; i < combinedDataTableModel.getDataRowCount(); i++) {
                    indexes1[i] = i;
                }
                for (CombinedData data : combinedDataTableModel.getData(indexes1)) {
                   sortedSelectedIDs.add(data.getId());
                }
                break;
            case RATIO:
                RatioDataTableModel ratioDataTableModel = new RatioDataTableModel(false);
                withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), ratioDataTableModel);
                List<RatioData> load2 = RatioDataUtil.findRatioDataByIDs(selectedIDs);
                ratioDataTableModel.setData(load2);
                // Kept for isPageValid, which looks up the p-value flag by ID.
                ratioData = load2;
                int[] indexes2 = new int[ratioDataTableModel.getDataRowCount()];
                for (int i = 0; i < ratioDataTableModel.getDataRowCount(); i++) {
                    indexes2[i] = i;
                }
                for (RatioData data : ratioDataTableModel.getData(indexes2)) {
                   sortedSelectedIDs.add(data.getId());
                }
                break;
        }
        return withRowNumberTable;
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        // Model row indexes, as in pageClosed, so they can index sortedSelectedIDs.
        int[] selectedRowIndexes = TableModelWrapperUtils.getActualRowsAt(table.getModel(), table.getSelectedRows(), false);
        // At most 24 samples pass; 25 or more are refused with a warning.
        if (selectedRowIndexes.length >= 25) {
            getModel().getWizard().showWarning("Too many samples were selected", "Please, select less than 25 samples.");
            return false;
        } else if (getModel().getDataKind() == ExperimentDataKind.RATIO) {
            if (selectedRowIndexes.length == 0) {
                getModel().getWizard().showWarning("No ratios selected", "Please select one or more ratio.");
                return false;
            } else {
                // Finds the ratio whose ID matches the first selected row. The whole list is
                // scanned, so if IDs repeat the last match wins.
                RatioData data = null;
                for (RatioData rData : ratioData) {
                    if (rData.getId() == sortedSelectedIDs.get(selectedRowIndexes[0]).longValue()) {
                        data = rData;
                    }
                }
                // A single ratio is refused only when it was found and has no p-value; if no
                // entity matches, a single selection passes.
                if (selectedRowIndexes.length == 1 && data != null && !data.isHasPValue()) {
                    getModel().getWizard().showWarning("Selected ratio not enough to build plot", "Scatter plot requires more data. You should select more ratios. Or you could select one ratio with p-value available.");
                    return false;
                }
            }
        } else if (selectedRowIndexes.length < 2) {
            getModel().getWizard().showWarning("Selected less than two samples", "Please, select two or more samples.");
            return false;
        } 
        // Ratio selections that reach this point are accepted. For other kinds, the result is
        // whether the table has any selected row.
        return ((model.getDataKind() == ExperimentDataKind.RATIO) ? true : table.getSelectedRowCount() > 0);
    }

    @Override
    public void setupWizardButtons() {
        fireButtonEvent(3302, "NEXT");
        fireButtonEvent(3301, "FINISH");
        fireButtonEvent(3301, "BACK");
    }
    
    /**
     * Reads each codeset ID of every item's experiment. The values are discarded; the calls only
     * make sure those objects are accessed here.
     */
    private void preloadCodeset(List<NormalizedData> result) {
        for (NormalizedData normalizedData : result) {
            for (Codeset codeset : normalizedData.getExperiment().getCodeset()) {
                codeset.getId();
            }
        }
    }
}
