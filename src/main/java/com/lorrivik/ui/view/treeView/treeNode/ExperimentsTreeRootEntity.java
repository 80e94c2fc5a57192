package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.StudiesProvider;

/**
 * The Class ExperimentsTreeRootEntity.
 */
public abstract class ExperimentsTreeRootEntity extends RootTreeNodeEntity implements StudiesProvider {
	
}
