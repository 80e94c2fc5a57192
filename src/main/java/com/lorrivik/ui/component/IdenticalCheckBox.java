/*
 * Check box carrying a numeric id fixed at construction. Each constructor matches a JCheckBox one
 * with the id added last.
 */
package com.lorrivik.ui.component;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class IdenticalCheckBox extends JCheckBox {
	/**
	 * Set once per constructor and never changed; equals and hashCode are not overridden, so the
	 * id plays no part in them.
	 */
	private final long id;

	public IdenticalCheckBox(Icon icon, long id) {
		super(icon);
		this.id = id;
	}

	public IdenticalCheckBox(Icon icon, boolean selected, long id) {
		super(icon, selected);
		this.id = id;
	}

	public IdenticalCheckBox(String text, long id) {
		super(text);
		this.id = id;
	}

	public IdenticalCheckBox(Action action, long id) {
		super(action);
		this.id = id;
	}

	public IdenticalCheckBox(String text, boolean selected, long id) {
		super(text, selected);
		this.id = id;
	}

	public IdenticalCheckBox(String text, Icon icon, long id) {
		super(text, icon);
		this.id = id;
	}

	public IdenticalCheckBox(String text, Icon icon, boolean selected, long id) {
		super(text, icon, selected);
		this.id = id;
	}

	public long getId() {
		return this.id;
	}
}
