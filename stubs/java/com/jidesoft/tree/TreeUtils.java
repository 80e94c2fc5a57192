// Stand-in for the commercial tree component's utilities: find a node by its user object, and save and
// restore which paths of a tree are expanded.
package com.jidesoft.tree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeUtils {

    /** The node of the tree that is, or holds as user object, the given object; null if none. */
    public static Object findTreeNode(JTree tree, Object object) {
        TreeModel model = tree.getModel();
        return model.getRoot() == null ? null : find(model, model.getRoot(), object);
    }

    private static Object find(TreeModel model, Object node, Object object) {
        if (Objects.equals(node, object)
                || node instanceof DefaultMutableTreeNode && Objects.equals(((DefaultMutableTreeNode) node).getUserObject(), object)) {
            return node;
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object found = find(model, model.getChild(node, i), object);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Enumeration<TreePath> saveExpansionStateByTreePath(JTree tree) {
        Object root = tree.getModel().getRoot();
        Enumeration<TreePath> expanded = root == null ? null : tree.getExpandedDescendants(new TreePath(root));
        return expanded == null ? Collections.emptyEnumeration() : Collections.enumeration(Collections.list(expanded));
    }

    public static void loadExpansionStateByTreePath(JTree tree, Enumeration<TreePath> expansionState) {
        while (expansionState.hasMoreElements()) {
            tree.expandPath(expansionState.nextElement());
        }
    }
}
