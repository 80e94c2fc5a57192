/*
 * Implements the first wizard page of experiment design, where the user picks codesets from a
 * filterable tree and refines their lanes in a table. The constructor loads every codeset once.
 * The analyte type combo box drives reloadTree, which rebuilds the tree for the chosen type and
 * restores any codesets already stored in the model. Tree selections are screened, pushed through
 * selectionCodeset, and its listener writes them to the model and swaps the table's lanes
 * provider. pageClosed copies the table's lanes into the model, and isPageValid checks lane count
 * and RLF availability before the wizard moves on.
 */
package com.lorrivik.ui.experimentDesign.regular;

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
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.component.panel.LanesTablePanel;
import com.lorrivik.ui.component.renderer.RawDataTreeRenderer;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.RawDataTreeRootNode;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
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

/**
 * The Class is the first step of experiment
 *  composition wizard
 *
 */
public class RawDataSelectionPage extends ExperimentDesignPage {

    private static final Logger LOGGER = Logger.getLogger(RawDataSelectionPage.class);

	/**
	 * Tree with rlf rawDataTree
	 */
    private final RawDataTreeRootNode rawDataTreeRootNode;

    /**
     * Shows the filter's display model, not rawDataTreeModel directly, so typed filter text hides
     * nodes without changing the underlying tree.
     */
    private JTree rawDataTree;

    private DefaultTreeModel rawDataTreeModel;
    /**
     * Table with rlf data
     */
    private LanesTablePanel lanesTablePanel;

    /**
     * Combo box with analyte type selection
     */
    private JComboBox<AnalyteTypeExtended> analyteTypeComboBox;

    /**
     * Holds the selection as last screened by the tree listener, with rejected paths removed.
     */
    private TreePath[] treePaths;

    /**
     * Codeset selection model
     */
    private AppListSelectionModel<Codeset> selectionCodeset = new AppListSelectionModel<>(() -> getModel().getWizard()
            .getDialog(), 250);

    /**
     * Full codeset list, loaded once and wrapped read-only; each reloadTree filters the tree from
     * this list rather than reloading from the service.
     */
    private List<Codeset> codesetList;

    public RawDataSelectionPage(ExperimentDesignModel model) {

        super(model, "Add Samples/Lanes", "1. Select appropriate analyte type from the drop down menu above the navigation tree on the left.\n"
                + "2. Select the CodeSet from the navigation tree on the left.\n"
                + "3. Use RCC File Filtering and/or Keep Selected/Exclude Selected buttons to only display the appropriate lanes for your experiment.\n"
                + "4. All samples/lanes visible in the table view below will be assigned to the experiment when the \"Next\" button is pressed.");

        rawDataTreeRootNode = new RawDataTreeRootNode();

        RawDataService rawDataService = model.getApplication().getServiceFactory().createRawDataService();

        // Loading here means the codeset list reflects the data at the time the page is
        // constructed, not when it is opened.
        codesetList = Collections.unmodifiableList(rawDataService.loadCodesetListWithLanes());
    }

