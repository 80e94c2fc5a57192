/*
 * Keeps an optional table model with the panel and counts the panel available only when that model
 * is set and has at least one row, so an unset or empty model makes it unavailable.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.impl;

import com.lorrivik.ui.CustomJPanel;

import java.awt.LayoutManager;

import javax.swing.table.TableModel;

public class CustomJPanelWithTable extends CustomJPanel {

	private TableModel tableModel;
	
	public CustomJPanelWithTable(LayoutManager layout) {
		super(layout);
	}

	@Override
	public boolean isAvailable() {
		return tableModel != null && tableModel.getRowCount() > 0;
	}

	/**
	 * @return the tableModel
	 */
	public TableModel getTableModel() {
		return tableModel;
	}

	/**
	 * @param tableModel the tableModel to set
	 */
	public void setTableModel(TableModel tableModel) {
		this.tableModel = tableModel;
	}
}
