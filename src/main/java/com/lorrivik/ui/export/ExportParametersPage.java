/*
 * Shows the parameters panel of the currently chosen export type provider as the wizard's final
 * step. The panel is swapped into a fixed container each time the page opens. Page validity is
 * delegated to the same provider. As the last step, the page keeps Finish and Back enabled and
 * Next disabled.
 */
package com.lorrivik.ui.export;

import com.jidesoft.dialog.ButtonEvent;
import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ExportParametersPage extends ExportWizardPage {

    private final JPanel content = new JPanel(new BorderLayout());

    public ExportParametersPage(ExportWizardModel model) {
        super(model, "Export Parameters", "Please specify export parameters.");
    }

    @Override
    public JComponent createWizardContent() {
        return content;
    }

    @Override
    public void setupWizardButtons() {
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
    }

    @Override
    protected boolean isPageValid(ExportWizardModel model) {
        return model.getExportTypeProvider().isValidState(model);
    }

    @Override
    protected void pageOpened(ExportWizardModel model) {
        // Clearing first keeps a panel from an earlier opening, possibly of another export type,
        // from staying beside the new one.
        content.removeAll();
        content.add(getModel().getExportTypeProvider().getParametersPanel(), BorderLayout.CENTER);
        content.revalidate();
    }
}
