/*
 * Abstract root entity for the merged-experiment tree that joins the root-node entity base with
 * ExperimentsProvider; MergedExperimentTreeRootNode supplies its experiment list.
 */
package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.ExperimentsProvider;

public abstract class MergedExperimentTreeRootEntity extends RootTreeNodeEntity implements ExperimentsProvider {
}
