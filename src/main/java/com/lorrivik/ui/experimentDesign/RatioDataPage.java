/*
 * Last wizard page: it shows the model's ratio data in a row-numbered table, where the user can
 * rename entries or uncheck them. The rows are reloaded from the model each time the page opens,
 * so changes made on earlier pages show up here.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.RatioDataTableModel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RatioDataPage extends ExperimentDesignPage
{

	/**
	 * Created once per page and reused by every visit; pageOpened swaps its data instead of
	 * building a new table.
	 */
	private final RatioDataTableModel tableModel = new RatioDataTableModel(true);

	public RatioDataPage(ExperimentDesignModel model)
	{
		super(model, "Ratio Data Names",
				"Assign names and descriptions to your fold change data. Uncheck any ratios that you do not want to build.");
	}

	public JComponent createWizardContent()
	{
		WithRowNumberTable withRowNumberTable = new WithRowNumberTable(getModel().getApplication(), tableModel);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		content.add(withRowNumberTable, BorderLayout.CENTER);
		return content;
	}

	@Override
	protected void pageOpened(ExperimentDesignModel model)
	{
		tableModel.setData(model.getRatioData());
	}

	@Override
	protected void pageClosed(ExperimentDesignModel model)
	{
	}

	public int getLeftPaneItems()
	{
		return 2; 
	}

	@Override
	public void setupWizardButtons()
	{
		// The codes here are the reverse of ExperimentPropertiesPage's for each button name: this
		// page sends 3301 for BACK and FINISH and 3302 for NEXT.
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3302, "NEXT");
		fireButtonEvent(3301, "FINISH");
	}
}
