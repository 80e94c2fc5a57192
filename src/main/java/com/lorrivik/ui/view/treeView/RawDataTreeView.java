/*
 * Shows the shared raw data root node's codesets and their lanes in a single-selection Swing tree,
 * with a JIDE quick filter field above it, and keeps that tree in step with the application's raw
 * tree selection model. A click flows from the tree listener into treeSelectionChanged, which
 * publishes the chosen entity and clears the experiment tree's selection. Forced selections made
 * elsewhere flow back through selectEntityInTree, which builds a node path for the entity and
 * selects it. reload refills the root node from the raw data service, then restores the expansion
 * and selection the user had before.
 */
package com.lorrivik.ui.view.treeView;

import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.tree.QuickTreeFilterField;
import com.jidesoft.tree.TreeUtils;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.TreeUtil;
import com.lorrivik.ui.component.renderer.RawDataTreeRenderer;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;
import com.lorrivik.ui.view.treeView.treeNode.RawDataTreeRootNode;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The Class RawDataTreeView.
 */
public class RawDataTreeView extends JPanel implements Texts {

    /**
     * Displays the filter's display model rather than rawDataTreeModel directly, so typing in the
     * filter field hides nodes without touching the underlying nodes.
     */
    private final JTree rawDataTree;
    /**
     * Wraps the application's shared root node; reload() notifies this model after the nodes are
     * rebuilt.
     */
    private final DefaultTreeModel rawDataTreeModel;

    private final Application application;
    private final AppSingleSelectionModel<Entity> rawTreeSelection;

    /**
     * Instantiates a new raw data tree view.
     */
    public RawDataTreeView(Application application) {
        this.application = application;
        this.rawTreeSelection = application.getSelection().getRawTreeSelection();

        rawDataTreeModel = new DefaultTreeModel(application.getRawDataTreeRootNode());

        // Wrap raw data tree model in a filter field
        QuickTreeFilterField rawDataFilter = new QuickTreeFilterField(rawDataTreeModel);
        rawDataFilter.setHintText("Type here to filter");
        // Parents stay visible even when none of their children match, and any node can match, so
        // typing part of a codeset name shows that codeset itself.
        rawDataFilter.setHideEmptyParentNode(false);
        rawDataFilter.setMatchesLeafNodeOnly(false);
        rawDataFilter.setCaseSensitive(false);

        // filtered tree
        rawDataTree = new JTree(rawDataFilter.getDisplayTreeModel());
        rawDataFilter.setTree(rawDataTree);
        rawDataTree.setShowsRootHandles(true);
        rawDataTree.setRootVisible(true);
        rawDataTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // install the searchable for the treeView
        SearchableUtils.installSearchable(rawDataTree);

        rawDataTree.setCellRenderer(new RawDataTreeRenderer());
        rawDataTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                treeSelectionChanged(e);
            }
        });

        // Mirrors selections forced from elsewhere in the application, so selecting an entity
        // outside this view moves this tree to it; a null selection clears the tree.
        rawTreeSelection.addForcedSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(final Entity newSelection) {
                selectEntityInTree(newSelection);
            }
        });

        setLayout(new BorderLayout());
        add(rawDataFilter, BorderLayout.NORTH);

        JScrollPane scrollPane = new JScrollPane(rawDataTree);
        add(scrollPane, BorderLayout.CENTER);
    }

    private void selectEntityInTree(Entity newSelection) {
        if (newSelection == null) {
            rawDataTree.clearSelection();
            return;
        }

        RawDataTreeRootNode rootNode = application.getRawDataTreeRootNode();

        if (newSelection instanceof Codeset) {
            // The path is made of new EntityTreeNode instances, which equal the tree's own nodes
            // under EntityTreeNode.equals because it compares title and entity rather than
            // identity.
            TreePath treePath = TreeUtil.buildTreePath(rootNode, new EntityTreeNode(newSelection));
            TreeUtil.expandScrollAndSelect(rawDataTree, treePath);
        } else if (newSelection instanceof Lane) {
            // A lane's path runs root, its codeset, then the lane, matching the two levels that
            // loadRawData builds.
            Codeset codeset = ((Lane) newSelection).getCodeset();
            TreePath treePath = TreeUtil.buildTreePath(rootNode, new EntityTreeNode(codeset), new EntityTreeNode(newSelection));
            TreeUtil.expandScrollAndSelect(rawDataTree, treePath);
        } else if (rootNode.getEntity().equals(newSelection)) {
            TreePath treePath = TreeUtil.buildTreePath(rootNode);
            TreeUtil.expandScrollAndSelect(rawDataTree, treePath);
        }
    }

    private void treeSelectionChanged(TreeSelectionEvent e) {
        Entity selectedEntity = null;

        // Null when the selection was cleared; in that case null is published and the experiment
        // tree is left as it is.
        final TreePath path = e.getNewLeadSelectionPath();
        if (path != null) {
            EntityTreeNode selectedNode = (EntityTreeNode) path.getLastPathComponent();
            selectedEntity = selectedNode.getEntity();

            // disable other tree's selection when RawTree select changed
            application.getSelection().getExperimentTreeSelection().forceSelection(null);
        }

        rawTreeSelection.setSelected(selectedEntity);
    }

    public void reload() {
        // Expansion and selection are captured first because DefaultTreeModel.reload collapses the
        // tree and drops its selection.
        Enumeration<TreePath> expansionState = TreeUtils.saveExpansionStateByTreePath(rawDataTree);
        TreePath selectionPath = rawDataTree.getSelectionPath();

        // load raw tree
        RawDataTreeRootNode rootNode = application.getRawDataTreeRootNode();
        RawDataService rawDataService = application.getServiceFactory().createRawDataService();
        // This one-argument overload loads every codeset with its lane nodes, without any analyte
        // filter.
        rootNode.loadRawData(rawDataService.loadCodesetListWithLanes());
        rawDataTreeModel.reload();

        TreeUtils.loadExpansionStateByTreePath(rawDataTree, expansionState);
        if (selectionPath != null) {
            // If the old node is gone after the reload, its parent is selected instead; for
            // example, a removed lane at root/codeset/lane falls back to root/codeset.
            if (TreeUtil.isPathValid(rawDataTree, selectionPath)) {
                TreeUtil.expandScrollAndSelect(rawDataTree, selectionPath);
            } else {
                TreeUtil.expandScrollAndSelect(rawDataTree, selectionPath.getParentPath());
            }
        } else {
            rawDataTree.clearSelection();
        }
    }
}
