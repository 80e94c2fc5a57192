package com.lorrivik.ui.view.treeView.treeNode;

/**
 * The Enum ExperimentsSortingMode.
 */
public enum ExperimentsSortingMode {
	
	/** The alphabetic. */
	ALPHABETIC,
	
	/** The date. */
	DATE;
}