    @Override
    public JComponent createWizardContent() {
        // Must run before reloadTree, which calls rawDataTreeModel.reload() and would fail on a
        // null model.
        rawDataTreeModel = new DefaultTreeModel(rawDataTreeRootNode);

        QuickTreeFilterField rawDataFilter = new QuickTreeFilterField(rawDataTreeModel);
        rawDataFilter.setHintText("Type here to filter");
        rawDataFilter.setHideEmptyParentNode(true);

        rawDataTree = new JTree(rawDataFilter.getDisplayTreeModel());
        rawDataFilter.setTree(rawDataTree);
        rawDataTree.setShowsRootHandles(false);
        rawDataTree.setRootVisible(false);
        // Single selection holds only until the first reloadTree, which switches the tree to
        // discontiguous selection so several codesets can be chosen.
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        SearchableUtils.installSearchable(rawDataTree);

        rawDataTree.setCellRenderer(new RawDataTreeRenderer());

        rawDataTree.addTreeSelectionListener(e -> {
            List<Codeset> codesets = new ArrayList<>();
            // Takes the current paths; an empty selection leaves treePaths null, so clearing the
            // tree empties the codeset list. The paths are rebuilt below and written back to the tree.
            treePaths = rawDataTree.getSelectionPaths();
            if (treePaths != null) {
                for (int i = 0; i < treePaths.length; i++) {
                    final TreePath treePath = treePaths[i];
                    final EntityTreeNode selectedNode;
                    if (treePath != null) {
                        selectedNode = (EntityTreeNode) treePath.getLastPathComponent();

                        Codeset codeset = (Codeset) selectedNode.getEntity();

                        // The first selected codeset is always accepted and becomes the reference
                        // for the multiplexed check on the rest.
                        if (codesets.size() == 0) {
                            codesets.add(codeset);
                        } else if (codeset.isMultiplexedFlag() || codesets.get(0).isMultiplexedFlag()) {
                            // A later path is dropped when it or the first codeset is multiplexed,
                            // so a multiplexed codeset can only be selected alone. Example:
                            // selecting A (plain), B (multiplexed), C (plain) keeps A and C, nulls
                            // B's slot and shows one warning.
                            treePaths[i] = null;
                            getModel().getWizard()
                                    .showWarning("Unsuitable Data Type", "<html>\u0421odesets for cross-RLF experiment can not be Sample Plex data.</html>");
                        } else {
                            codesets.add(codeset);
                        }
                    }
                }

                // Compacts the array by removing the nulled slots so only accepted paths are
                // written back to the tree.
                List<TreePath> treePathList = new ArrayList<>();
                for (TreePath treePath : treePaths) {
                    if (treePath != null) {
                        treePathList.add(treePath);
                    }
                }

                treePaths = new TreePath[treePathList.size()];

                treePaths = treePathList.toArray(treePaths);


                // Writing back the reduced paths changes the tree selection when a path was
                // dropped, so the rejected codeset no longer appears selected.
                rawDataTree.setSelectionPaths(treePaths);
            }

            // Passes the accepted codesets and their count to the selection model, whose listener
            // below updates the experiment model.
            selectionCodeset.setSelected(codesets, codesets.size());

        });

        selectionCodeset.addSelectionListener((newSelection, totalCount) -> {


            // Skips the update when the model already holds this selection, so the table's
            // provider is not replaced for an unchanged choice.
            if (!ObjectUtil.isSame(getModel().getCodesets(), newSelection)) {

                getModel().setCodesets(newSelection);

                // The provider builds its lane and sample lists from newSelection on every call,
                // concatenated in selection order.
                lanesTablePanel.setLanesProvider(new LanesProvider() {
                    @Override
                    public List<Lane> getLanes() {
                        List result = new ArrayList();
                        for (Codeset codeset : newSelection) {
                            result.addAll(CodesetUtil.getLanes(codeset));
                        }

                        return result;
                    }

                    @Override
                    public List<LaneSample> getLaneSamples() {
                        List result = new ArrayList();
                        for (Codeset codeset : newSelection) {
                            result.addAll(codeset.getLaneSamples());
                        }

                        return result;
                    }

                    @Override
                    public boolean isPlex32() {
                        // Plex-32 status here comes from the experiment, unlike
                        // CompoundLanesProvider, which derives it from its codesets.
                        return RawDataSelectionPage.this.getModel().getExperiment().isMultiplexed32();
                    }
                });

            }
        });

        analyteTypeComboBox = new JComboBox<>(AnalyteTypeExtended.values());
        analyteTypeComboBox.setMaximumRowCount(AnalyteTypeExtended.values().length);
        analyteTypeComboBox.addItemListener(e -> {
            // The first change removes the combo's first entry; afterwards the item count is one
            // below the number of values, so later changes skip the removal.
            if (analyteTypeComboBox.getItemCount() == AnalyteTypeExtended.values().length) {
                analyteTypeComboBox.removeItemAt(0);
            }
            // Item listeners fire for both the deselected and the selected item, so one user
            // change can run reloadTree twice.
            reloadTree();
        });

        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.add(analyteTypeComboBox, BorderLayout.CENTER);

        typePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        JPanel treePanel = new JPanel();
        treePanel.setLayout(new JideBoxLayout(treePanel, JideBoxLayout.Y_AXIS));

        treePanel.add(typePanel, JideBoxLayout.FIX);
        treePanel.add(rawDataFilter, JideBoxLayout.FIX);
        treePanel.add(new JScrollPane(rawDataTree), JideBoxLayout.FLEXIBLE);

        lanesTablePanel = new ExperimentLanesSelectionPanel(getModel().getApplication());
        lanesTablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        splitPane.setProportionalLayout(true);
        splitPane.add(treePanel, JideBoxLayout.FLEXIBLE);
        splitPane.add(lanesTablePanel, JideBoxLayout.VARY);

        // Gives the tree panel its preferred share of the split, capped at 0.35. Example: a 300 px
        // preferred width over a 600 px minimum gives 0.5, reduced to 0.35; 150 over 600 keeps
        // 0.25.
        double widthProportion = treePanel.getPreferredSize().getWidth() / splitPane.getMinimumSize().getWidth();
        if (widthProportion > 0.35) {
            widthProportion = 0.35;
        }

        splitPane.setProportions(new double[]{widthProportion});

        return splitPane;
    }

