package com.lorrivik.treeview;

import edu.stanford.genetics.treeview.LoadException;
import edu.stanford.genetics.treeview.ViewFrame;

import java.io.File;

import javax.swing.JFrame;

/**
 * Opens the TreeView window on a clustering's .cdt file; the caller places and shows it.
 */
public class TreeViewExecutor {

	public JFrame execute(File cdtFile) throws LoadException {
		// A LoadException from the ViewFrame constructor propagates, and then no frame is
		// returned.
		return new ViewFrame(cdtFile);
	}
}
