/*
 * Base for the experiment wizard's pages. Each page shares one design model and listens to its own
 * page events, turning open and close events into the pageOpened and pageClosed hooks that
 * subclasses override. The wizard dialog shows a wait cursor while a hook runs.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.Texts;
import com.lorrivik.ui.UIConstants;

import java.awt.Cursor;

public abstract class ExperimentDesignPage extends AbstractWizardPage 
		implements PageListener, Texts, UIConstants {

	private final ExperimentDesignModel model;

	protected ExperimentDesignPage(ExperimentDesignModel model, String title, String description) {
		super(title, description, AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_BANNER_ICON));
		this.model = model;
		addPageListener(this);
	}
	
	/**
	 * The cursor is reset in the finally block, so an exception in a hook does not leave the
	 * dialog stuck on the wait cursor; other event ids fall through untouched.
	 */
	public void pageEventFired(PageEvent pageEvent) {
		WizardDialog wizardDialog = model.getWizard().getDialog();

		wizardDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// page opened / page closed event ids
			if (pageEvent.getID() == 3199) {
				pageOpened(model);
			}
			else if (pageEvent.getID() == 3200) {
				pageClosed(model);
			}
		}
		finally {
			wizardDialog.setCursor(Cursor.getDefaultCursor());
		}
	}

	protected void pageOpened(ExperimentDesignModel model) {
		// default implementation is empty
	}
	
	protected void pageClosed(ExperimentDesignModel model) {
		// default implementation is empty
	}

	protected boolean isPageValid(ExperimentDesignModel model) {
		return true;
	}

	public ExperimentDesignModel getModel() {
		return model;
	}

	/**
	 * BACK and NEXT are fired with one event code and FINISH with another.
	 */
	@Override
	public void setupWizardButtons() {
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3301, "NEXT");
		fireButtonEvent(3302, "FINISH");
	}
}
