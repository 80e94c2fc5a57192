package com.lorrivik.ui.export;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * One export format offered on the wizard's export type page: its name is shown in the list, its
 * description below it, and an optional parameters page follows when it has parameters.
 */
public abstract class ExportTypeProvider {

    private final String name;
    private final String description;

    protected ExportTypeProvider(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public abstract boolean hasParameters();

    /**
     * ExportParametersPage calls this each time its page opens and places the result in the
     * center.
     */
    public abstract JPanel getParametersPanel();

    public abstract void doExport(ActionEvent event);

    /**
     * Whether the parameters page may finish; a provider without checks is always valid.
     */
    public boolean isValidState(ExportWizardModel model) {
        return true;
    }

    @Override
    public String toString() {
        // The export type list holds providers directly, so this name is what each row shows. A
        // name starting with "<html>" is rendered as HTML by the list's label renderer.
        return name;
    }
}
