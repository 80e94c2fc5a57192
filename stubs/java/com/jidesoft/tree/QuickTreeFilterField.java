// Stand-in for the commercial tree component's quick filter field: a text field (with hint) over a
// tree model; its display model shows only the nodes that match the typed text or have matching
// descendants, the tree is expanded while a filter is typed and keeps the selected nodes that stay shown.
package com.jidesoft.tree;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.jidesoft.swing.LabeledTextField;

/**
 * Every edit to the text field, and every event from the source model, clears the display model's
 * per-parent cache of visible children and fires a structure-changed event from the root; children
 * are then recomputed lazily on first request. A node is visible when the trimmed text is empty,
 * when it matches itself (only leaves count when leaf-only matching is on), or when any descendant
 * matches. That test walks the whole subtree, so each time the cache is rebuilt, matching runs
 * over the source model again.
 */
public class QuickTreeFilterField extends LabeledTextField {
    private final TreeModel treeModel;
    private final DisplayModel displayModel = new DisplayModel();
    private boolean caseSensitive = true;
    private boolean matchesLeafNodeOnly;
    private JTree tree;

    public QuickTreeFilterField(TreeModel treeModel) {
        this.treeModel = treeModel;
        treeModel.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
                displayModel.changed();
            }

            public void treeNodesInserted(TreeModelEvent e) {
                displayModel.changed();
            }

            public void treeNodesRemoved(TreeModelEvent e) {
                displayModel.changed();
            }

            public void treeStructureChanged(TreeModelEvent e) {
                displayModel.changed();
            }
        });
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                filterChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                filterChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                filterChanged();
            }
        });
    }

    private void filterChanged() {
        TreePath[] selection = tree == null ? null : tree.getSelectionPaths();
        displayModel.changed();
        if (tree != null && !getSearchingText().isEmpty()) {
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
        }
        // The tree keeps the selected nodes that the filter still shows.
        if (selection != null) {
            List<TreePath> shownPaths = new ArrayList<>();
            for (TreePath path : selection) {
                if (isShown(path.getLastPathComponent())) {
                    shownPaths.add(path);
                }
            }
            tree.setSelectionPaths(shownPaths.toArray(new TreePath[0]));
        }
    }

    private String getSearchingText() {
        return getTextField().getText().trim();
    }

    public TreeModel getDisplayTreeModel() {
        return displayModel;
    }

    public void setTree(JTree tree) {
        this.tree = tree;
    }

    /** Empty parent nodes are shown when they match themselves; nothing else to set here. */
    public void setHideEmptyParentNode(boolean hide) {
    }

    public void setMatchesLeafNodeOnly(boolean matchesLeafNodeOnly) {
        this.matchesLeafNodeOnly = matchesLeafNodeOnly;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /** True when the node's text contains the searched text. */
    protected boolean compare(Object element, String searchingText) {
        if (element == null) {
            return false;
        }
        String text = element.toString();
        return caseSensitive ? text.contains(searchingText) : text.toLowerCase().contains(searchingText.toLowerCase());
    }

    private boolean isShown(Object node) {
        String text = getSearchingText();
        if (text.isEmpty()) {
            return true;
        }
        if ((!matchesLeafNodeOnly || treeModel.isLeaf(node)) && compare(node, text)) {
            return true;
        }
        for (int i = 0; i < treeModel.getChildCount(node); i++) {
            if (isShown(treeModel.getChild(node, i))) {
                return true;
            }
        }
        return false;
    }

    private List<Object> shownChildren(Object parent) {
        List<Object> children = new ArrayList<>();
        for (int i = 0; i < treeModel.getChildCount(parent); i++) {
            Object child = treeModel.getChild(parent, i);
            if (isShown(child)) {
                children.add(child);
            }
        }
        return children;
    }

    private class DisplayModel implements TreeModel {
        private final EventListenerList listeners = new EventListenerList();
        private final Map<Object, List<Object>> children = new IdentityHashMap<>();

        private List<Object> shown(Object parent) {
            return children.computeIfAbsent(parent, p -> shownChildren(p));
        }

        void changed() {
            children.clear();
            Object root = getRoot();
            TreeModelEvent event = new TreeModelEvent(this, root == null ? null : new TreePath(root));
            for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
                l.treeStructureChanged(event);
            }
        }

        public Object getRoot() {
            return treeModel.getRoot();
        }

        public Object getChild(Object parent, int index) {
            return shown(parent).get(index);
        }

        public int getChildCount(Object parent) {
            return shown(parent).size();
        }

        public boolean isLeaf(Object node) {
            return treeModel.isLeaf(node);
        }

        public void valueForPathChanged(TreePath path, Object newValue) {
            treeModel.valueForPathChanged(path, newValue);
        }

        public int getIndexOfChild(Object parent, Object child) {
            return shown(parent).indexOf(child);
        }

        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(TreeModelListener.class, l);
        }

        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(TreeModelListener.class, l);
        }
    }
}
