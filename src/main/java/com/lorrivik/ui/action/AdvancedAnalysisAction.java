/*
 * Gates the analysis wizard of its subclasses behind a configured R installation. execute first
 * asks the R integration service whether a saved R home exists, and if not shows an R settings
 * dialog chosen by platform; the inherited wizard flow runs only when that dialog ends with
 * success. createWizard swaps the base wizard for the advanced one, fed with the same data kind
 * and selected IDs that the subclass supplies.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationService;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.analysis.dialog.AbstractAnalysisDialog;
import com.lorrivik.ui.analysis.dialog.RSettingsDialog;
import com.lorrivik.ui.analysis.dialog.RSettingsDialogMac;
import com.lorrivik.ui.analysis.dialog.RSettingsDialogWin;
import com.lorrivik.ui.analysis.wizzard.AdvancedAnalysisWizard;
import com.lorrivik.ui.analysis.wizzard.AnalysisWizard;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Base of the advanced (R plug-in) analysis actions: makes sure an R installation is set up, then
 * opens the advanced analysis wizard.
 */
public abstract class AdvancedAnalysisAction extends AnalysisAction {

	protected AdvancedAnalysisAction() {
		super("Advanced Analysis");
	}

	@Override
	protected AnalysisWizard createWizard(JFrame parent, Application application, Experiment experiment) {
		return new AdvancedAnalysisWizard(parent, application, experiment, getDataKind(), getSelectedIDs());
	}

	@Override
	protected void execute(ActionEvent e) {
		AdvancedAnalysisIntegrationService rService = getMainApplication().getServiceFactory().createRIntegrationService();
		if (!rService.checkSavedRHome()) {
			JFrame parent = (JFrame) getMainApplication().getFrame();
			// Windows gets its own settings dialog, and every other operating system gets the Mac
			// one.
			RSettingsDialog dialog = SystemInfo.isWindowsOS() ? new RSettingsDialogWin(parent) : new RSettingsDialogMac(parent);
			dialog.showDialog();
			// Any status other than success stops here, so the wizard never opens without an R
			// home having been set.
			if (dialog.getStatus() != AbstractAnalysisDialog.OPERATION_SUCCESS) {
				return;
			}
		}
		super.execute(e);
	}
}
