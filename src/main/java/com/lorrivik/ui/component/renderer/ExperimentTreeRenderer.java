/*
 * Chooses the tree icon for each node from the type of entity it holds, after the default tree
 * renderer has set the text, colours and selection look. Studies switch between opened and closed
 * icons as they expand. Experiments with no children get a plain icon, and other experiments get
 * an opened or closed one. Any other entity, such as the root's, gets the root icon.
 */
package com.lorrivik.ui.component.renderer;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.view.treeView.treeNode.EntityTreeNode;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ExperimentTreeRenderer extends DefaultTreeCellRenderer {

    /**
     * Icons are loaded once per renderer instance and reused for every node it draws.
     */
    private final ImageIcon rootIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_EXPERIMENT_ROOT);
    private final ImageIcon studyOpenIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_STUDY_OPENED);
    private final ImageIcon studyCloseIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_STUDY_CLOSED);
    private final ImageIcon experimentIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_EXPERIMENT);
    private final ImageIcon experimentOpenIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_EXPERIMENT_OPENED);
    private final ImageIcon experimentCloseIcon = AppIconTheme.loadIcon(Icons.MAIN_VIEW_TREE_EXPERIMENT_CLOSED);

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every node passed in must be an EntityTreeNode, or the cast fails.
        EntityTreeNode node = (EntityTreeNode) value;
        Entity entity = node.getEntity();
        if (entity instanceof Study) {
            setIcon(expanded ? studyOpenIcon : studyCloseIcon);
        } else if (entity instanceof Experiment) {
            setIcon(leaf ? experimentIcon : (expanded ? experimentOpenIcon : experimentCloseIcon));
        } else {
            setIcon(rootIcon);
        }
        return this;
    }
}
