/*
 * Wizard page for choosing two or more experiments to merge: a filterable tree of studies and
 * experiments sits on the left and a normalized-data table on the right. Each tree selection
 * change is checked experiment by experiment, unsuitable ones are dropped from the selection with
 * a warning, and the rest go into selectedExperiments, whose listener feeds their normalized data
 * to the table. reloadTree rebuilds the tree for the analyte type chosen in the combo box and the
 * sort mode chosen in the popup menu, then restores or clears the model's earlier choice.
 * pageOpened reselects the model's experiments, isPageValid enforces the merge rules, and
 * pageClosed writes the table's data and the selected experiments back to the model.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.google.common.collect.Lists;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnalyteTypeExtended;
import com.lorrivik.model.NormalizedDataProvider;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.component.TreeUtil;
import com.lorrivik.ui.component.panel.NormalizedDataTablePanel;
import com.lorrivik.ui.component.renderer.ExperimentTreeRenderer;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.regular.ExperimentNormalizedDataSelectionPanel;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsSortingMode;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsTreeRootNode;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ExperimentsSelectionPage extends ExperimentDesignPage {

    /**
     * Accepted experiments from the tree; the selection listener writes into it, and isPageValid
     * and pageClosed read it back.
     */
    private final AppListSelectionModel<Experiment> selectedExperiments;
    private final List<Experiment> allExperiments;
    private final ExperimentsTreeRootNode experimentTreeRootNode = new ExperimentsTreeRootNode();
    private JTree experimentsTree;
    private DefaultTreeModel experimentTreeModel;
    private NormalizedDataTablePanel normalizedDataTablePanel;
    private JComboBox<AnalyteTypeExtended> analyteTypeComboBox;
    /**
     * Paths from the latest tree selection event once rejected entries are removed; reassigned on
     * each event.
     */
    private TreePath[] treePaths;
    
    boolean firstOpen = true;  //First time on page in current wizard session
    /**
     * Set to true whenever an experiment node is handled or the selection listener runs, and never
     * set back to false in this class; the timer in pageOpened polls it before enabling NEXT.
     */
    boolean selectionProcessed = false;
    private ButtonGroup sortingModeGroup;

    public ExperimentsSelectionPage(final MergedExperimentDesignModel model) {
        super(model, "Select experiments to merge",
                "1. Use ctrl+click to select more than one experiment from the navigation tree on the left.\n" + 
        		"2. If desired, select a subset of normalized data listed to be selected or excluded in the " +
                "merge experiment.\n" +
                "3. All Normalized Data selected in the table below will be assigned to the MultiRLF Merge experiment when the \"Next\" button is clicked.");
        this.selectedExperiments = new AppListSelectionModel<>(() -> getModel().getWizard().getDialog(), 250);

        ExperimentDataService experimentDataService = model.getApplication().getServiceFactory()
                .createExperimentDataService();
        // Loaded once when the page is built and wrapped read-only; it goes to the normalized-data
        // panel, while the tree loads studies itself on every reload.
        this.allExperiments = Collections.unmodifiableList(experimentDataService.loadExperiments());
    }

    /**
     * Maps the selected radio item to a mode: "Name" gives ALPHABETIC, while "Date" or a null
     * action command gives DATE. A radio item must be selected, since getSelection is dereferenced
     * directly.
     */
    private ExperimentsSortingMode getExperimentsSortingMode() {
        return sortingModeGroup.getSelection().getActionCommand() == null ? ExperimentsSortingMode.DATE :
                (sortingModeGroup.getSelection().getActionCommand().equals("Name") ?
                ExperimentsSortingMode.ALPHABETIC : ExperimentsSortingMode.DATE);
    }

    /**
     * The tree is not filled here; reloadTree does that, and it runs from pageOpened and from the
     * combo box and sort listeners.
     */
    public JComponent createWizardContent() {
        //Experiments tree
        experimentTreeModel = new DefaultTreeModel(experimentTreeRootNode);

        QuickTreeFilterField experimentsFilter = new QuickTreeFilterField(experimentTreeModel);
        experimentsFilter.setHintText("Type here to filter");
        experimentsFilter.setHideEmptyParentNode(true);

        // The tree shows the filter's display model rather than experimentTreeModel, so typed text
        // hides nodes that don't match and, with setHideEmptyParentNode, any studies left empty.
        experimentsTree = new JTree(experimentsFilter.getDisplayTreeModel());
        experimentsFilter.setTree(experimentsTree);

        experimentsTree.setShowsRootHandles(true);
        experimentsTree.setRootVisible(true);
        experimentsTree.setExpandsSelectedPaths(true);
        // Discontiguous selection lets ctrl+click pick experiments from different studies, as the
        // page instructions ask.
        experimentsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        SearchableUtils.installSearchable(experimentsTree);
        experimentsTree.setCellRenderer(new ExperimentTreeRenderer());

        //Sorting by
        JPopupMenu menu = new JPopupMenu();
        JMenu sortMenu = new JMenu("Sort Experiments by:");
        menu.add(sortMenu);
        sortingModeGroup = new ButtonGroup();

        // Choosing either sort item stores the mode in the application preferences under
        // experimentSortingMode and rebuilds the tree; the next build of this page reads the same
        // key back.
        ActionListener changeSortingActionListener = e -> {
            ExperimentsSortingMode selectedSortingMode = getExperimentsSortingMode();
            PreferencesUtil.put(getModel().getApplication().getPreferences(), "experimentSortingMode", selectedSortingMode);
            reloadTree();
        };
        Object sortingValue = PreferencesUtil.get(getModel().getApplication().getPreferences(), "experimentSortingMode");
        // With no stored preference the tree sorts by date.
        ExperimentsSortingMode sortingMode = sortingValue != null ? (ExperimentsSortingMode) sortingValue : ExperimentsSortingMode.DATE;

        JRadioButtonMenuItem alphabetic = new JRadioButtonMenuItem("Name", sortingMode == ExperimentsSortingMode.ALPHABETIC);
        alphabetic.setActionCommand("Name");
        alphabetic.addActionListener(changeSortingActionListener);
        sortingModeGroup.add(alphabetic);
        sortMenu.add(alphabetic);

        JRadioButtonMenuItem date = new JRadioButtonMenuItem("Date", sortingMode == ExperimentsSortingMode.DATE);
        date.setActionCommand("Date");
        date.addActionListener(changeSortingActionListener);
        sortingModeGroup.add(date);
        sortMenu.add(date);

        experimentsTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    TreePath path = experimentsTree.getPathForLocation(e.getX(), e.getY());
                    // The popup opens only when the right-click falls inside a row's bounds,
                    // placed just below that row; the null check on pathBounds makes clicks off
                    // any row do nothing.
                    Rectangle pathBounds = experimentsTree.getUI().getPathBounds(experimentsTree, path);
                    if (pathBounds != null && pathBounds.contains(e.getX(), e.getY())) {
                        menu.show(experimentsTree, pathBounds.x, pathBounds.y + pathBounds.height);
                    }
                }
            }
        });

        // Each selection change rebuilds the accepted list from scratch, loading normalized data
        // and codesets into each selected experiment before it is tested. Rejected paths are
        // nulled in place, then compacted out and written back to the tree, which can fire this
        // listener again with only the accepted paths.
        experimentsTree.addTreeSelectionListener(e -> {
            List<Experiment> experiments = new ArrayList<>();

            // Takes the current paths; an empty selection leaves treePaths null.
            treePaths = experimentsTree.getSelectionPaths();
            if (treePaths != null) {
                for (int i =0; i < treePaths.length; i++ ) {
                    TreePath treePath = treePaths[i];
                    if (treePath != null) {
                        EntityTreeNode selectedNode = (EntityTreeNode) treePath.getLastPathComponent();
                        if (selectedNode.getEntity() instanceof Experiment) {
                            Experiment experiment = (Experiment) selectedNode.getEntity();
                            ExperimentUtil.populateExperimentsWithNormalizedDataAndCodesets(
                                    Lists.newArrayList(experiment));
                            // Multiplexed experiments and CrossRLF or merged ones get the same
                            // warning text under different titles. A selected node that is not an
                            // experiment, such as a study, is left selected but adds no
                            // experiment.
                            if (experiment.isMultiplexed()) {
                                treePaths[i] = null;
                                getModel().getWizard().showWarning("Unsuitable Codeset Types",
                                        "Experiments for MultiRLF Merge cannot be CrossRLF, Sample Plex\n" +
                                        "or another MultiRLF Merge experiment.");
                            } else if (!experiment.isCrossRLF() && !ExperimentUtil.isMerged(experiment)) {
                                experiments.add(experiment);
                            } else {
                                treePaths[i] = null;
                                getModel().getWizard().showWarning("Unsuitable Experiment Types",
                                        "Experiments for MultiRLF Merge cannot be CrossRLF, Sample Plex\n" +
                                        "or another MultiRLF Merge experiment.");
                            }
                            // Set for every experiment node visited, whether it was accepted or
                            // rejected.
                            selectionProcessed = true;
                        }
                    }
                }
                
                List<TreePath> treePathList = new ArrayList<>();
                for (TreePath treePath : treePaths) {
                    if (treePath != null) {
                        treePathList.add(treePath);
                    }
                }
                treePaths = new TreePath[treePathList.size()];
                treePaths = treePathList.toArray(treePaths);
                experimentsTree.setSelectionPaths(treePaths);
            }
            // Runs even when treePaths is null, so clearing the tree selection publishes an empty
            // list with a count of 0.
            selectedExperiments.setSelected(experiments, experiments.size());
        });

        // Refreshes the table on the first call and afterwards only when the accepted experiments
        // differ from those stored in the model. The anonymous provider reads newSelection each
        // time the table asks, so the table shows exactly the experiments of this event.
        this.selectedExperiments.addSelectionListener((newSelection, totalCount) -> {
            MergedExperimentDesignModel currentModel  = (MergedExperimentDesignModel)getModel();
            if (firstOpen  || !ObjectUtil.isSame(currentModel.getExperiments(), newSelection)) {
                normalizedDataTablePanel.setNormalizedDataProvider(new NormalizedDataProvider() {
                    @Override
                    public List<NormalizedData> getNormalizedDataList() {
                        List result = new ArrayList<>();
                        for (Experiment experiment: newSelection) {
                            result.addAll(experiment.getNormalizedDataList());
                        }
                        return result;
                    }

                    @Override
                    public boolean isPlex32() {
                        // True only if every selected experiment is multiplexed32; an empty
                        // selection gives true.
                        boolean plex32 = true;
                        for (Experiment experiment: newSelection) {
                            if (!experiment.isMultiplexed32()) {
                                plex32 = false;
                            }
                        }
                        return plex32;
                    }
                });

                List<NormalizedData> mergedNormalizedDataList = getModel().getMergedNormalizedDataList();

                List<NormalizedData> normalizedDataList = new ArrayList<>();
                for (NormalizedData normalizedData: mergedNormalizedDataList) {
                    normalizedDataList.addAll(normalizedData.getMergedNormalizedData());
                }

                // When the selection equals the model's stored experiments, the table is narrowed
                // to the normalized data the model's merged entries were built from, so returning
                // to the page keeps the earlier subset; an empty list leaves the table unfiltered.
                if (ObjectUtil.isSame(currentModel.getExperiments(), newSelection)) {
                    if (!normalizedDataList.isEmpty()) {
                        normalizedDataTablePanel.keepNormalizedData(normalizedDataList);
                    }
                }
                firstOpen = false;
                selectionProcessed = true;
            }
        });

        //box with types
        analyteTypeComboBox = new JComboBox<>(AnalyteTypeExtended.values());
        analyteTypeComboBox.setMaximumRowCount(AnalyteTypeExtended.values().length);
        // On the first change the item at index 0 is removed, detected by the item count still
        // equalling the enum size, so that entry can't be picked again. Every change then reloads
        // the tree for the newly chosen type.
        analyteTypeComboBox.addItemListener(e -> {
            if (analyteTypeComboBox.getItemCount() == AnalyteTypeExtended.values().length) {
                analyteTypeComboBox.removeItemAt(0);
            }
            reloadTree();
        });

        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.add(analyteTypeComboBox, BorderLayout.CENTER);
        typePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        JPanel treePanel = new JPanel();
        treePanel.setLayout(new JideBoxLayout(treePanel, JideBoxLayout.Y_AXIS));
        treePanel.add(typePanel, JideBoxLayout.FIX);
        treePanel.add(experimentsFilter, JideBoxLayout.FIX);
        treePanel.add(new JScrollPane(experimentsTree), JideBoxLayout.FLEXIBLE);

        //Normalized data
        normalizedDataTablePanel = new ExperimentNormalizedDataSelectionPanel(getModel().getApplication(),
                allExperiments);
        normalizedDataTablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER,
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        //Page
        JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
        splitPane.setProportionalLayout(true);
        splitPane.add(treePanel, JideBoxLayout.FLEXIBLE);
        splitPane.add(normalizedDataTablePanel, JideBoxLayout.VARY);

        // Starts the tree side at its preferred share of the split pane's minimum width, capped at
        // 35%; for example, 300 px preferred against a 600 px minimum gives 0.5, which is cut to
        // 0.35.
        double widthProportion = treePanel.getPreferredSize().getWidth() / splitPane.getMinimumSize().getWidth();
        if (widthProportion > 0.35) {
            widthProportion = 0.35;
        }
        splitPane.setProportions(new double[] {widthProportion});

        return splitPane;
    }

    @Override
    protected void pageOpened(ExperimentDesignModel model) {
        MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel) model;

        // The tree is reloaded and expanded first so that its rows exist; then each row whose
        // experiment id equals a stored experiment's id is added to the selection, which runs
        // through the tree selection listener.
        List<Experiment> experiments =  mergedModel.getExperiments();
        reloadTree();
        if (experiments != null && experiments.size() > 0) {
            for (int i = 0; i < experimentsTree.getRowCount(); i++) {
                EntityTreeNode treeNode = (EntityTreeNode)experimentsTree.getPathForRow(i).getLastPathComponent();
                for (Experiment selectedExperiment: experiments) {
                    if (treeNode.getEntity() instanceof Experiment && treeNode.getEntity().getId() == selectedExperiment.getId()) {
                        experimentsTree.addSelectionInterval(i,  i);
                    }
                }
            }
        }

        // For a persisted experiment, NEXT is re-enabled once a selection has been handled. This
        // runs on a java.util.Timer thread rather than the Swing event thread; the check repeats
        // every 100 ms until a selection has been handled.
        if (model.getExperiment().isPersisted()){
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (selectionProcessed){
                        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
                        timer.cancel();
                    }
                }
            }, 100, 100);

        }
    }

    @Override
    public void setupWizardButtons() {
        // FINISH stays off on this page; for a persisted experiment NEXT starts disabled, and the
        // timer in pageOpened enables it later.
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        if (getModel().getExperiment().isPersisted()) {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
        }
        else {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        }
    }

    @Override
    protected void pageClosed(ExperimentDesignModel model) {
        MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel) model;

        // The table's current rows become the model's normalized data. needToCreateNewEntities is
        // computed against the model's previous experiments before setExperiments overwrites them,
        // so the order of the last two calls matters.
        List<NormalizedData> normalizedDataList = normalizedDataTablePanel.getNormalizedDataList();
        mergedModel.setNormalizedDataList(normalizedDataList);
        
        List<Experiment> experiments = selectedExperiments.getSelected();
        mergedModel.setNeedToCreateNewEntities(!ObjectUtil.isSame(experiments, mergedModel.getExperiments()));
        mergedModel.setExperiments(experiments);
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        List<String> noRLFLoadedExperimentNames = new ArrayList<>();
        List<String> duplicateExperimentNames = new ArrayList<>();
        List<String> experimentsWithNoNormalizedData = new ArrayList<>();
        List<Codeset> codesets = new ArrayList<>();

        // The rules are checked in a fixed order and checking stops at the first failure: fewer
        // than two experiments, then any without an RLF-loaded codeset, then any sharing a first
        // codeset with an earlier one, then any without normalized data. Each later rule lists
        // every offending experiment name in its warning.
        if (selectedExperiments.getSelected().size() < 2) {
            model.getWizard().showWarning("Selected less than two Experiments",
                    "Please, select two or more Experiments for merge.");
            return false;
        }

        for (Experiment experiment : selectedExperiments.getSelected()) {
            String experimentName = experiment.getName();

            if (!experiment.isRlfLoadedCodeSet()) {
                noRLFLoadedExperimentNames.add(experimentName);
            }
            // Only the first codeset of each experiment is compared, so each experiment needs at
            // least one here. For example, with A, B and C where B and C share a first codeset,
            // only C is listed, because B registered that codeset first.
            if (!codesets.contains(experiment.getCodesets().get(0))) {
                codesets.add(experiment.getCodesets().get(0));
            } else {
                duplicateExperimentNames.add(experimentName);
            }

            if (experiment.getNormalizedDataList().isEmpty()) {
                experimentsWithNoNormalizedData.add(experimentName);
            }
        }

        if (!noRLFLoadedExperimentNames.isEmpty()) {
            String message = "MultiRLF Experiment requires RLF to be loaded.\nThere are experiments with no RLF loaded:\n";
            String[] details = noRLFLoadedExperimentNames.toArray(new String[noRLFLoadedExperimentNames.size()]);
            model.getWizard().showWarning("No RLF loaded",
                    message, details);
            return false;
        }

        if (!duplicateExperimentNames.isEmpty()) {
            String message = "MultiRLF Experiment requires experiments with unique codesets.\nThere are some experiments with "
                    + "non unique codesets:\n";
            String[] details = duplicateExperimentNames.toArray(new String[duplicateExperimentNames.size()]);
            model.getWizard().showWarning("Experiment codeset duplicates",
                    message, details);
            return false;
        }

        if (!experimentsWithNoNormalizedData.isEmpty()) {
            String message = "MultiRLF Experiment requires experiments with Normalized Data.\nThere are some experiments with "
                    + "no Normalized Data:\n";
            String[] details = experimentsWithNoNormalizedData.toArray(new String[experimentsWithNoNormalizedData.size()]);
            model.getWizard().showWarning("No Normalized Data",
                    message, details);
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the tree from freshly loaded studies for the combo box's analyte type and the
     * current sort mode, then expands every node. If the model already holds experiments, the
     * first one decides: when it has the chosen analyte type and its multiplexed flag matches the
     * combo entry's, the table gets those experiments' data, narrowed to the model's stored
     * subset; otherwise the tree selection and the table are cleared.
     */
    private void reloadTree() {
        MergedExperimentDesignModel model = (MergedExperimentDesignModel) getModel();

        AnalyteTypeExtended analyteTypeExtended = (AnalyteTypeExtended) analyteTypeComboBox.getSelectedItem();
        AnalyteType analyteType = analyteTypeExtended.getAnalyteType();
        boolean multiplexed = analyteTypeExtended.isMultiplexed();

        List<Study> studies = ServiceFactory.getInstance().createExperimentDataService().loadStudies();
        ExperimentsSortingMode sortingMode = getExperimentsSortingMode();

        experimentTreeRootNode.loadExperimentsData(studies, analyteType, sortingMode, false, true);
        experimentTreeModel.reload();
        TreeUtil.expandAll(experimentsTree);

        List<Experiment> experiments = model.getExperiments();
        if ((experiments != null && experiments.size() > 0)) {
            Experiment singleExperiment = experiments.get(0);

            if (AnalyteTypeUtil.containsAnyAnalyteType(
                    ExperimentUtil.getAnalyteTypes(singleExperiment), analyteType)) {
                if ((singleExperiment.isMultiplexed() && !multiplexed) || (!singleExperiment.isMultiplexed() && multiplexed)) {
                    clearSelection();
                } else {
                    normalizedDataTablePanel.setNormalizedDataProvider(new CompoundNormalizedDataProvider(experiments));
                    List<NormalizedData> normalizedDataList = model.getNormalizedDataList();

                    // An empty stored subset falls back to all normalized data of the model's
                    // experiments.
                    if (normalizedDataList.size() == 0) {
                        for (Experiment experiment : experiments) {
                            normalizedDataList.addAll(experiment.getNormalizedDataList());
                        }
                    }
                    normalizedDataTablePanel.getTableModel().keepNormalizedData(
                            normalizedDataList);
                }
            } else {
                clearSelection();
            }
        } else {
            clearSelection();
        }
    }

    /**
     * Clears both the tree selection and the table panel's data provider.
     */
    private void clearSelection() {
        experimentsTree.clearSelection();
        normalizedDataTablePanel.setNormalizedDataProvider(null);
    }

    /**
     * Applies the same normalized-data and plex32 rules as the provider built in the selection
     * listener, but over a copy of the list made at construction, so later changes to the caller's
     * list don't reach it.
     */
    private class CompoundNormalizedDataProvider implements NormalizedDataProvider {
        private final List<Experiment> experiments = new ArrayList<>();

        private CompoundNormalizedDataProvider(List<Experiment> experiments) {
            this.experiments.addAll(experiments);
        }

        @Override
        public List<NormalizedData> getNormalizedDataList() {
            List<NormalizedData> result = new ArrayList<>();
            for (Experiment experiment: experiments) {
                result.addAll(experiment.getNormalizedDataList());
            }
            return result;
        }

        @Override
        public boolean isPlex32() {
            boolean plex32 = true;
            for (Experiment experiment: experiments) {
                if (!experiment.isMultiplexed32()) {
                    plex32 = false;
                }
            }
            return plex32;
        }
    }
}
