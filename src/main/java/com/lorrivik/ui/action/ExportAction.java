/*
 * Base class for export actions. Subclasses supply the selected data, the expression data kind for
 * an experiment and, optionally, a tuple index. Execution refreshes the selected experiment, if
 * there is one, in a short Hibernate session. It then builds an export wizard for the parent frame
 * or dialog and runs it.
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
import java.util.Optional;

import javax.swing.ActionMap;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.hibernate.Session;

public abstract class ExportAction extends AppAction {
	
	/**
	 * The key under which the constructor registers this action in the action map, also returned
	 * by getActionId.
	 */
	private final String actionId;
	
	protected ExportAction(Application application, String actionId, String actionName) {
		super(actionName);
		this.actionId = actionId;
		putValue(SHORT_DESCRIPTION, actionName);
		putValue("ShortName", "Export");
		ActionMap actionMap = application.getActionMap();
		actionMap.put(actionId, this);
		setEnabled(false);
	}
	
	protected abstract Object[] getSelectedData();
	
	/**
	 * Called with null when no experiment is selected, so implementations receive that case too.
	 */
	protected abstract ExpressionDataKind getDataKind(Experiment experiment);
	
	/**
	 * Defaults to index 0; subclasses override it to choose another.
	 */
	protected int getTupleDataIndex() {
		return 0;
	}
	
	@Override
	public void execute(ActionEvent e) {
		Application application = getMainApplication();
		Window window = getParentWindow(e, application);
		
		Experiment experiment = null;
		
		Optional<Experiment> selectedExperiment = application.getSelection().getExperiment();
		
		if (selectedExperiment.isPresent()) {
			experiment = selectedExperiment.get();
			populateExperiment(experiment);
		}
		
		ExportWizard wizard = null;
		ExpressionDataKind dataKind = getDataKind(experiment);
		Object[] selectedData = getSelectedData();
		int tupleDataIndex = getTupleDataIndex();
		
		// Only a JFrame or JDialog parent yields a wizard; any other window, or null, leaves it
		// null and the exception below is thrown.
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
		Session session = ServiceFactory.getInstance().openSession();
		// refresh reloads the experiment's state from the database within this new session.
		session.refresh(experiment);
		
		// Touch each codeset so it is loaded before the session closes
		for (Codeset codeset : experiment.getCodesets()) {
			// Touching the id runs inside the open session, before close() is called.
			codeset.getId();
		}
		
		session.close();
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
