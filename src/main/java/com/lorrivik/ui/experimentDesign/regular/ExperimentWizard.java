/*
 * Builds a JIDE wizard dialog with nine pages that share one ExperimentDesignModel, and replaces
 * its Next, Finish and Cancel actions with custom ones. Next and Finish both ask the current page
 * to validate against the model before acting. getIndexNextPage decides how far Next jumps from
 * the codeset count, the codeset names and the analyte types, and it may reset model state for the
 * pages it skips. Finish runs doExport, which asks before deleting merged experiments and analyses
 * that depend on a persisted experiment. It then saves on a worker thread while a progress dialog
 * is shown. execute shows the dialog and then returns the result flag.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.google.common.collect.Lists;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.BackgroundSubtractionParametersPage;
import com.lorrivik.ui.experimentDesign.regular.calibration.CalibrationParametersPage;
import com.lorrivik.ui.experimentDesign.regular.normalization.updated.NormalizationParametersPage;
import com.lorrivik.ui.experimentDesign.regular.ratio.RatioDataPage;
import com.lorrivik.ui.experimentDesign.regular.ratio.RatioDataParametersPage;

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
import javax.swing.JDialog;

import org.apache.log4j.Logger;

public class ExperimentWizard implements UIConstants {

    private static final Logger LOGGER = Logger.getLogger(com.lorrivik.ui.experimentDesign.regular.ExperimentWizard.class);

    private static final String PLUS_SIGN = "+";

    protected ExperimentDesignModel model;
    protected WizardDialog wizard;
    protected PageList pageList;
	/**
	 * Read by execute; only doExport sets it, to true whenever the build was not cancelled.
	 */
	protected boolean result = false;

	/**
	 * Leaves model, wizard and pageList null.
	 */
	public ExperimentWizard() {
	}
	
	public ExperimentWizard(Application application, Experiment experiment, boolean duplicate) {
		model = new ExperimentDesignModel(this, application, experiment, duplicate);
			
		WizardStyle.setStyle(0);
		Frame frame = application.getFrame();

		wizard = new WizardDialog(frame, "Experiment Design Wizard"){
			@Override
			public JComponent createBannerPanel() {
				BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
				AbstractDialog.setupBannerPanel(bannerPanel);
				return bannerPanel;
			}
		};
		// With closing disabled, the window close button goes through confirmWizardClosing, and
		// the dialog is disposed only if the user confirms.
		wizard.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		wizard.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				confirmWizardClosing();
			}
		});

        // The order matters: getIndexNextPage relies on fixed positions (1 for
        // RawDataSelectionPage, 5 for NormalizationParametersPage) and on relative offsets, so
        // inserting or reordering pages changes which pages get skipped.
        pageList = new PageList();
        pageList.append(new ExperimentPropertiesPage(model));
        pageList.append(new RawDataSelectionPage(model));
        pageList.append(new OverlappingGenesPage(model));
        pageList.append(new SampleAnnotationPage(model));
		pageList.append(new BackgroundSubtractionParametersPage(model));
		pageList.append(new NormalizationParametersPage(model));
		pageList.append(new CalibrationParametersPage(model));
		pageList.append(new RatioDataParametersPage(model));
        pageList.append(new RatioDataPage(model));
        
        ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);
        wizard.setDefaultGraphic(imageIcon.getImage());
        // The left panel is sized to the sidebar image width so that the image fits exactly.
        wizard.setLeftPanelWidth(imageIcon.getIconWidth());
        
     	wizard.setPageList(pageList);
		wizard.setStepsPaneNavigable(true);
		wizard.setSize(DialogUtil.getLargeDialogSize());
		wizard.setResizable(true);
		wizard.setLocationRelativeTo(frame);

	    // The page must validate first, then closeCurrentPage must accept the close; only then is
	    // the save run through ActionUtil.safeExecute.
	    AbstractAction finishAction = new AbstractAction("Finish") {
            public void actionPerformed(ActionEvent e) {
                ExperimentDesignPage currentPage = getCurrentPage();
                
                if (currentPage.isPageValid(model)){
	                Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
					if (wizard.closeCurrentPage(finishButton)) {
						ActionUtil.safeExecute(getDialog(), "Experiment Build", () -> doExport());
					}
                }
                
            }
        };
		wizard.setFinishAction(finishAction);
	    finishAction.setEnabled(false);
	    
	    AbstractAction cancelAction = new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
            	confirmWizardClosing();
            }
        };
		wizard.setCancelAction(cancelAction);
		
		// Replaces default sequential navigation: the target comes from getIndexNextPage, and the
		// wizard switches to it by page title.
		AbstractAction nextAction = new AbstractAction("Next") {
            public void actionPerformed(ActionEvent e) {
            	ExperimentDesignPage currentPage = getCurrentPage();
            	
            	if (currentPage.isPageValid(model)) { 
	            	AbstractDialogPage nextPage = pageList.getPage(getIndexNextPage(currentPage));
	            	
	            	wizard.setCurrentPage(nextPage.getTitle());
            	}
            }
        };
		wizard.setNextAction(nextAction);
	}

	protected static ImageIcon getWarningIcon() {
		return AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_WARNING);
	}
    
    /**
     * Returns index + 1 unless a skip rule fires; +2 skips one page, and +3 skips two. For
     * example, at index 5 with no SNV, no lot-to-lot calibration and one non-multiplexed codeset,
     * the result is 7: CalibrationParametersPage (6) is skipped and RatioDataParametersPage opens.
     */
    protected int getIndexNextPage(ExperimentDesignPage currentPage) {
    	final int indexNormalizationParametersPage = 5;
        final int indexRawDataSelectionPage = 1;

        int index = this.pageList.getIndexOf(currentPage);

		if (index == indexNormalizationParametersPage) {

			final Codeset singleCodeset = model.getSingleCodeset();
			
			// Don't skip calibration page if has SNV or lot to lot calibration is available
			if(!model.containsSNVAnalyteType() && !model.isLotToLotCalibrationAvailable()) {
				// Skip calibration page if only one non-multiplexed codeset is present
				if(!singleCodeset.isMultiplexedFlag() && model.getCodesets().size() < 2) {
					return index + 2;
				}
				else if(model.getCodesets().size() > 1) {
					// Skip calibration page when all codesets share the same base name before the plus sign
					String name = model.getSingleCodeset().getCodesetName();
					// The base name is the text before the first plus sign, or the whole name:
					// "X+1" gives "X". For "X+1" and "X+2", both have a plus and share the base
					// "X", so calibration is skipped. For "X+1" and "Y", the base differs, so it
					// is not skipped.
					String baseCodesetName = name.contains(PLUS_SIGN) ? name.substring(0, name.indexOf(PLUS_SIGN)) : name;

					boolean hasPlusSignCodesetNames = false;
					boolean hasIdenticalBaseCodesetNames = true;
					
					for (Codeset codeset : model.getCodesets()) {
						String codesetName = codeset.getCodesetName();
						
						if (codesetName.contains(PLUS_SIGN)) {
							hasPlusSignCodesetNames = true;
							
							if (!baseCodesetName
									.equals(codesetName.substring(0, codesetName.indexOf(PLUS_SIGN)))) {
								hasIdenticalBaseCodesetNames = false;
							}
						}
						else if (!baseCodesetName.equals(codesetName)) { 
							hasIdenticalBaseCodesetNames = false;
						}
					}

					// At least one name must contain a plus sign; several plain, identical names
					// fall through to the later rules.
					if (hasPlusSignCodesetNames && hasIdenticalBaseCodesetNames) {
						return index + 2;
					}
				}
			}
		}
        
		// If there is less than 2 codesets - then skip overlapping probes page
		if (index == indexRawDataSelectionPage && model.getCodesets().size() < 2) {
			// From RawDataSelectionPage (1), with fewer than two codesets, this returns 3, so
			// SampleAnnotationPage opens and OverlappingGenesPage is skipped.
			return index + 2;
		}

		// Skip Background Subtraction and Normalization pages if data contains only SNV analytes.
		if (AnalyteTypeUtil.containsExactlyOneAnalyteType(ExperimentUtil.getAnalyteTypes(model.getExperiment()), AnalyteType.SNV)) {
			// Only reached if no earlier rule returned. From SampleAnnotationPage (3), the
			// following page is BackgroundSubtractionParametersPage, so this returns 6 and skips
			// background and normalization. The model gets a single default BackgroundParameter in
			// their place.
			if (pageList.getPage(index + 1) instanceof BackgroundSubtractionParametersPage) {
				model.setBackgroundParameters(Lists.newArrayList(new BackgroundParameter()));
				return index + 3;
			}
			else if (pageList.getPage(index + 1) instanceof RatioDataParametersPage) {
				// From CalibrationParametersPage (6), this jumps to RatioDataPage (8), disabling
				// the ratio parameter and clearing ratio data, because the parameters page is
				// bypassed.
				model.getRatioParameter().setEnabled(false);
				model.getRatioData().clear();
				return index + 2;
			}
		}

        return index + 1;
    }

    /**
     * The local result shadows the field, so closing here leaves the field unchanged and execute
     * does not report success.
     */
    protected void confirmWizardClosing(){
    	boolean result = showConfirmation("Close Experiment Design Wizard", "Are you sure you want to close wizard without saving data?\nAll modifications you made to the data will be lost in this case.");
    	if (result){
    		wizard.dispose();
    	}
    }

	/**
	 * These helpers all parent their dialog on the wizard and use the wizard warning icon.
	 */
	public void showInfo(String title, String message) {
		DialogUtil.showInfo(getDialog(), title, message, getWarningIcon());
	}
	
	public void showInfoWithDoNotShowAgainCheckBox(Application application, String title, String message) {
		DialogUtil.showInfoWithNoShowAgainCheckBox(getDialog(), application, title, message, getWarningIcon());
	}

	public void showWarning(String title, String message) {
		DialogUtil.showWarning(getDialog(), title, message, getWarningIcon());
	}

	public void showWarning(String title, String message, String[] details) {
		DialogUtil.showWarning(getDialog(), title, message, details, getWarningIcon());
	}

	public boolean showConfirmation(String title, String message) {
		return DialogUtil.showConfirmation(getDialog(), title, message, getWarningIcon());
	}

	public boolean showContinueConfirmation(String title, String message) {
		return DialogUtil.showContinueConfirmation(getDialog(), title, message, null, getWarningIcon());
	}

	public boolean showConfirmation(String title, String message, String[] details) {
		return DialogUtil.showConfirmation(getDialog(), title, message, details, getWarningIcon());
	}

    public WizardDialog getDialog() {
		return wizard;
	}

	public boolean execute() {
		wizard.setVisible(true);
		return result;
	}

	public Experiment getExperiment(){
		return model.getExperiment();
	}

	/**
	 * Returns the current active page
	 *
	 * @return the current page
	 */
	protected ExperimentDesignPage getCurrentPage() {
		long start = System.currentTimeMillis();
		// The cast throws ClassCastException if the wizard's current page is not an
		// ExperimentDesignPage.
		ExperimentDesignPage currentPage = (ExperimentDesignPage) wizard.getCurrentPage();
		LOGGER.info(TimeMeasuringUtil.measureAndGet("getCurrentPage()", start));
		return currentPage;
	}
	
	protected void doExport() {
		final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));
		final List<Exception> exceptionHolder = new ArrayList<>();
		final ExperimentDataService experimentDataService = ServiceFactory.getInstance().createExperimentDataService();
		final AnalysisDataService analysisDataService = ServiceFactory.getInstance().createAnalysisDataService();

		Experiment experiment = model.getExperiment();
		// Declining either deletion prompt returns before any save, and the wizard stays open
		// because dispose is never reached.
		if(experiment.isPersisted()) {

			List<Experiment> mergedExperiments = experimentDataService.findMergedExperiments(experiment);
			if (!mergedExperiments.isEmpty()){
				boolean result;
				String[] experimentNames = new String[mergedExperiments.size()];
				for (int i = 0; i < mergedExperiments.size(); i++){
					experimentNames[i] = mergedExperiments.get(i).getName();
				}
				result = DialogUtil.showConfirmation(this.getDialog(),
						"Edit Experiment",
						"MultiRLF Merge experiments will be deleted. Continue?",
						experimentNames,
						AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
				if (!result) {
					return;
				}
			}

			List<Analysis> analyzes = analysisDataService.findAnalyzesByExperiment(experiment);
			// A null result from the service counts as no analyses.
			if (analyzes != null && analyzes.size() > 0) {
				boolean result;
				String[] nameAnalyzes = new String[analyzes.size()];
				for (int i = 0; i < analyzes.size(); i++){
					nameAnalyzes[i] = analyzes.get(i).getName();
				}
				result = DialogUtil.showConfirmation(this.getDialog(),
						"Edit Experiment",
						"Analyses will be deleted. Continue?",
						nameAnalyzes,
						AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
				if (!result) {
					return;
				}
			}
		}

		// The worker polls isCanStart every 100 ms so that saving waits until the monitor allows
		// it to start. It hides the monitor dialog on both success and failure, which ends the
		// progress display.
		Executors.newSingleThreadExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					while (!monitor.isCanStart()){
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					model.saveData(monitor);
					monitor.getDialog().setVisible(false);
				} catch (Exception e) {
					e.printStackTrace();
					// The list carries the failure back to the calling thread, which reports only
					// the first entry.
					exceptionHolder.add(e);
					monitor.getDialog().setVisible(false);
				}
			}
		});
		
		DialogUtil.showProgress(this.getDialog(), "Building Experiment", monitor);
		if (monitor.isCancelled()){
			DialogUtil.showWarning(this.getDialog(), "Experiment Build Cancelled", "Experiment build is aborted by user.", AppIconTheme.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));
		}
		if (!exceptionHolder.isEmpty()){
			DialogUtil.showError(this.getDialog(), "Experiment Build Failed", "Experiment build is unexpectedly failed.", exceptionHolder.get(0));
		}
		// The result is set even when an exception was recorded; only cancellation keeps it false.
		if (!monitor.isCancelled()){
			result = true;
		}
		
		wizard.dispose();
	}
}
