/*
 * Wizard page holding one parameter panel per set, each built by the subclass's createPanel.
 * Panels are built when the page opens and are shown in tabs when there is more than one set. Each
 * panel writes its values back to the model when the page closes, and the page is valid only if
 * every panel is.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.ui.component.TabbedPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class ExperimentParametersPage extends ExperimentDesignPage {

	private JPanel content;
	private ExperimentParameterPanel[] parameterPanels;
	
	public ExperimentParametersPage(ExperimentDesignModel model, String title, String description) {
		super(model, title, description);
	}

	public JComponent createWizardContent() {
		content = new JPanel(new BorderLayout());
		return content;
	}
	
	@Override
	protected void pageOpened(ExperimentDesignModel model) {
		// Panels are rebuilt when none exist yet, when the set count changed or when the codeset
		// changed. Only the first panel is checked for a codeset change because all were built
		// together. Otherwise the existing panels are kept, so edits from an earlier visit stay on
		// screen.
		int setCount = model.getNumberOfSets();
		// the same number of sets can belong to different codesets,
		// so the panels are also recreated if the codeset was changed
		if (parameterPanels == null 
				|| setCount != parameterPanels.length
				|| parameterPanels[0].isCodesetChanged()) {
			content.removeAll();
			parameterPanels = new ExperimentParameterPanel[setCount];
			if (setCount > 1) {
				JideTabbedPane tabbedPane = new TabbedPane();
				for (int i = 0; i < setCount; i++) {
					parameterPanels[i] = createPanel(model, i);
					// Tab titles are one-based, so set index 0 shows as Set1.
					tabbedPane.addTab("Set" + (i+1), parameterPanels[i]);
				}
				content.add(tabbedPane, BorderLayout.CENTER);
			}
			else {
				parameterPanels[0] = createPanel(model, 0);
				content.add(parameterPanels[0], BorderLayout.CENTER);
			}
		}
	}

	@Override
	protected void pageClosed(ExperimentDesignModel model) {
		for (ExperimentParameterPanel panel : parameterPanels) {
			panel.updateModel();
		}
	}

	@Override
	protected boolean isPageValid(ExperimentDesignModel model) {
		for (ExperimentParameterPanel panel : parameterPanels) {
			if (!panel.isPanelValid()) {
				return false;
			}
		}
		return true;
	}
	
	protected abstract ExperimentParameterPanel createPanel(ExperimentDesignModel model, int setIndex);
}
