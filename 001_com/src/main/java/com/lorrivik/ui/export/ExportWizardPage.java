/*
 * Base for the export wizard's pages. Each page registers itself as its own page listener, so open
 * and close events reach the pageOpened and pageClosed hooks. Subclasses override those hooks,
 * along with isPageValid and the button setup.
 */
package com.lorrivik.ui.export;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.Texts;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;

import java.awt.Cursor;

public abstract class ExportWizardPage extends AbstractWizardPage
		implements
			PageListener,
			Texts,
			UIConstants {

	private final ExportWizardModel model;

	protected ExportWizardPage(ExportWizardModel model, String title, String description) {
		super(title, description, AppIconTheme.loadIcon(Icons.EXPORT_WIZARD));
		this.model = model;
		addPageListener(this);
	}

	@Override
	public void pageEventFired(PageEvent pageEvent) {
		// A wait cursor covers the hook, and the finally block restores the default cursor even
		// when a hook throws.
		WizardDialog wizardDialog = model.getWizard().getDialog();
		wizardDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// 3199: page opened, 3200: page closed
			if (pageEvent.getID() == 3199) {
				pageOpened(model);
			} else if (pageEvent.getID() == 3200) {
				pageClosed(model);
			}
		} finally {
			wizardDialog.setCursor(Cursor.getDefaultCursor());
		}
	}

	protected void pageOpened(ExportWizardModel model) {
	}

	protected void pageClosed(ExportWizardModel model) {
	}

	/**
	 * By default the page is reported valid for any model.
	 */
	protected boolean isPageValid(ExportWizardModel model) {
		return true;
	}

	public ExportWizardModel getModel() {
		return model;
	}

	// 3301 enables a button, 3302 disables it
	@Override
	public void setupWizardButtons() {
		// By default Back and Next are enabled and Finish stays disabled.
		fireButtonEvent(3301, "BACK");
		fireButtonEvent(3301, "NEXT");
		fireButtonEvent(3302, "FINISH");
	}

	@Override
	public int getLeftPaneItems() {
		return 2;
	}
}
