/*
 * Shows the application's shared experiments root node as a filterable, single-selection tree and
 * keeps it in step with the experiment-tree selection model in both directions. A user pick
 * publishes the selected entity and clears the raw-data tree selection. Forced selections from
 * elsewhere are turned back into tree paths built from study, experiment and experiment data
 * nodes. A right-click menu chooses the sort mode, which is stored in preferences and applied by
 * reload. Reload refetches studies, rebuilds the root node and then restores the previous
 * expansion and selection.
 */
package com.lorrivik.ui.view.treeView;

import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.jidesoft.tree.TreeUtils;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.TreeUtil;
import com.lorrivik.ui.component.renderer.ExperimentTreeRenderer;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentDataTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsSortingMode;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsTreeRootNode;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This is the view that contains experiment tree
 *
 */
public class ExperimentsTreeView extends JPanel implements Texts {
	/** Experiment sorting mode key */
	public static final String EXPERIMENT_SORTING_MODE = "experimentSortingMode";

	private final JTree experimentsTree;
	/**
	 * Wraps the application's root node; the JTree itself shows the filter field's display model
	 * built on top of this one, and reload refreshes through this model.
	 */
	private final DefaultTreeModel experimentsTreeModel;
	private final Application application;
	private final AppSingleSelectionModel<Entity> experimentTreeSelection;
	private ButtonGroup sortingModeGroup;

