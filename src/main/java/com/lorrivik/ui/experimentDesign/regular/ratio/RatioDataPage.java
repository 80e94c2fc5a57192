/*
 * Wizard page of the experiment design that shows ratio data in a row-numbered table. Each time it
 * opens, it reads the experiment's analyte types and shows a notice when they pass the SNV or
 * Fusion check. It then reloads the table from the shared design model. Closing the page does
 * nothing, and its buttons let the user only go back or finish.
 */
package com.lorrivik.ui.experimentDesign.regular.ratio;

import com.jidesoft.dialog.ButtonEvent;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.RatioDataTableModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RatioDataPage extends ExperimentDesignPage {
    /**
     * These are the parts of the notice text, with the analyte name placed between them, for
     * example "Experiment data contains probes for SNV only." followed by a new line.
     */
    private static final String SNV_FUSSION_MESSAGE_TITTLE = "Ratio data not created";
    private static final String SNV_FUSSION_MESSAGE_PART1 = "Experiment data contains probes for";
    private static final String SNV_FUSSION_MESSAGE_PART2 = "only.\nRatio data will not be generated for this experiment.";
    
    /**
     * The page keeps one table model for its whole life and refills it on every opening.
     */
    private final RatioDataTableModel tableModel = new RatioDataTableModel(true);
	
	public RatioDataPage(ExperimentDesignModel model) {
        super(model, "Ratio Data Names", "Assign names and descriptions to your fold change data. Uncheck any ratios that you do not want to build." +
        	"\nRatio data can be generated only for mRNA, Protein, miRNA and CNV probes." +
        	"\nRatio cannot be generated for SNV and Fusion probes.");
    }
	
	public JComponent createWizardContent() {
		// The table reads from the same model that pageOpened fills.
		WithRowNumberTable ratioDataRowNumberTable = new WithRowNumberTable(getModel().getApplication(), tableModel);
		
		JPanel pane = new JPanel(new BorderLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        pane.add(ratioDataRowNumberTable, BorderLayout.CENTER);
        
        return pane;
    }

	@Override
	protected void pageOpened(ExperimentDesignModel model) {
	    List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(model.getExperiment());
	    
	    // The SNV and Fusion checks are independent, so both notices can appear in turn.
	    if (AnalyteTypeUtil.containsExactlyOneAnalyteType(analyteTypes, AnalyteType.SNV)) {
	        DialogUtil.showMessage(this, SNV_FUSSION_MESSAGE_TITTLE, SNV_FUSSION_MESSAGE_PART1 + " SNV " + SNV_FUSSION_MESSAGE_PART2,
                    null, true);
	    }
	    if (AnalyteTypeUtil.containsExactlyOneAnalyteType(analyteTypes, AnalyteType.FUSION)) {
	        DialogUtil.showMessage(this, SNV_FUSSION_MESSAGE_TITTLE, SNV_FUSSION_MESSAGE_PART1  + " Fusion " + SNV_FUSSION_MESSAGE_PART2,
	                null, true);
	    }
		// The table is loaded after any notices, so ratio data is shown even when a notice
		// appeared.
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
		// Next stays disabled, so from this page the wizard can only go back or finish.
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
		fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
    }
}
