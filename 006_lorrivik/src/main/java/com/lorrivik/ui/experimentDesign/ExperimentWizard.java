/*
 * Builds and runs the experiment design wizard around one shared ExperimentDesignModel, which
 * every page receives. The pages are listed in a fixed order, and custom Next and Finish actions
 * run the current page's isPageValid before closing it. Finish then builds the experiment on a
 * background thread while a progress dialog is shown. Both the window close box and Cancel go
 * through the same confirmation. execute shows the dialog and reports whether the build succeeded.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.WindowConstants;

public class ExperimentWizard implements UIConstants
{
	private final ExperimentDesignModel model;
	private final WizardDialog wizard;
	/**
	 * Set to true only by a successful doExport; execute returns it, so it stays false after a
	 * cancel, a close, a user abort or a failure.
	 */
	private boolean result = false;

	public ExperimentWizard(Application application, Experiment experiment, boolean duplicate)
	{
		model = new ExperimentDesignModel(this, application, experiment, duplicate);

		WizardStyle.setStyle(0);
		Frame frame = application.getFrame();
		wizard = new WizardDialog(frame, "Experiment Design Wizard")
		{
			@Override
			public JComponent createBannerPanel()
			{
				BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
				AbstractDialog.setupBannerPanel(bannerPanel);
				return bannerPanel;
			}
		};
		// The close box does nothing by itself; the listener below routes it through the same
		// confirmation as Cancel, so the wizard is only disposed once the user confirms.
		wizard.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		wizard.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				confirmWizardClosing();
			}
		});

		// The append order sets the step order, and the Next action relies on it by moving to the
		// page at the next index.
		PageList pageList = new PageList();

		pageList.append(new ExperimentPropertiesPage(model));
		pageList.append(new RawDataSelectionPage(model));
		pageList.append(new SampleAnnotationPage(model));
		pageList.append(new NormalizationParametersPage(model));
		pageList.append(new RatioDataParametersPage(model));
		pageList.append(new RatioDataPage(model));

		ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);
		wizard.setDefaultGraphic(imageIcon.getImage());
		// The left panel is sized to the sidebar image's width, so the graphic fits without being
		// cropped or padded.
		wizard.setLeftPanelWidth(imageIcon.getIconWidth());
		wizard.setPageList(pageList);
		wizard.setStepsPaneNavigable(true);
		wizard.setSize(DialogUtil.getLargeDialogSize());
		wizard.setResizable(true);
		wizard.setLocationRelativeTo(frame);
		AbstractAction finishAction = new AbstractAction("Finish")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ExperimentDesignPage currentPage = getCurrentPage();
				// The page is checked before closing it so that a failing page keeps focus and its
				// pageClosed hook is not run.
				if (currentPage.isPageValid(model))
				{
					final Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
					if (wizard.closeCurrentPage(finishButton))
					{
						ActionUtil.safeExecute(getDialog(), "Experiment Build", new Runnable()
						{
							@Override
							public void run()
							{
								doExport();
							}
						});
					}
				}
			}
		};
		wizard.setFinishAction(finishAction);
		// Finish starts disabled; the pages then set the button states themselves through
		// setupWizardButtons.
		finishAction.setEnabled(false);
		AbstractAction cancelAction = new AbstractAction("Cancel")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				confirmWizardClosing();
			}
		};
		wizard.setCancelAction(cancelAction);
		AbstractAction nextAction = new AbstractAction("Next")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ExperimentDesignPage currentPage = getCurrentPage();
				if (currentPage.isPageValid(model))
				{
					final Component nextButton = wizard.getButtonPanel().getButtonByName("NEXT");
					if (wizard.closeCurrentPage(nextButton))
					{
						// The target is found by position in the page list instead of by the title
						// of the current page.
						int index = pageList.getIndexOf(currentPage);
						AbstractDialogPage nextPage = pageList.getPage(index + 1);
						wizard.setCurrentPage(nextPage.getTitle());
					}
				}
			}
		};
		wizard.setNextAction(nextAction);
	}

	/**
	 * Disposes the wizard only on confirmation and leaves result unchanged, so execute reports
	 * false.
	 */
	private void confirmWizardClosing()
	{
		boolean result = showConfirmation("Close Experiment Design Wizard",
				"Are you sure you want to close wizard without saving data?\n"
						+ "All modifications you made to the data will be lost in this case.");
		if (result)
		{
			wizard.dispose();
		}
	}

	public void showWarning(String title, String message)
	{
		DialogUtil.showWarning(getDialog(), title, message, getWarningIcon());
	}

	public boolean showConfirmation(String title, String message)
	{
		return DialogUtil.showConfirmation(getDialog(), title, message, getWarningIcon());
	}

	public boolean showConfirmation(String title, String message, String[] details)
	{
		return DialogUtil.showConfirmation(getDialog(), title, message, details, getWarningIcon());
	}

	private static ImageIcon getWarningIcon()
	{
		return AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_WARNING);
	}

	public WizardDialog getDialog()
	{
		return wizard;
	}

	public boolean execute()
	{
		wizard.setVisible(true);
		return result;
	}

	public Experiment getExperiment()
	{
		return model.getExperiment();
	}

	private ExperimentDesignPage getCurrentPage()
	{
		return (ExperimentDesignPage) wizard.getCurrentPage();
	}

	private void doExport()
	{
		final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme
				.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));
		// Single-element lists carry the worker's outcome back to this thread, because the
		// anonymous Runnable cannot assign local variables.
		final List<Boolean> resultHolder = new ArrayList<Boolean>();
		final List<Exception> exceptionHolder = new ArrayList<Exception>();
		Executors.newSingleThreadExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Polls every 100 ms until the monitor allows the build to start, and only
					// then calls saveData.
					while (!monitor.isCanStart())
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					model.saveData(monitor);
					resultHolder.add(Boolean.TRUE);
					// Hiding the progress dialog on both success and failure lets the showProgress
					// call below return.
					monitor.getDialog().setVisible(false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					resultHolder.add(Boolean.FALSE);
					exceptionHolder.add(e);
					monitor.getDialog().setVisible(false);
				}
			}
		});

		DialogUtil.showProgress(getDialog(), "Building Experiment", monitor);
		// An empty holder means the progress dialog returned before the worker recorded any
		// outcome, which is treated as a user abort and flags the monitor as cancelled.
		if (resultHolder.isEmpty())
		{
			monitor.setCancelled(true);
			DialogUtil.showWarning(getDialog(), "Experiment Build Cancelled",
					"Experiment build is aborted by user.", AppIconTheme.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));

		}
		else if (!resultHolder.get(0).booleanValue())
		{
			// On failure the first captured exception is passed to the error dialog.
			DialogUtil.showError(getDialog(), "Experiment Build Failed",
					"Experiment build is unexpectedly failed.", exceptionHolder.get(0));
		}
		else
		{
			result = true;
		}
		// The wizard is disposed in all three outcomes, so the user cannot go back and retry after
		// a failed build.
		wizard.dispose();
	}
}