	public ExperimentsTreeView(final Application application) {
		this.application = application;
		experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
		experimentsTreeModel = new DefaultTreeModel(application.getExperimentsTreeRootNode());

		QuickTreeFilterField experimentsFilter = new QuickTreeFilterField(experimentsTreeModel) {
			@Override
			protected boolean compare(Object element, String searchingText) {
				// An experiment data node is matched by its parent's text, so typing the parent's
				// name also matches its data children.
				if (element instanceof ExperimentDataTreeNode) {
					ExperimentDataTreeNode node = (ExperimentDataTreeNode) element;
					return super.compare(node.getParent(), searchingText);
				}
				return super.compare(element, searchingText);
			}
		};
		experimentsFilter.setHintText("Type here to filter");
		// Parents stay visible even when they have no matching children, and non-leaf nodes can
		// match on their own text.
		experimentsFilter.setHideEmptyParentNode(false);
		experimentsFilter.setMatchesLeafNodeOnly(false);
		experimentsFilter.setCaseSensitive(false);

		experimentsTree = new JTree(experimentsFilter.getDisplayTreeModel());
		experimentsFilter.setTree(experimentsTree);
		experimentsTree.setShowsRootHandles(true);
		experimentsTree.setRootVisible(true);
		experimentsTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		SearchableUtils.installSearchable(experimentsTree);
		experimentsTree.setCellRenderer(new ExperimentTreeRenderer());

		final JPopupMenu menu = new JPopupMenu();
		final JMenu sortMenu = new JMenu("Sort Experiments by:");
		menu.add(sortMenu);
		sortingModeGroup = new ButtonGroup();
		ActionListener changeSortingActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ExperimentsSortingMode sortingMode = getExperimentsSortingMode();
				PreferencesUtil.put(application.getPreferences(), EXPERIMENT_SORTING_MODE, sortingMode);
				reload();
			}
		};
		// Falls back to DATE when no mode has been stored; the resulting mode decides which radio
		// item starts selected.
		Object sortingValue = PreferencesUtil.get(application.getPreferences(), EXPERIMENT_SORTING_MODE);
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
					Rectangle bounds = experimentsTree.getUI().getPathBounds(experimentsTree, path);
					// The menu opens only when the press falls within a row's bounds, and it is
					// placed just below that row.
					if (bounds != null && bounds.contains(e.getX(), e.getY())) {
						menu.show(experimentsTree, bounds.x, bounds.y + bounds.height);
					}
				}
			}
		});
		// Listens for forced selections only, which selectEntityInTree maps to a tree path.
		experimentTreeSelection.addForcedSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
			@Override
			public void selectionChanged(Entity newSelection) {
				selectEntityInTree(newSelection);
			}
		});
		experimentsTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				treeSelectionChanged(e);
			}
		});

		setLayout(new BorderLayout());
		add(experimentsFilter, BorderLayout.NORTH);
		add(new JScrollPane(experimentsTree), BorderLayout.CENTER);
	}

	private ExperimentsSortingMode getExperimentsSortingMode() {
		// Reads the mode from the selected radio item's action command: "Name" maps to ALPHABETIC,
		// and anything else, including a null command, maps to DATE.
		return sortingModeGroup.getSelection().getActionCommand() == null ? ExperimentsSortingMode.DATE
				: sortingModeGroup.getSelection().getActionCommand().equals("Name") ? ExperimentsSortingMode.ALPHABETIC : ExperimentsSortingMode.DATE;
	}

	private void selectEntityInTree(Entity newSelection) {
		if (newSelection == null) {
			experimentsTree.clearSelection();
			return;
		}
		ExperimentsTreeRootNode rootNode = application.getExperimentsTreeRootNode();

		if (newSelection instanceof Study) {
			// Paths are built from fresh node wrappers around the entities, leading down from the
			// root; e.g. experiment data yields root, study, experiment, data.
			TreePath treePath = TreeUtil.buildTreePath(rootNode, new EntityTreeNode(newSelection));
			TreeUtil.expandScrollAndSelect(experimentsTree, treePath);
		} else if (newSelection instanceof ExperimentData) {
			ExperimentData experimentData = (ExperimentData) newSelection;
			Study study = experimentData.getStudy();
			Experiment experiment = experimentData.getExperiment();
			TreePath treePath = TreeUtil.buildTreePath(rootNode, new EntityTreeNode(study), new EntityTreeNode(experiment),
					new ExperimentDataTreeNode(experimentData));
			TreeUtil.expandScrollAndSelect(experimentsTree, treePath);
		} else if (newSelection instanceof Experiment) {
			Study study = ((Experiment) newSelection).getStudy();
			TreePath treePath = TreeUtil.buildTreePath(rootNode, new EntityTreeNode(study), new EntityTreeNode(newSelection));
			TreeUtil.expandScrollAndSelect(experimentsTree, treePath);
		} else if (rootNode.getEntity().equals(newSelection)) {
			// root node here
			TreePath treePath = TreeUtil.buildTreePath(rootNode);
			TreeUtil.expandScrollAndSelect(experimentsTree, treePath);
		}
	}

	private void treeSelectionChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		Entity selectedEntity = null;
		if (path != null) {
			// Every node in the tree is assumed to be an EntityTreeNode; the cast fails otherwise.
			EntityTreeNode selectedNode = (EntityTreeNode) path.getLastPathComponent();
			selectedEntity = selectedNode.getEntity();
			// A new tree pick clears the raw-data tree selection first, while a cleared tree (null
			// path) publishes null without touching it.
			application.getSelection().getRawTreeSelection().forceSelection(null);
		}
		experimentTreeSelection.setSelected(selectedEntity);
	}

	public void reload() {
		// Expansion and selection are captured before the root node is rebuilt, since the model
		// reload collapses the tree.
		Enumeration<TreePath> expansionState = TreeUtils.saveExpansionStateByTreePath(experimentsTree);
		TreePath selectionPath = experimentsTree.getSelectionPath();

		ExperimentsTreeRootNode rootNode = application.getExperimentsTreeRootNode();
		List<Study> studies = application.getServiceFactory().createExperimentDataService().loadStudies();
		ExperimentsSortingMode sortingMode = getExperimentsSortingMode();
		// Rebuilds the shared root node from freshly loaded studies in the current sort mode.
		rootNode.loadExperimentsData(studies, null, sortingMode, true, false);
		experimentsTreeModel.reload();

		TreeUtils.loadExpansionStateByTreePath(experimentsTree, expansionState);
		if (selectionPath != null) {
			// If the old path no longer resolves after the rebuild, e.g. because its last node was
			// removed, its parent path is selected instead.
			if (TreeUtil.isPathValid(experimentsTree, selectionPath)) {
				TreeUtil.expandScrollAndSelect(experimentsTree, selectionPath);
			} else {
				TreeUtil.expandScrollAndSelect(experimentsTree, selectionPath.getParentPath());
			}
		} else {
			experimentsTree.clearSelection();
		}
	}

	public TreePath getTreePath(Experiment experiment) {
		// Scans visible rows only, so an experiment under a collapsed study is not found and null
		// is returned.
		for (int i = 0; i < experimentsTree.getRowCount(); i++) {
			TreePath treePath = experimentsTree.getPathForRow(i);
			Entity entity = ((EntityTreeNode) treePath.getLastPathComponent()).getEntity();
			if (entity.equals(experiment)) {
				return treePath;
			}
		}
		return null;
	}

	public void expandExperimentNode(Experiment experiment) {
		TreePath treePath = getTreePath(experiment);
		if (treePath != null) {
			experimentsTree.expandPath(treePath);
		}
	}
}
