/*
 * Runs the wizard page that picks the source experiments for a MultiRLF merge experiment and
 * chooses which of their normalized data to carry over. On the left is a filterable tree of
 * experiments, narrowed by a codeset-type combo box and sorted by name or date. On the right is a
 * table of normalized data. The tree selection listener drops unsuitable experiments and publishes
 * the rest into selectedExperiments, whose listener gives the table a provider over them.
 * pageOpened reloads the tree and reselects the model's merged experiments, isPageValid checks the
 * selection, and pageClosed writes the rows and experiments back to the model. createWizardContent
 * must run first, because the other methods use the components it creates.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.google.common.collect.Lists;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.NormalizedDataProvider;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.component.TreeUtil;
import com.lorrivik.ui.component.WindowOwner;
import com.lorrivik.ui.component.panel.NormalizedDataTablePanel;
import com.lorrivik.ui.component.renderer.ExperimentTreeRenderer;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.ExperimentNormalizedDataSelectionPanel;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsSortingMode;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsTreeRootNode;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ExperimentsSelectionPage extends ExperimentDesignPage {

	/**
	 * The two plex labels are combo entries that reloadTree maps to GX and CNV with its nPlexing
	 * flag set. ALL is a placeholder at index 0 that is removed on the first combo change.
	 */
	private static final String            GX_N_PLEXING           = "GX Sample Plex";
	private static final String            CNV_N_PLEXING          = "CNV Sample Plex";
	private static final String            ALL                    = "Select Assay Type...";

	/**
	 * Holds the experiments the tree listener accepted. Its listener drives the table, and
	 * pageClosed and isPageValid read it.
	 */
	private final AppListSelectionModel<Experiment> selectedExperiments;

	/**
	 * Loaded once when the page is built and handed to the table panel. It is not reloaded when
	 * the tree is.
	 */
	private final List<Experiment>                  allExperiments;
	/**
	 * The same root instance is refilled in place by reloadTree, so the tree model built on it
	 * never has to be replaced.
	 */
	private final ExperimentsTreeRootNode           experimentTreeRootNode = new ExperimentsTreeRootNode();

	private JTree                                   experimentsTree;
	private DefaultTreeModel                        experimentTreeModel;
	private NormalizedDataTablePanel                normalizedDataTablePanel;
	private JComboBox<Object>                           codesetTypeComboBox;
	/**
	 * The latest tree selection, with rejected experiment paths removed. It is rewritten on every
	 * selection change.
	 */
	private TreePath[]                              treePaths;
	/**
	 * Forces the first selectionChanged call to install a table provider even when the new
	 * selection equals the model's experiments.
	 */
	boolean                                         firstOpen              = true;

	/**
	 * Set true once the tree listener has handled an experiment node, or once the selection
	 * listener has rebuilt the table. The timer in pageOpened checks it before enabling NEXT.
	 */
	boolean                                         selectionProcessed = false;
	private ButtonGroup                             sortingModeGroup;

	public ExperimentsSelectionPage(MergedExperimentDesignModel model) {
		super(
				model,
				"Select experiments to merge",
				"1. Use ctrl+click to select more than one experiment from the navigation tree on the left.\n"
						+ "2. If desired, select a subset of normalized data listed to be selected or excluded in the merge experiment.\n"
						+ "3. All Normalized Data selected in the table below will be assigned to the MultiRLF Merge experiment when the \"Next\" button is clicked.");
		// The owner window is looked up through the wizard's dialog each time it is asked for, not
		// captured here.
		selectedExperiments = new AppListSelectionModel<Experiment>(new WindowOwner() {
			@Override
			public Window getWindow() {
				return getModel().getWizard().getDialog();
			}
		}, 250);
		ExperimentDataService experimentDataService = model.getApplication().getServiceFactory().createExperimentDataService();
		allExperiments = Collections.unmodifiableList(experimentDataService.loadExperiments());
	}

	/**
	 * A "Name" action command gives ALPHABETIC; a null or any other command gives DATE. It needs
	 * sortingModeGroup, which createWizardContent sets.
	 */
	private ExperimentsSortingMode getExperimentsSortingMode() {
		return sortingModeGroup.getSelection().getActionCommand() == null ? ExperimentsSortingMode.DATE
				: sortingModeGroup.getSelection().getActionCommand().equals("Name") ? ExperimentsSortingMode.ALPHABETIC
						: ExperimentsSortingMode.DATE;
	}

	public JComponent createWizardContent() {
		// The filter field builds a display model over this base model, so the tree shows the
		// filtered view while reloadTree reloads the base model.
		experimentTreeModel = new DefaultTreeModel(experimentTreeRootNode);
		final QuickTreeFilterField experimentsFilter = new QuickTreeFilterField(experimentTreeModel);
		experimentsFilter.setHintText("Type here to filter");
		experimentsFilter.setHideEmptyParentNode(true);
		experimentsTree = new JTree(experimentsFilter.getDisplayTreeModel());
		experimentsFilter.setTree(experimentsTree);
		experimentsTree.setShowsRootHandles(true);
		experimentsTree.setRootVisible(true);
		experimentsTree.setExpandsSelectedPaths(true);
		// Discontiguous selection is what makes ctrl+click pick several experiments.
		experimentsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		SearchableUtils.installSearchable(experimentsTree);
		experimentsTree.setCellRenderer(new ExperimentTreeRenderer());
		final JPopupMenu menu = new JPopupMenu();
		JMenu sortMenu = new JMenu("Sort Experiments by:");
		menu.add(sortMenu);
		sortingModeGroup = new ButtonGroup();
		// Stores the chosen mode in preferences under "experimentSortingMode" and then rebuilds
		// the tree in that order.
		ActionListener changeSortingActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ExperimentsSortingMode sortingMode = getExperimentsSortingMode();
				PreferencesUtil.put(getModel().getApplication().getPreferences(), "experimentSortingMode", sortingMode);
				reloadTree();
			}
		};
		Object sortingValue = PreferencesUtil.get(getModel().getApplication().getPreferences(), "experimentSortingMode");
		// With no stored preference, DATE is used. Whichever radio item matches the mode starts
		// selected.
		ExperimentsSortingMode sortingMode = sortingValue != null ? (ExperimentsSortingMode) sortingValue : ExperimentsSortingMode.DATE;
		JRadioButtonMenuItem alphabetic = new JRadioButtonMenuItem("Name", 
			sortingMode == ExperimentsSortingMode.ALPHABETIC);
		alphabetic.setActionCommand("Name");
		alphabetic.addActionListener(changeSortingActionListener);
		sortingModeGroup.add(alphabetic);
		sortMenu.add(alphabetic);
		JRadioButtonMenuItem date = new JRadioButtonMenuItem("Date", sortingMode == ExperimentsSortingMode.DATE);
		date.setActionCommand("Date");
		date.addActionListener(changeSortingActionListener);
		sortingModeGroup.add(date);
		sortMenu.add(date);
		// The sort popup opens only for a right press that lands inside a row's bounds; presses on
		// empty tree space show nothing.
		experimentsTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					TreePath path = experimentsTree.getPathForLocation(e.getX(), e.getY());
					Rectangle pathBounds = experimentsTree.getUI().getPathBounds(experimentsTree, path);
					if (pathBounds != null && pathBounds.contains(e.getX(), e.getY())) {
						menu.show(experimentsTree, pathBounds.x, pathBounds.y + pathBounds.height);
					}
				}
			}
		});
		experimentsTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// For each selected experiment node, the experiment is loaded and then rejected
				// with a warning if it is multiplexed, CrossRLF or merged. Rejected paths are
				// nulled; accepted experiments are collected. Non-experiment nodes keep their
				// paths but add no experiment.
				List<Experiment> experiments = new ArrayList<Experiment>();
				// Takes the current paths; an empty selection returns null, which leaves treePaths
				// null and publishes an empty list.
				treePaths = experimentsTree.getSelectionPaths();
				if (treePaths!= null) {
					for (int i = 0; i < treePaths.length; i++) {
						TreePath treePath = treePaths[i];
						if (treePath != null) {
							EntityTreeNode selectedNode = (EntityTreeNode) treePath.getLastPathComponent();
							if ((selectedNode.getEntity() instanceof Experiment)) {
								Experiment experiment = (Experiment) selectedNode.getEntity();
	
								// Fills the experiment's normalized data and codesets before its
								// flags are checked and before the table provider reads its
								// normalized data.
								ExperimentUtil.populateExperimentsWithNormalizedDataAndCodesets(Lists
										.newArrayList(experiment));
								if (experiment.isMultiplexed()) {
									treePaths[i] = null;
									getModel().getWizard().showWarning("Unsuitable Codeset Types",
																	   "Experiments for MultiRLF Merge cannot be CrossRLF, Sample Plex\n" +
										"or another MultiRLF Merge experiment.");
								} else if(experiment.isCrossRLF() || experiment.isMerged()){
									treePaths[i] = null;
									getModel().getWizard().showWarning("Unsuitable Experiment Types",
																	   "Experiments for MultiRLF Merge cannot be CrossRLF, Sample Plex\n" +
										"or another MultiRLF Merge experiment.");
								} else {
									experiments.add(experiment);
								}
								// Set even for rejected experiments, so pageOpened's timer sees
								// that a selection was handled.
								selectionProcessed  = true;
							}
						}
					}
					// Compacts the array by dropping nulled entries. For example, paths [A, null,
					// C] become [A, C].
					List<TreePath> treePathList = new ArrayList<TreePath>();
					for (TreePath treePath: treePaths) {
						if (treePath != null) {
							treePathList.add(treePath);
						}
					}
					treePaths = new TreePath[treePathList.size()];			
					treePaths = treePathList.toArray(treePaths);
					// Resetting the selection removes rejected rows from the tree. This change
					// reaches this listener again with only the surviving paths.
					experimentsTree.setSelectionPaths(treePaths);
				}
				// Published even when empty, with the total count equal to the list size.
				selectedExperiments.setSelected(experiments, experiments.size());
			}
		});
		selectedExperiments.addSelectionListener(new AppListSelectionModel.Listener<Experiment>() {

			@Override
			public void selectionChanged(final List<Experiment> newSelection, int totalCount) {
				MergedExperimentDesignModel model = (MergedExperimentDesignModel) getModel();
				// Rebuilds the table only on the first call or when the new selection differs from
				// the experiments stored in the model.
				if (firstOpen || !ObjectUtil.isSame(model.getExperiments(), newSelection)) {
					// The provider reads newSelection each time it is asked. isPlex32 is true only
					// when every selected experiment is 32-plex, and it is true for an empty
					// selection.
					normalizedDataTablePanel.setNormalizedDataProvider(new NormalizedDataProvider() {
						@Override
						public List<NormalizedData> getNormalizedDataList() {
							List<NormalizedData> result = new ArrayList<NormalizedData>();
							for (Experiment experiment : newSelection) {
								result.addAll(experiment.getNormalizedDataList());
							}
							return result;
						}

						@Override
						public boolean isPlex32() {
							boolean plex32 = true;
							for (Experiment experiment : newSelection) {
								if (!experiment.isMultiplexed32()) {
									plex32 = false;
								}
							}
							return plex32;
						}
					});
					// Gathers the source rows behind each merged normalized data entry of the
					// model's experiment. When the selection matches the stored experiments, the
					// table keeps only those rows, restoring the earlier choice.
					Experiment experiment = getModel().getExperiment();
					List<NormalizedData> mergedNormalizedDataList = experiment.getNormalizedDataList();
					List<NormalizedData> normalizedDataList = new ArrayList<NormalizedData>();
					for (NormalizedData normalizedData : mergedNormalizedDataList) {
						normalizedDataList.addAll(normalizedData.getMergedNormalizedData());

					}
					if (ObjectUtil.isSame(model.getExperiments(), newSelection) && !normalizedDataList.isEmpty()) {
						normalizedDataTablePanel.keepNormalizedData(normalizedDataList);
					}
					firstOpen = false;
					selectionProcessed = true;
				}
			}
		});
		final int typesCount = CodesetType.values().length;
		// Slots hold the placeholder, the two plex labels and the codeset types. The order here is
		// the order shown in the dropdown.
		Object[] comboItems = new Object[typesCount + 3];
		comboItems[0] = ALL;
		comboItems[1] = CodesetType.GX;
		comboItems[2] = GX_N_PLEXING;
		comboItems[3] = CodesetType.miRNA;
		comboItems[4] = CodesetType.CNV;
		comboItems[5] = CNV_N_PLEXING;
		comboItems[6] = CodesetType.miRGE;
		comboItems[7] = CodesetType.Protein;
		comboItems[8] = CodesetType.GeneProtein;
		comboItems[9] = CodesetType.Other;

		codesetTypeComboBox = new JComboBox<>(comboItems);		
		codesetTypeComboBox.setMaximumRowCount(comboItems.length);
		codesetTypeComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// the "Select Assay Type..." placeholder is dropped once a real choice is made
				if (codesetTypeComboBox.getItemCount() > typesCount + 2) {
					codesetTypeComboBox.removeItemAt(0);
				}
				reloadTree();
			}
		});
		JPanel typePanel = new JPanel(new BorderLayout());
		typePanel.add(codesetTypeComboBox, BorderLayout.CENTER);
		typePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		JPanel treePanel = new JPanel();
		treePanel.setLayout(new JideBoxLayout(treePanel, JideBoxLayout.Y_AXIS));
		treePanel.add(typePanel, JideBoxLayout.FIX);
		treePanel.add(experimentsFilter, JideBoxLayout.FIX);
		treePanel.add(new JScrollPane(experimentsTree), JideBoxLayout.FLEXIBLE);
		normalizedDataTablePanel = new ExperimentNormalizedDataSelectionPanel(getModel().getApplication(), allExperiments);
		normalizedDataTablePanel.setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));
		final JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
		splitPane.setProportionalLayout(true);
		splitPane.add(treePanel, JideBoxLayout.FLEXIBLE);
		splitPane.add(normalizedDataTablePanel, JideBoxLayout.VARY);
		// The tree side starts at its preferred width divided by the split pane's minimum width,
		// capped at 0.35. For example, 200 / 400 = 0.5 becomes 0.35.
		double widthProportion = treePanel.getPreferredSize().getWidth() / splitPane.getMinimumSize().getWidth();
		if (widthProportion > 0.35) {
			widthProportion = 0.35;
		}
		splitPane.setProportions(new double[] { widthProportion });
		return splitPane;
	}

	@Override
	protected void pageOpened(ExperimentDesignModel model) {
		final MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel) model;
		// The experiment's already merged sources are reselected after the reload so reopening the
		// page shows them.
		List<Experiment> experiments = mergedModel.getExperiment().getMergedExperiments();
		reloadTree();
		if (experiments != null && experiments.size() > 0) {
			// reloadTree expands every node, so nested experiment rows are visible here. Each row
			// whose experiment id matches a merged source is added to the selection, which runs
			// the tree listener.
			for (int i = 0; i < experimentsTree.getRowCount(); i++) {
				EntityTreeNode treeNode = (EntityTreeNode) experimentsTree.getPathForRow(i).getLastPathComponent();
				for (Experiment experiment : experiments) {
					if (treeNode.getEntity() instanceof Experiment && treeNode.getEntity().getId() == experiment.getId()) {
						experimentsTree.addSelectionInterval(i, i);
					}
				}
			}
		}

		// For a saved experiment, a one-shot task runs 100 ms later on a timer thread. Only if a
		// selection was processed by then does it send NEXT with the code that setupWizardButtons
		// uses for unsaved experiments.
		if (model.getExperiment().isSaved()) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (selectionProcessed) {
						fireButtonEvent(3301, "NEXT");
						timer.cancel();
					}

				}
			}, 100);
		}

	}

	@Override
	public void setupWizardButtons() {
		// A saved experiment first gets NEXT with the same code as FINISH; pageOpened's timer may
		// switch it later.
		fireButtonEvent(3302, "FINISH");
		fireButtonEvent(3301, "BACK");
		if (getModel().getExperiment().isSaved()) {
			fireButtonEvent(3302, "NEXT");
		} else {
			fireButtonEvent(3301, "NEXT");
		}
	}

	@Override
	protected void pageClosed(ExperimentDesignModel model) {
		// The new-entities flag compares the selection with the stored experiments, so it must be
		// computed before setExperiments overwrites them.
		MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel) model;
		List<NormalizedData> normalizedDataList = normalizedDataTablePanel.getNormalizedDataList();
		mergedModel.setNormalizedDataList(normalizedDataList);
		List<Experiment> experiments = selectedExperiments.getSelected();
		mergedModel.setNeedToCreateNewEntities(!ObjectUtil.isSame(experiments, mergedModel.getExperiments()));
		mergedModel.setExperiments(experiments);
	}

	@Override
	public boolean isPageValid(ExperimentDesignModel model) {
		// Checks run in a fixed order: fewer than two experiments, then no RLF loaded, duplicate
		// codesets, and no normalized data. The first failing check shows a warning listing the
		// offending names and returns false.
		List<String> noRLFLoadedExperimentNames = new ArrayList<String>();
		List<String> duplicateExperimentNames = new ArrayList<String>();
		List<String> experimentsWithNoNormalizedData = new ArrayList<String>();
		List<Codeset> codesets = new ArrayList<Codeset>();
		if (selectedExperiments.getSelected().size() < 2) {
			model.getWizard().showWarning("Selected less than two Experiments", "Please, select two or more Experiments for merge.");
			return false;
		}
		for (Experiment experiment : selectedExperiments.getSelected()) {
			String experimentName = experiment.getName();
			if (!experiment.isRlfLoadedCodeSet()) {
				noRLFLoadedExperimentNames.add(experimentName);
			}
			// Uniqueness uses each experiment's first codeset, so every selected experiment must
			// have at least one. If A and B share codeset C, only B is listed as a duplicate.
			if(!codesets.contains(experiment.getCodeset().get(0))) {
				codesets.add(experiment.getCodeset().get(0));
			} else {
				duplicateExperimentNames.add(experimentName);
			}
			if (experiment.getNormalizedDataList().isEmpty()) {
				experimentsWithNoNormalizedData.add(experimentName);
			}
		}
		if (!noRLFLoadedExperimentNames.isEmpty()) {
			String message = "MultiRLF Experiment requires RLF to be loaded.\n"
					+ "There are experiments with no RLF loaded:\n";
			String[] details = noRLFLoadedExperimentNames.toArray(new String[noRLFLoadedExperimentNames.size()]);
			model.getWizard().showWarning("No RLF loaded", message, details);
			return false;
		}
		if (!duplicateExperimentNames.isEmpty()) {
			String message = "MultiRLF Experiment requires experiments with unique codesets.\n"
					+ "There are some experiments with non unique codesets:\n";
			String[] details = duplicateExperimentNames.toArray(new String[duplicateExperimentNames.size()]);
			model.getWizard().showWarning("Experiment codeset duplicates", message, details);
			return false;
		}
		if (!experimentsWithNoNormalizedData.isEmpty()) {
			String message = "MultiRLF Experiment requires experiments with Normalized Data.\n"
					+ "There are some experiments with no Normalized Data:\n";
			String[] details = experimentsWithNoNormalizedData.toArray(new String[experimentsWithNoNormalizedData.size()]);
			model.getWizard().showWarning("No Normalized Data", message, details);
			return false;
		}
		return true;
	}

	/**
	 * Plex labels resolve to GX or CNV with nPlexing true. The placeholder at index 0 resolves to
	 * a null type while it is still in the list. Any other item is cast to its CodesetType.
	 * Studies are loaded fresh on each call, and the root is refilled, reloaded and fully
	 * expanded.
	 */
	private void reloadTree() {
		MergedExperimentDesignModel model = (MergedExperimentDesignModel) getModel();
		Object selectedItem = codesetTypeComboBox.getSelectedItem();
		CodesetType selectedCodesetType = GX_N_PLEXING.equals(selectedItem) ? CodesetType.GX : CNV_N_PLEXING.equals(selectedItem) ? CodesetType.CNV
				: codesetTypeComboBox.getItemCount() > CodesetType.values().length + 2 && codesetTypeComboBox.getSelectedIndex() == 0 ? null : (CodesetType) selectedItem;
		boolean nPlexing = GX_N_PLEXING.equals(selectedItem) || CNV_N_PLEXING.equals(selectedItem);
		List<Study> studies = ServiceFactory.getInstance().createExperimentDataService().loadStudies();
		ExperimentsSortingMode sortingMode = getExperimentsSortingMode();
		experimentTreeRootNode.loadExperimentsData(studies, selectedCodesetType, sortingMode, false, true);
		experimentTreeModel.reload();
		TreeUtil.expandAll(experimentsTree);
		List<Experiment> experiments = model.getExperiments();
		if (experiments != null && experiments.size() > 0) {
			// The stored experiments are kept only if the first one matches the current type.
			// Otherwise the tree selection is cleared and the table loses its provider.
			if (experiments.get(0).getCodesetType() != selectedCodesetType) {
				clearSelection();
			} else if (experiments.get(0).isMultiplexed() && !nPlexing || !experiments.get(0).isMultiplexed() && nPlexing) {
				clearSelection();
			} else {
				normalizedDataTablePanel.setNormalizedDataProvider(new CompoundNormalizedDataProvider(experiments));
				List<NormalizedData> normalizedDataList = model.getNormalizedDataList();
				// When the model holds no chosen rows, every row of the stored experiments is
				// kept.
				if (normalizedDataList.size() == 0) {
					for (Experiment experiment : experiments) {
						normalizedDataList.addAll(experiment.getNormalizedDataList());
					}
				}
				normalizedDataTablePanel.getTableModel().keepNormalizedData(normalizedDataList);
			}
		} else {
			clearSelection();
		}
	}

	private void clearSelection() {
		// Clearing the tree selection runs the tree listener, which publishes an empty experiment
		// list. The table's provider is then detached.
		experimentsTree.clearSelection();
		normalizedDataTablePanel.setNormalizedDataProvider(null);
	}

	/**
	 * Provides normalized data from a fixed list of experiments, copied in the constructor so
	 * later changes to the caller's list do not affect it. isPlex32 is true only when every
	 * experiment is 32-plex, and it is true when the list is empty.
	 */
	private class CompoundNormalizedDataProvider implements NormalizedDataProvider {
		private final List<Experiment> experiments = new ArrayList<Experiment>();

		private CompoundNormalizedDataProvider(List<Experiment> experiments) {
			this.experiments.addAll(experiments);
		}

		@Override
		public List<NormalizedData> getNormalizedDataList() {
			List<NormalizedData> result = new ArrayList<NormalizedData>();
			for (Experiment experiment : experiments) {
				result.addAll(experiment.getNormalizedDataList());
			}
			return result;
		}

		@Override
		public boolean isPlex32() {
			boolean plex32 = true;
			for (Experiment experiment : experiments) {
				if (!experiment.isMultiplexed32()) {
					plex32 = false;
				}
			}
			return plex32;
		}
	}
}