    @Override
    protected void pageOpened(final ExperimentDesignModel model) {

        // A non-empty list means codesets were chosen earlier, for example when the user returns
        // to this page, and the selection is restored instead of starting empty.
        List<Codeset> codesets = model.getCodesets();

        if (codesets != null && codesets.size() > 0) {


            model.setCodesets(codesets);

            final Codeset singleCodeset = model.getSingleCodeset();
            // Analyte types are read only from the model's single codeset, which decides the combo
            // choice for the whole selection.
            final List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(singleCodeset);

            //select preferred analyte type
            for (int i = 0; i < analyteTypeComboBox.getItemCount(); i++) {
                final AnalyteTypeExtended analyteTypeExtended = analyteTypeComboBox.getItemAt(i);

                // Picks the first non-multiplexed combo entry whose analyte type the codeset has;
                // a changed selection fires the item listener and so reloads the tree.
                if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{analyteTypeExtended.getAnalyteType()})
                        && !analyteTypeExtended.isMultiplexed()) {
                    analyteTypeComboBox.setSelectedItem(analyteTypeExtended);
                    break;
                }
            }

            //cnv is preferred for multiplexed codeset
            if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{AnalyteType.CNV})
                    && singleCodeset.isMultiplexedFlag()) {
                analyteTypeComboBox.setSelectedItem(AnalyteTypeExtended.CNV_NPLEX);
            }

            //gene expression is preferred for  multiplexed codeset
            if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{AnalyteType.mRNA})
                    && singleCodeset.isMultiplexedFlag()) {
                analyteTypeComboBox.setSelectedItem(AnalyteTypeExtended.mRNA_NPLEX);
            }

            // Maps each codeset to the index of the root child whose text equals its name; with no
            // match the entry keeps its default 0, and with several matches the last index is
            // used.
            int rowsArray[] = new int[codesets.size()];
            for (int i = 0; i < codesets.size(); i++) {
                Codeset codeset = codesets.get(i);

                for (int j = 0; j < rawDataTreeRootNode.getChildCount(); j++) {
                    if (rawDataTreeRootNode.getChildAt(j).toString().equals(codeset.getCodesetName())) {
                        rowsArray[i] = j;
                    }
                }
            }

            // Reselecting the rows runs the tree listener, which screens the codesets again and
            // updates the model and table.
            this.rawDataTree.setSelectionRows(rowsArray);
        } else {
            reloadTree();
        }

    }

    @Override
    protected void pageClosed(final ExperimentDesignModel model) {

        long start = System.currentTimeMillis();

        // Both lists are copied before sorting, so the model's and the table's own lists keep
        // their order.
        final List<Lane> experimentLanes = new ArrayList<>(model.getLanes());
        Collections.sort(experimentLanes, new EntityComparator());

        final List<Lane> selectedLanes = new ArrayList<>(lanesTablePanel.getLanes());
        Collections.sort(selectedLanes, new EntityComparator());

        // The table's current lanes become the experiment lanes, so lanes hidden by filtering or
        // exclusion are left out.
        model.setLanes(lanesTablePanel.getLanes());

        // Recomputed from the lanes just stored, so it always matches the final lane set.
        model.setLotToLotCalibrationAvailable(LaneUtil.isLotToLotCalibrationAvailable(model.getLanes()));
        LOGGER.info(TimeMeasuringUtil.measureAndGet("pageClosed(ExperimentDesignModel model)", start));
    }

    @Override
    public boolean isPageValid(final ExperimentDesignModel model) {
        // An empty table blocks the page at once, before the RLF and SNV checks run.
        if (lanesTablePanel.getLanesCount() == 0) {
            model.getWizard().showWarning("No Lanes Assigned", "Please follow the instructions at the top to proceed.");
            return false;
        }

        List<Codeset> codesets = model.getCodesets();

        boolean result = true;

        //cross RLF analysis needs the RLF of every codeset loaded
        if (codesets.size() > 1) {
            List<String> codesetNames = new ArrayList<>();

            for (Codeset codeset : codesets) {
                if (!codeset.isRlfLoaded()) {
                    result = false;
                    codesetNames.add(codeset.getCodesetName());
                }
            }

            if (!result) {
                String message = "Cross RLF analysis requires RLF to be loaded.\n"
                        + "There are codesets with no RLF loaded:\n";

                for (final String codesetName : codesetNames) {
                    message += codesetName + "\n";
                }

                model.getWizard().showWarning("No RLF loaded", message);
            }
        }

        // The SNV reminder is informational only: it never changes the returned result.
        boolean showSNVInfoMessage = false;
        for (Codeset codeset : codesets) {
            final List<AnalyteType> analyteTypes = CodesetUtil.getAnalyteTypes(codeset);

            if (AnalyteTypeUtil.is3DBioData(analyteTypes)) {
                showSNVInfoMessage = true;
            }
        }

        if (showSNVInfoMessage) {

            getModel().getWizard().showInfoWithDoNotShowAgainCheckBox(getModel().getApplication(), "Import RLF for selected sample lanes and SNV reference samples",
                    "Reminder: RLF files must be imported for all SNV samples before creating an experiment.\n"
                            + "If you have not yet imported the RLF for your experiment samples and/or their reference samples\n"
                            + "for calibration, cancel now, import RLFs, and then re-initiate experiment creation.");
        }

        // False only when no lanes are shown or when a multi-codeset selection includes a codeset
        // without a loaded RLF.
        return result;
    }

    /**
     * Rebuilds the tree for the combo's analyte type and multiplexed flag, then restores or clears
     * the table depending on whether the model's codesets still fit that choice.
     */
    private void reloadTree() {
        final ExperimentDesignModel model = getModel();

        final AnalyteTypeExtended analyteTypeExtended = (AnalyteTypeExtended) analyteTypeComboBox.getSelectedItem();
        final AnalyteType analyteType = analyteTypeExtended.getAnalyteType();
        boolean multiplexed = analyteTypeExtended.isMultiplexed();

        // Switching to discontiguous mode on every reload lets the tree listener accept several
        // codesets.
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

        // Refilling the shared root and then reloading the model keeps the filter field's view in
        // step with the new nodes.
        rawDataTreeRootNode.loadRawData(codesetList, analyteType, multiplexed, false);
        rawDataTreeModel.reload();

        final List<Codeset> codesets = model.getCodesets();

        if (codesets != null && codesets.size() > 0) {
            // Only the first codeset is checked; the tree listener only lets several codesets
            // through together when none is multiplexed.
            List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codesets.get(0));

            if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, new AnalyteType[]{analyteType})) {
                // True when the first codeset's multiplexed flag differs from the combo entry's.
                // Example: a multiplexed codeset with a non-multiplexed entry clears the
                // selection.
                if (codesets.get(0).isMultiplexedFlag() && !multiplexed || !codesets.get(0).isMultiplexedFlag() && multiplexed) {
                    clearSelection();
                } else {
                    lanesTablePanel.setLanesProvider(new CompoundLanesProvider(codesets));

                    List<Lane> lanes = model.getLanes();
                    // With no stored lanes, every lane of the codesets is added to the list
                    // getLanes returned, so keepLanes below keeps them all.
                    if (lanes.size() == 0) {
                        for (Codeset codeset : codesets) {
                            lanes.addAll(CodesetUtil.getLanes(codeset));
                        }

                    }
                    // Restricts the table to the stored lanes, restoring earlier filtering when
                    // the page is revisited.
                    lanesTablePanel.getTableModel().keepLanes(lanes);
                }
            } else {
                clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    /**
     * Clearing the tree selection runs the tree listener with no paths, which sends an empty
     * codeset list to selectionCodeset; removing the provider empties the table.
     */
    private void clearSelection() {
        rawDataTree.clearSelection();
        lanesTablePanel.setLanesProvider(null);
    }

    /**
     * Combines several codesets into one lanes source for the table, used when reloadTree restores
     * codesets from the model.
     */
    private class CompoundLanesProvider implements LanesProvider {

        /**
         * A private copy, so later changes to the caller's list do not change which codesets this
         * provider reads.
         */
        private final List<Codeset> codesets = new ArrayList<>();

        private CompoundLanesProvider(final List<Codeset> codesets) {
            this.codesets.addAll(codesets);
        }

        @Override
        public List<Lane> getLanes() {
            final List<Lane> result = new ArrayList<>();

            for (final Codeset codeset : codesets) {
                result.addAll(CodesetUtil.getLanes(codeset));
            }

            return result;
        }

        @Override
        public boolean isPlex32() {
            // True when any codeset is plex-32; the loop keeps going after the first match without
            // changing the result.
            boolean result = false;

            for (final Codeset codeset : codesets) {
                if (codeset.isPlex32()) {
                    result = true;
                }
            }

            return result;
        }

        @Override
        public List<LaneSample> getLaneSamples() {
            final List<LaneSample> result = new ArrayList<>();

            for (final LanesProvider provider : (List<LanesProvider>) (List) codesets) {
                result.addAll(provider.getLaneSamples());
            }

            return result;
        }

    }
}
