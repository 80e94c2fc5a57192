/*
 * Shows the model's ratio data in a row-numbered table, where ratios are named and described and
 * can be unchecked so they are not built. The table model is created once in the constructor and
 * placed in a padded panel by createWizardContent. Each time the page opens, the table is reloaded
 * from the model's ratio data; closing the page writes nothing back.
 */
package com.lorrivik.ui.experimentDesign.ratio;

import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.RatioDataTableModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignPage;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RatioDataPage extends ExperimentDesignPage {
	private final RatioDataTableModel tableModel;
	
	public RatioDataPage(ExperimentDesignModel model) {
		super(model, "Ratio Data Names", "Assign names and descriptions to your fold change data. Uncheck any ratios that you do not want to build.");
		tableModel = new RatioDataTableModel(true);
	}

	public JComponent createWizardContent() {
		WithRowNumberTable table = new WithRowNumberTable(getModel().getApplication(), tableModel);
		
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		content.add(table, BorderLayout.CENTER);
		return content;
	}
	
	@Override
	protected void pageOpened(ExperimentDesignModel model) {
	    // Loading here rather than in the constructor means the table shows the ratio list as it
	    // stands at each opening.
	    tableModel.setData(model.getRatioData());
	}	

	@Override
	protected void pageClosed(ExperimentDesignModel model) {
	}

	public int getLeftPaneItems() {
		return 2;
	}
	
	@Override
	public void setupWizardButtons() {
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3302, "NEXT");
		fireButtonEvent(3301, "FINISH");
	}
}
