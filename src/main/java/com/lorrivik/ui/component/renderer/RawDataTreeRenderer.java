/*
 * Chooses the tree icon for each node from the type of entity it holds, after the default tree
 * renderer has set the text and selection look. Codesets show an opened or closed icon depending
 * on whether they are expanded, lanes show a single icon, and any other entity shows the root
 * icon.
 */
package com.lorrivik.ui.component.renderer;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class RawDataTreeRenderer extends DefaultTreeCellRenderer {

    private final ImageIcon rootIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_RAW_ROOT);
    private final ImageIcon codesetOpenIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_RLF_FILE_OPENED);
    private final ImageIcon codesetCloseIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_RLF_FILE_CLOSED);
    private final ImageIcon laneIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_RCC_FILE);

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    	super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every node must be an EntityTreeNode, or the cast fails; only codesets depend on the
        // expanded flag.
        EntityTreeNode node = (EntityTreeNode) value;
        Entity entity = node.getEntity();
        if (entity instanceof Codeset) {
            setIcon(expanded ? codesetOpenIcon : codesetCloseIcon);
        } else if (entity instanceof Lane) {
            setIcon(laneIcon);
        } else {
            setIcon(rootIcon);
        }
        return this;
    }

}
