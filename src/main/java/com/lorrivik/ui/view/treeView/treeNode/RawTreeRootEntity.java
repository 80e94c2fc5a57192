package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.CodesetListProvider;

/**
 * The Class RawTreeRootEntity.
 */
public abstract class RawTreeRootEntity extends RootTreeNodeEntity implements CodesetListProvider {

}
