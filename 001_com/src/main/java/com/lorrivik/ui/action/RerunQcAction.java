/*
 * Re-runs quality control on the lanes selected in the lanes list, and is enabled only while at
 * least one lane is selected. On execution a dialog collects QC parameters per codeset type. If
 * the dialog result is 0, QC runs on a single background thread while a progress dialog is shown.
 * The worker reports success or failure through two shared lists, which are read once the progress
 * dialog returns. A data reload with a status message is then scheduled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.qc.QualityControlService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.qc.RerunQcDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RerunQcAction extends AppAction {
	public static final String ACTION_ID = "actions.runQc";

	public RerunQcAction(final Application application) {
		super("Re-Run QC");
		putValue(SHORT_DESCRIPTION, "Re-Run QC");
		putValue(SHORT_NAME, "QC");
		application.getActionMap().put(ACTION_ID, this);
		// Starts disabled; the listener below turns it on once a selection change reports a
		// non-empty lane list.
		setEnabled(false);

		final AppListSelectionModel<Lane> lanesListSelection = application.getSelection().getLanesListSelection();
		lanesListSelection.addSelectionListener(new AppListSelectionModel.Listener<Lane>() {
			@Override
			public void selectionChanged(List<Lane> newSelection, int totalCount) {
				setEnabled(!newSelection.isEmpty());
			}	
		});
	}
	
	@Override
	protected void execute(ActionEvent e) {
		final Application application = getMainApplication();
		final Frame parent = (Frame) getParentWindow(e, application);

		final List<Lane> lanes = application.getSelection().getLanesListSelection().getSelected();
		// The selection is copied into an array because both the dialog and the QC service take
		// arrays, and the worker thread reuses this same array.
		final Lane[] lanesArray = new Lane[lanes.size()];
		lanes.toArray(lanesArray);

		final RerunQcDialog dialog = new RerunQcDialog(parent, application, lanesArray);
		dialog.pack();
		// The import dialog's size serves as both the minimum and the initial size, and it is set
		// after pack so it replaces the packed size.
		Dimension minimumSize = ImportRccFileAction.DIALOG_SIZE;
		dialog.setMinimumSize(minimumSize);
		dialog.setSize(minimumSize);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);

		// Only a result of 0 proceeds; any other value skips the QC run and the reload entirely.
		int dialogResult = dialog.getDialogResult();
		if (dialogResult == 0) {
			final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_RUN_QC_LARGE));
			// These lists act as holders that the worker thread fills. An empty result after the
			// progress dialog returns is read as a user cancellation.
			final List<Boolean> result = new ArrayList<Boolean>();
			final List<Exception> exception = new ArrayList<Exception>();
			final Map<CodesetType, QCParameter> parameters = dialog.getQCParameters();
			// Each run gets its own single-thread executor, so only one task is ever submitted to
			// it.
			ExecutorService runnerExecutor = Executors.newSingleThreadExecutor();
			runnerExecutor.execute(new Runnable() {
                @Override
				public void run() {
                	try {
                		// wait until the progress dialog allows the run to begin
                		while (!monitor.isCanStart()) {
	                		try {
								// The loop polls the monitor every 100 ms until the progress
								// dialog signals that the run may start.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
                		}	                    	
                		QualityControlService qcService = application.getServiceFactory().createQualityControlService();
                		qcService.runQc(monitor, parameters, lanesArray);
                		// The outcome is recorded before the progress dialog is hidden, so it is
                		// already in place when the caller resumes.
                		result.add(Boolean.TRUE);
                		monitor.getDialog().setVisible(false);
					} catch (Exception e) {
						e.printStackTrace();
						result.add(Boolean.FALSE);
						exception.add(e);
						monitor.getDialog().setVisible(false);
					}
                }
            });
			// When this returns, the result list holds TRUE, FALSE with a matching exception, or
			// nothing at all.
			DialogUtil.showProgress(parent, "Run QC", monitor);
			if (result.isEmpty()) {
				// The monitor is flagged as cancelled before the user is told that QC was aborted.
				monitor.setCancelled(true);
				DialogUtil.showWarning(parent, "QC Cancelled", 
						"QC procedure is aborted by user.", 
						AppIconTheme.loadIcon(Icons.ACTION_RUN_QC_LARGE));
			} else if (!result.get(0)) {
				DialogUtil.showError(parent, "QC Failed", 
						"QC procedure is unexpectedly failed.", 
						exception.get(0));
			}				

			// The reload is scheduled whether QC succeeded, failed or was cancelled, and the
			// status text is "QC done" in all three cases.
			application.getDataModel().scheduleReload(new Runnable() {                
				@Override
				public void run() {
					application.setStatusMessage("QC done");                	
				}
			});
		}
	}

	@Override
	public String getActionId() {
		return ACTION_ID;
	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_RUN_QC_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_RUN_QC_LARGE;
	}

}
