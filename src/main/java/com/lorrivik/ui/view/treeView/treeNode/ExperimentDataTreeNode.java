package com.lorrivik.ui.view.treeView.treeNode;

/**
 * The Class ExperimentDataTreeNode.
 */
public class ExperimentDataTreeNode extends EntityTreeNode {

	/**
	 * Instantiates a new experiment data tree node.
	 * 
	 * @param experimentData
	 *            the experiment data
	 */
	public ExperimentDataTreeNode(ExperimentData experimentData) {
		// The kind becomes the node title, so equality with another node includes the kind.
		super(experimentData, experimentData.getKind().toString());
	}
}
