/*
 * Re-runs quality control on the selected lanes. A dialog collects the QC parameters, a worker
 * thread runs QCService, and a progress dialog is shown in the meantime. The action is enabled
 * whenever lanes are selected. execute opens RerunQcDialog and returns if it does not end with OK.
 * Otherwise it starts the worker and shows progress. The worker records its outcome in two small
 * lists that execute reads once the progress display returns, to report a cancel or failure. A
 * data reload is scheduled at the end in every case past the dialog.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.qc.QCService;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.qc.RerunQcDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class RerunQcAction extends AppAction {
	private static final Logger LOGGER = Logger.getLogger(RerunQcAction.class);
    public static final String ACTION_ID = "actions.runQc";

    public RerunQcAction(Application mainApplication) {
        super(ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        putValue("ShortName", "QC");
        
        mainApplication.getActionMap().put(ACTION_ID, this);

        AppListSelectionModel<Lane> lanesListSelection = mainApplication.getSelection().getLanesListSelection();
        
		// Any non-empty lane selection enables the action unless PropertiesUtil turns it off by
		// name.
		lanesListSelection.addSelectionListener((newSelection, totalCount) -> {
			setEnabled(!PropertiesUtil.isActionDisabled(getName()) && !newSelection.isEmpty());
		});
        
        // Disabled until the first lane selection event.
        setEnabled(false);
    }

    @Override
    protected void execute(ActionEvent e) {
        Application mainApplication = getMainApplication();
        final Frame parent = (Frame) getParentWindow(e, mainApplication);

		List<Lane> lanes = mainApplication.getSelection().getLanesListSelection().getSelected();
		// The array form is given to the dialog and to QCService, and the worker's finally block
		// uses it to clear the lane caches.
		Lane[] lanesArray = new Lane[lanes.size()];
		lanes.toArray(lanesArray);
		RerunQcDialog dialog = new RerunQcDialog(parent, mainApplication, lanesArray);
		dialog.setMinimumSize(ImportRccFileAction.DIALOG_SIZE);
		dialog.setSize(ImportRccFileAction.DIALOG_SIZE);
		dialog.setLocationRelativeTo(parent);
		// pack runs after setSize, so the final size comes from pack; the minimum size set above
		// still applies.
		dialog.pack();
		dialog.setVisible(true);
		
		// return silently if QC parameters not set
		int dialogResult = dialog.getDialogResult();
		// Any result other than OK, including closing the dialog, ends the action without running
		// QC.
		if (dialogResult != JOptionPane.OK_OPTION)
			return;

		// create monitor
		final DialogProgressMonitor monitor = new DialogProgressMonitor(
				AppIconTheme.loadIcon(Icons.ACTION_RUN_QC_LARGE));

		// create variable which holds result
		final List<Boolean> result = new ArrayList<>();
		// result and error serve as holders the worker thread fills; result stays empty until the
		// worker records success or failure.
		final List<Exception> error = new ArrayList<>();
		
		// gather new QC parameters
		Map<String, List<QCDetails>> parameters = dialog.getQCParameters();

		// request QC service
		Executors.newSingleThreadExecutor().execute(() -> {
			try {
				// The worker polls every 100 ms and calls QC only once monitor.isCanStart() is
				// true; an interrupt is printed and polling goes on.
				while (!monitor.isCanStart()) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				QCService qcService = mainApplication.getServiceFactory().createQualityControlService();
				qcService.runQc(monitor, parameters, lanesArray);

				result.add(true);
				// After a successful run the action is disabled until the next lane selection
				// event.
				setEnabled(false);
				monitor.getDialog().setVisible(false);
			} catch (Exception e1) {
				LOGGER.error("Exception on doing QC", e1);

				result.add(false);
				error.add(e1);
				monitor.getDialog().setVisible(false);
				return;
			} finally {
				// The selected lanes are removed from LaneUtil caches whether QC succeeded or
				// threw.
				for (Lane lane : lanesArray) {
					LaneUtil.removeFromCaches(lane);
				}
			}
		});

		// show monitor
		DialogUtil.showProgress(parent, "Run QC", monitor);

		// inform user if any problem occur
		if (result.isEmpty()) {
			// An empty result when the progress display returns counts as a user abort; the
			// monitor is flagged as cancelled and a warning is shown.
			monitor.setCancelled(true);
			DialogUtil.showWarning(parent, "QC Cancelled", "QC procedure is aborted by user.",
					AppIconTheme.loadIcon(Icons.ACTION_RUN_QC_LARGE));
		} else if (!result.get(0)) {
			// On failure, the first recorded exception is passed to the error dialog.
			DialogUtil.showError(parent, "QC Failed", "QC procedure is unexpectedly failed.",
					error.get(0));
		}

		// update UI
		mainApplication.getDataModel().scheduleReload(() -> mainApplication.setStatusMessage("QC done"));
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

    private static final String ACTION_NAME = "Re-Run QC";
}
