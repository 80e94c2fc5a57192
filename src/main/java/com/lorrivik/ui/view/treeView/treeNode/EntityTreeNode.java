package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.Entity;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The Class EntityTreeNode.
 */
public class EntityTreeNode extends DefaultMutableTreeNode {
	
	/** The title. */
	private final String title;

	/**
	 * Instantiates a new entity tree node.
	 * 
	 * @param userObject
	 *            the user object
	 */
	public EntityTreeNode(Entity userObject) {
		this(userObject, null);
	}

	/**
	 * Instantiates a new entity tree node.
	 * 
	 * @param title
	 *            the title
	 */
	protected EntityTreeNode(String title) {
		this(null, title);
	}

	/**
	 * Instantiates a new entity tree node.
	 * 
	 * @param entity
	 *            the entity
	 * @param title
	 *            the title
	 */
	protected EntityTreeNode(Entity entity, String title) {
		// The entity is kept as the Swing user object, so getEntity only casts it back.
		super(entity);
		this.title = title;
	}

	/**
	 * Sets the entity.
	 * 
	 * @param entity
	 *            the new entity
	 */
	public void setEntity(Entity entity) {
		setUserObject(entity);
	}

	/**
	 * Gets the entity.
	 * 
	 * @return the entity
	 */
	public Entity getEntity() {
		return (Entity) userObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// A node with neither a title nor an entity has a null user object and fails here.
		return title != null ? title : userObject.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EntityTreeNode)) {
			return false;
		}

		EntityTreeNode that = (EntityTreeNode) o;

		// Equality is by title and entity, not by identity, so fresh nodes match tree nodes when
		// building paths. userObject must not be null.
		return (title != null ? title.equals(that.title) : that.title == null) && userObject.equals(that.userObject);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		// Multiplier 31 follows the usual pattern. For example, a null title gives 0*31 + the
		// entity hash.
		result = 31 * result + userObject.hashCode();
		return result;
	}

}
