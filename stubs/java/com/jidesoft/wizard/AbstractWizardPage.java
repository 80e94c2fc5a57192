// Stand-in for the wizard component's AbstractWizardPage (commercial, not served): a page of a
// WizardDialog whose content is built on first display by createWizardContent.
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JComponent;

public abstract class AbstractWizardPage extends AbstractDialogPage {

    protected AbstractWizardPage(String title, String description, Icon icon) {
        super(title, description, icon);
    }

    /** The page's content, created once, the first time the page is shown. */
    public abstract JComponent createWizardContent();

    public void lazyInitialize() {
        setLayout(new BorderLayout());
        add(createWizardContent(), BorderLayout.CENTER);
    }

    /** Enables or disables the wizard's buttons (through fireButtonEvent) when the page is shown. */
    public void setupWizardButtons() {
    }

    /** What the wizard's left pane shows next to this page: 2 (bit 2) lists the steps over the graphic. */
    public int getLeftPaneItems() {
        return 2;
    }
}
