/*
 * Static helpers that expand, scroll to, select and check paths in a JTree.
 */
package com.lorrivik.ui.component;

import com.jidesoft.tree.TreeUtils;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeUtil {

    public static void expandScrollAndSelect(JTree tree, TreePath treePath) {
        if(treePath == null || treePath.getPathCount() == 0) {
            return;
        }
        // Expands each ancestor from the root down, for example the paths root and root-a for
        // root, a, b, so every ancestor has a visible row before its row is looked up.
        for(int i = 1; i < treePath.getPathCount(); i++){
            Object[] items = new Object[i];
            for(int j = 0; j < i; j++)  {
                items[j] = treePath.getPathComponent(j);
            }
            TreePath ancestorPath = new TreePath(items);
            int index = tree.getRowForPath(ancestorPath);
            tree.expandRow(index);
        }
        tree.scrollPathToVisible(treePath);
        tree.setSelectionRow(tree.getRowForPath(treePath));

    }

    public static void expandAll(JTree tree) {
        // The row count is read again on each pass, so rows revealed by an expansion are expanded
        // as well.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    public static boolean isPathValid(JTree tree, TreePath parentTreePath) {
        // The path's last node must be an EntityTreeNode; the path counts as valid while that
        // node's entity can still be found in the tree.
        EntityTreeNode node = (EntityTreeNode) parentTreePath.getLastPathComponent();
        return TreeUtils.findTreeNode(tree, node.getEntity()) != null;
    }

    public static TreePath buildTreePath(Object... nodes) {
        return new TreePath(nodes);
    }
}
