package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.Entity;

/**
 * The Class RootTreeNodeEntity.
 */
public class RootTreeNodeEntity extends Entity {
	
	/** The id. */
	private final long id;

	/**
	 * Instantiates a new root tree node entity.
	 */
	public RootTreeNodeEntity() {
		// The negated nanoTime gives a negative id that differs between instances created at
		// different times.
		id = -System.nanoTime();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lorrivik.model.Entity#getId()
	 */
	@Override
	public long getId() {
		return id;
	}

}
