package com.lorrivik.ui.export;

import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.AbstractWizardPage;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.Texts;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;

import java.awt.Cursor;

/**
 * Export wizard page. Export data displayed in the view to file.
 */
public abstract class ExportWizardPage extends AbstractWizardPage
        implements PageListener, Texts, UIConstants {

  /** Export wizard model. */
  private ExportWizardModel model;

  /**
   * Create wizard page.
   *
   * @param title        page title
   * @param model        export wizard model
   * @param description  page description
   */
  protected ExportWizardPage(ExportWizardModel model, String title,
                             String description) {
    // Every page shares the one export wizard icon.
    super(title, description, AppIconTheme.loadIcon(Icons.EXPORT_WIZARD));
    this.model = model;
    addPageListener(this);
  }

  /** {@inheritDoc} */
  public void pageEventFired(PageEvent pageEvent) {
    // The wait cursor is reset in the finally block, so an exception in a page hook cannot leave
    // the dialog busy.
    WizardDialog wizardDialog = model.getWizard().getDialog();
    wizardDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      if (pageEvent.getID() == PageEvent.PAGE_OPENED) {
        pageOpened(model);
      } else if (pageEvent.getID() == PageEvent.PAGE_CLOSING) {
        pageClosed(model);
      }
    } finally {
      wizardDialog.setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Called when this page is opened.
   *
   * @param model  export wizard model
   */
  protected void pageOpened(ExportWizardModel model) {
  }

  /**
   * Called when this page is to be closed.
   *
   * @param model  export wizard model
   */
  protected void pageClosed(ExportWizardModel model) {
  }

  /** Return true if this page is valid. */
  protected boolean isPageValid(ExportWizardModel model) {
    // Default accepts the page; subclasses override this to block navigation.
    return true;
  }

  /**
   * Return export wizard model.
   *
   * @return export wizard model
   */
  public ExportWizardModel getModel() {
    return model;
  }

  /** {@inheritDoc} */
  public void setupWizardButtons() {
    fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
    // Default button state: back and next enabled, finish disabled until a later page allows it.
    fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
    fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
  }

  /** {@inheritDoc} */
  public int getLeftPaneItems() {
    // Number of items shown in the wizard's left pane.
    return 2;
  }
}
