/*
 * Lets the user pick other SNV codesets from a filterable tree and shows their lanes in a table
 * for the experiment design wizard. The constructor loads and narrows the candidate codesets once,
 * and createWizardContent builds the tree, a hidden analyte-type combo box and the lanes table,
 * then calls pageOpened. A tree selection flows into selectionCodeset, whose listener installs a
 * batch-filtered lanes provider on the table, while reloadTree installs a provider over all
 * candidates. pageClosed writes the table's lanes back to the model, and isPageValid requires at
 * least one lane and, when there are several codesets, a loaded RLF for each.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnalyteTypeExtended;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.component.renderer.RawDataTreeRenderer;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.RawDataTreeRootNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

class ChooseCodesetPage extends ExperimentDesignPage {

    private static final Logger LOGGER = Logger.getLogger(ChooseCodesetPage.class);
    /**
     * Root of the tree; reloadTree fills it from codesetList, and pageOpened matches its children
     * by name.
     */
    private final RawDataTreeRootNode rawDataTreeRootNode = new RawDataTreeRootNode();
    private JTree rawDataTree;
    private DefaultTreeModel rawDataTreeModel;
    private LanesTablePanel lanesTablePanel;
    private JComboBox<AnalyteTypeExtended> analyteTypeComboBox;
    /**
     * Last tree selection with null entries removed; null when nothing is selected.
     */
    private TreePath[] treePaths;
    private AppListSelectionModel<Codeset> selectionCodeset;
    /**
     * Candidate codesets fixed at construction and wrapped read-only, so reloadTree shows the same
     * set each time.
     */
    private List<Codeset> codesetList;
    /**
     * When non-null, only lanes and lane samples whose lane has this batch ID are shown after a
     * tree selection; null shows all of them.
     */
    private String batchId;

    ChooseCodesetPage(ExperimentDesignModel model, String batchId) {
        super(model, "", "");
        this.batchId = batchId;
        // Selection model that tells its listeners about codeset choices made in the tree; it
        // receives the wizard dialog through a supplier.
        selectionCodeset = new AppListSelectionModel<>(() -> getModel().getWizard().getDialog(), 250);
        RawDataService rawDataService = model.getApplication().getServiceFactory().createRawDataService();
        List<Codeset> codesets = rawDataService.loadCodesetListWithLanes();
        // Relies on the experiment having at least one codeset, since get(0) is used to exclude
        // the current codeset from the candidates.
        List<Codeset> currentCodeset = getModel().getExperiment().getCodesets();
        // keep only other SNV-only codesets that have an RLF loaded
        codesets.removeIf(codeset -> (codeset.equals(currentCodeset.get(0))) || (!AnalyteTypeUtil.containsExactlyOneAnalyteType(AnalyteTypeDetailsUtil.getAnalyteTypes(CodesetUtil.getAnalyteTypeDetailsList(codeset)), AnalyteType.SNV) || !codeset.isRlfLoaded()));
        codesetList = Collections.unmodifiableList(codesets);

    }

    public JComponent createWizardContent() {
        rawDataTreeModel = new DefaultTreeModel(rawDataTreeRootNode);

        // The tree displays the filter's display model, so typed text hides non-matching nodes
        // and, with the next setting, parents left without children.
        final QuickTreeFilterField rawDataFilter = new QuickTreeFilterField(rawDataTreeModel);
        rawDataFilter.setHintText("Type here to filter");
        rawDataFilter.setHideEmptyParentNode(true);

        rawDataTree = new JTree(rawDataFilter.getDisplayTreeModel());
        rawDataFilter.setTree(rawDataTree);

        rawDataTree.setShowsRootHandles(false);
        rawDataTree.setRootVisible(false);
        // Starts in single selection; reloadTree switches to discontiguous selection so several
        // codesets can be chosen.
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        SearchableUtils.installSearchable(rawDataTree);
        rawDataTree.setCellRenderer(new RawDataTreeRenderer());
        // Collects the codesets of all selected nodes; each selected node is cast to an
        // EntityTreeNode whose entity is a Codeset.
        rawDataTree.addTreeSelectionListener(e -> {
            List<Codeset> codesets = new ArrayList<>();
            // Takes the current paths; an empty selection leaves treePaths null, so clearing the
            // tree empties the codeset list.
            treePaths = rawDataTree.getSelectionPaths();
            if (treePaths != null) {
                for (int i = 0; i < treePaths.length; i++) {
                    TreePath treePath = treePaths[i];
                    if (treePath != null) {
                        // Every selected path's codeset is kept, as reloadTree allows several.
                        EntityTreeNode selectedNode = (EntityTreeNode) treePath.getLastPathComponent();
                        Codeset codeset = (Codeset) selectedNode.getEntity();
                        codesets.add(codeset);
                    }
                }
                // Rebuilds the path array without nulls and reapplies it, so treePaths holds only
                // real paths.
                List<TreePath> treePathList = new ArrayList<>();
                for (TreePath treePath : treePaths) {
                    if (treePath != null) {
                        treePathList.add(treePath);
                    }
                }
                treePaths = new TreePath[treePathList.size()];
                treePaths = treePathList.toArray(treePaths);
                rawDataTree.setSelectionPaths(treePaths);
            }
            // Passes the full list, and its size as the total count, on to the selection listener
            // below.
            selectionCodeset.setSelected(codesets, codesets.size());
        });


        selectionCodeset.addSelectionListener((newSelection, totalCount) -> {
            // A selection equal to the model's current codesets leaves the table's provider as it
            // is.
            if (!ObjectUtil.isSame(getModel().getCodesets(), newSelection)) {
                lanesTablePanel.setLanesProvider(new LanesProvider() {

                    @Override
                    public List<Lane> getLanes() {
                        List result = new ArrayList<>();
                        for (Codeset codeset : newSelection) {
                            List lanes = CodesetUtil.getLanes(codeset);
                            // Example: with batchId set, a lane with no batch ID or with another
                            // batch ID is dropped; the lanes of the selected codesets are joined
                            // in selection order.
                            if (batchId != null) {
                                List filteredLanes = new LinkedList<>();
                                for (Object lane : lanes) {
                                    if (((Lane) lane).getBatchId() != null && ((Lane) lane).getBatchId().equals(batchId)) {
                                        filteredLanes.add(lane);
                                    }
                                }
                                result.addAll(filteredLanes);
                            } else {
                                result.addAll(lanes);
                            }
                        }
                        return result;
                    }

                    @Override
                    public List<LaneSample> getLaneSamples() {
                        List result = new ArrayList<>();
                        for (Codeset codeset : newSelection) {
                            List laneSamples = codeset.getLaneSamples();
                            if (batchId != null) {
                                List filteredLaneSamples = new LinkedList<>();
                                for (Object laneSample : laneSamples) {
                                    // Comparing from batchId means a lane sample whose lane has a
                                    // null batch ID is skipped.
                                    if (batchId.equals(((LaneSample) laneSample).getLane().getBatchId())) {
                                        filteredLaneSamples.add(laneSample);
                                    }
                                }
                                result.addAll(filteredLaneSamples);
                            } else {
                                result.addAll(laneSamples);
                            }
                        }
                        return result;
                    }

                    @Override
                    public boolean isPlex32() {
                        // Plex-32 state follows the experiment, not the selected codesets, unlike
                        // CompoundLanesProvider.
                        return getModel().getExperiment().isMultiplexed32();
                    }
                });
            }
        });

        analyteTypeComboBox = new JComboBox<>(AnalyteTypeExtended.values());
        // Hidden from view, but its selection still drives reloadTree through the item listener.
        analyteTypeComboBox.setVisible(false);
        analyteTypeComboBox.setMaximumRowCount(AnalyteTypeExtended.values().length);
        analyteTypeComboBox.addItemListener(e -> {
            // While all values are present, the first one is dropped, which happens once, on the
            // first item event; Swing sends events for both deselection and selection, so
            // reloadTree can run twice per change.
            if (analyteTypeComboBox.getItemCount() == AnalyteTypeExtended.values().length) {
                analyteTypeComboBox.removeItemAt(0);
            }
            reloadTree();
        });
        JPanel treePanel = new JPanel();
        treePanel.setLayout(new JideBoxLayout(treePanel, JideBoxLayout.Y_AXIS));
        treePanel.add(rawDataFilter, JideBoxLayout.FIX);
        treePanel.add(new JScrollPane(rawDataTree), JideBoxLayout.FLEXIBLE);
        lanesTablePanel = new LanesTablePanel(getModel().getApplication(), LanesViewArea.DESIGN);
        lanesTablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        final JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        splitPane.setProportionalLayout(true);
        splitPane.add(treePanel, JideBoxLayout.FLEXIBLE);
        splitPane.add(lanesTablePanel, JideBoxLayout.VARY);
        // Example: a tree panel preferring 200 pixels in a split pane whose minimum is 400 gives
        // 0.5, which is capped to 0.35, so the lanes table gets at least 65 percent.
        double widthProportion = treePanel.getPreferredSize().getWidth() / splitPane.getMinimumSize().getWidth();
        if (widthProportion > 0.35) {
            widthProportion = 0.35;
        }
        splitPane.setProportions(new double[]{widthProportion});
        // Runs pageOpened now so the tree and table are filled before the page is first shown.
        pageOpened(getModel());
        return splitPane;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {

        List<Codeset> codesets = model.getCodesets();

        if (codesets != null && codesets.size() > 0) {

            // Sets the same list back on the model before getSingleCodeset reads it.
            model.setCodesets(codesets);
            Codeset singleCodeset = model.getSingleCodeset();

            List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(singleCodeset);

            // Picks the first non-multiplexed combo value whose analyte type the codeset has; a
            // changed selection fires the item listener and so reloadTree.
            for (int i = 0; i < analyteTypeComboBox.getItemCount(); i++) {
                AnalyteTypeExtended analyteTypeExtended = analyteTypeComboBox.getItemAt(i);
                if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{analyteTypeExtended.getAnalyteType()}) && !analyteTypeExtended.isMultiplexed()) {
                    analyteTypeComboBox.setSelectedItem(analyteTypeExtended);
                    break;
                }
            }

            // Multiplexed codesets override that pick; when both CNV and mRNA are present, the
            // mRNA check runs last and wins.
            if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{AnalyteType.CNV}) && singleCodeset.isMultiplexedFlag()) {
                analyteTypeComboBox.setSelectedItem(AnalyteTypeExtended.CNV_NPLEX);
            }
            if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{AnalyteType.mRNA}) && singleCodeset.isMultiplexedFlag()) {
                analyteTypeComboBox.setSelectedItem(AnalyteTypeExtended.mRNA_NPLEX);
            }

            // Maps each model codeset to the root child with the same name; if several match, the
            // last one wins, and a codeset with no match keeps row 0.
            int selectedRows[] = new int[codesets.size()];
            for (int i = 0; i < codesets.size(); i++) {
                Codeset codeset = codesets.get(i);
                for (int j = 0; j < rawDataTreeRootNode.getChildCount(); j++) {
                    if (rawDataTreeRootNode.getChildAt(j).toString().equals(codeset.getCodesetName())) {
                        selectedRows[i] = j;
                    }
                }
            }
            rawDataTree.setSelectionRows(selectedRows);
        } else {
            // With no codesets in the model, the tree is loaded directly instead of through the
            // combo box.
            reloadTree();
        }

    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        long start = System.currentTimeMillis();
        List<Lane> experimentLanes = new ArrayList<>(model.getLanes());
        Collections.sort(experimentLanes, new EntityComparator());
        List<Lane> selectedLanes = new ArrayList<>(lanesTablePanel.getLanes());
        Collections.sort(selectedLanes, new EntityComparator());
        // The model takes the lanes now in the table, and lot-to-lot availability is recomputed
        // from them.
        model.setLanes(lanesTablePanel.getLanes());
        model.setLotToLotCalibrationAvailable(LaneUtil.isLotToLotCalibrationAvailable(model.getLanes()));
        LOGGER.info(TimeMeasuringUtil.measureAndGet("pageClosed(ExperimentDesignModel model)", start));
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // Zero lanes blocks the page with a warning before the codeset check runs.
        if (lanesTablePanel.getLanesCount() == 0) {
            model.getWizard().showWarning("No Lanes Assigned", "Please follow the instructions at the top to proceed.");
            return false;
        }
        List<Codeset> codesets = model.getCodesets();
        // A single codeset skips the RLF check. Example: codesets A, B and C, with B and C lacking
        // an RLF, give a warning listing B and C, one per line.
        if (codesets.size() > 1) {
            List<String> codesetNames = new ArrayList<>();
            boolean isLotToLotDnaReadyForNextStep = true;
            for (Codeset codeset : codesets) {
                if (!codeset.isRlfLoaded()) {
                    isLotToLotDnaReadyForNextStep = false;
                    codesetNames.add(codeset.getCodesetName());
                }
            }
            if (!isLotToLotDnaReadyForNextStep) {
                String message = "Cross RLF analysis requires RLF to be loaded.\nThere are codesets with no RLF loaded:\n";
                for (String codesetName : codesetNames) {
                    message += codesetName + "\n";
                }
                model.getWizard().showWarning("No RLF loaded", message);
                return false;
            }
        }
        return true;
    }

    private void reloadTree() {
        ExperimentDesignModel model = getModel();
        // Loads SNV, non-multiplexed and without references, whatever the combo box shows.
        AnalyteType analyteType = AnalyteType.SNV;
        boolean multiplexed = false;
        boolean showRef = false;
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        rawDataTreeRootNode.loadRawData(codesetList, analyteType, multiplexed, showRef);
        rawDataTreeModel.reload();
        // Only the first candidate's analyte types decide between installing the provider and
        // clearing the selection.
        List<Codeset> codesets = codesetList;
        if (codesets != null && codesets.size() > 0) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codesets.get(0));
            if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{analyteType})) {

                lanesTablePanel.setLanesProvider(new CompoundLanesProvider(codesets));
                List<Lane> lanes = model.getLanes();
                // An empty lane list from the model is filled in place with every lane of every
                // candidate; a non-empty one is used as it is.
                if (lanes.size() == 0) {
                    for (Codeset codeset : codesets) {
                        lanes.addAll(CodesetUtil.getLanes(codeset));
                    }
                }
                // Hands that list to the table model's keepLanes, whether it was filled here or
                // taken from the model.
                lanesTablePanel.getTableModel().keepLanes(lanes);

            } else {
                clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    private void clearSelection() {
        rawDataTree.clearSelection();
        // A null provider leaves the lanes table with no lane source.
        lanesTablePanel.setLanesProvider(null);
    }

    public List<LaneSample> getLaneSamples() {
        // Lane samples come from the lanes selected in the table, not from all lanes shown.
        return LaneSampleUtil.getLaneSamples(lanesTablePanel.getSelectedLanes());
    }

    /**
     * Lanes provider over its own copy of the codesets list, so later changes to the caller's list
     * don't reach it.
     */
    private class CompoundLanesProvider implements LanesProvider {

        private final List<Codeset> codesets = new ArrayList<>();

        private CompoundLanesProvider(List<Codeset> codesets) {
            this.codesets.addAll(codesets);
        }

        @Override
        public List<Lane> getLanes() {
            List<Lane> result = new ArrayList<>();
            for (Codeset codeset : codesets) {
                result.addAll(CodesetUtil.getLanes(codeset));
            }
            return result;
        }

        @Override
        public boolean isPlex32() {
            // True when any codeset is plex-32; an empty list gives false.
            boolean result = false;
            for (Codeset codeset : codesets) {
                if (codeset.isPlex32()) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public List<LaneSample> getLaneSamples() {
            List<LaneSample> result = new ArrayList<>();
            for (LanesProvider lanesProvider : (List<LanesProvider>) (List) codesets) {
                result.addAll(lanesProvider.getLaneSamples());
            }
            return result;
        }
    }

}
