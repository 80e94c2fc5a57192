/*
 * Base class for the export actions. It gathers the current experiment, the subclass's selected
 * data, data kind and tuple index, and passes them to ExportWizardFactory, which builds a wizard
 * parented on the triggering window. Subclasses attach their own selection listeners to drive
 * enablement and implement getSelectedData and getDataKind. getTupleDataIndex defaults to 0. The
 * constructor registers the action under the given id and leaves it disabled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.export.ExportWizard;
import com.lorrivik.ui.export.ExportWizardFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.hibernate.Session;

/**
 * Opens export wizard dialog to export the experimental data
 */
public abstract class ExportAction extends AppAction {
    private final String actionId;

    /**
     * Creates a new action
     */
    protected ExportAction(final Application application,
	    String actionId, String actionName) {
	super(actionName);
	this.actionId = actionId;
	putValue(SHORT_DESCRIPTION, actionName);
	putValue("ShortName", "Export");
	application.getActionMap().put(actionId, this);
	setEnabled(false);
    }

    @Override
    public void execute(ActionEvent e) {
	Application application = getMainApplication();

	Window window = getParentWindow(e, application);

	Experiment experiment = null;
	// Only the first experiment of the selection is used. With no selected experiment, null
	// reaches getDataKind, and each subclass maps that case itself.
	if (application.getSelection().getExperiment() != null) {
	    experiment = application.getSelection().getExperiment().getExperiments().get(0);
	    populateExperiment(experiment);
	}
	ExportWizard wizard = null;
	ExpressionDataKind dataKind = getDataKind(experiment);
	Object[] selectedData = getSelectedData();
	int tupleDataIndex = getTupleDataIndex();

	// The factory has separate overloads for frame and dialog parents. Any other window, including
	// null, leaves wizard null and ends in the IllegalStateException below.
	if (window instanceof JFrame) {
	    wizard = ExportWizardFactory.createWizard((JFrame) window, application, dataKind, selectedData, null, null, tupleDataIndex);
	} else if (window instanceof JDialog) {
	    wizard = ExportWizardFactory.createWizard((JDialog) window, application, dataKind, selectedData, null, null, tupleDataIndex);
	}

	if (wizard != null) {
	    wizard.execute();
	} else {
	    throw new IllegalStateException("Could not start export wizard, parent window is null.");
	}
    }

    private void populateExperiment(Experiment experiment) {
	// The experiment is refreshed in a short-lived Hibernate session, and its codeset collection
	// is iterated while that session is open so it is loaded before the close.
	Session session = ServiceFactory.getInstance().openSession();
	session.refresh(experiment);
	for (Codeset codeset : experiment.getCodeset()) {
	    codeset.getId();
	}
	session.close();
    }

    protected abstract Object[] getSelectedData();

    protected abstract ExpressionDataKind getDataKind(Experiment experiment);

    /**
     * Index handed to the wizard factory; the ratio export overrides it with 1.
     */
    protected int getTupleDataIndex() {
	return 0;
    }

    @Override
    public String getActionId() {
	return actionId;
    }

    @Override
    public Icons getSmallIcon() {
	return Icons.ACTION_EXPORT_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
	return Icons.ACTION_EXPORT_LARGE;
    }
}
