/*
 * Runs the experiment design wizard: nine pages share one ExperimentDesignModel, and the wizard's
 * own Next, Finish and Cancel actions replace the dialog's default handling. Next and Finish first
 * ask the current page to validate against the model and then let the dialog close that page. Next
 * then jumps to the page chosen by getIndexNextPage, which skips pages depending on the loaded
 * codesets. Finish calls doExport, which confirms deletions for an already saved experiment, saves
 * the model on a worker thread behind a progress dialog, sets result and disposes the wizard.
 * Cancel and the window close button both ask for confirmation before disposing without saving.
 */
package com.lorrivik.ui.experimentDesign;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.BackgroundSubtractionParametersPage;
import com.lorrivik.ui.experimentDesign.normalization.NormalizationParametersPage;
import com.lorrivik.ui.experimentDesign.ratio.RatioDataPage;
import com.lorrivik.ui.experimentDesign.ratio.RatioDataParametersPage;
import com.lorrivik.ui.experimentDesign.subcodenormalization.ReferenceNormalizationParametersPage;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Experiment Wizard.
 * 
 */
public class ExperimentWizard
  implements UIConstants {

  /**
   * The single design model that every page reads and writes; pages validate against it and
   * getIndexNextPage inspects its codesets.
   */
  protected ExperimentDesignModel model;
  protected WizardDialog          wizard;
  protected PageList              pageList;
  /**
   * Stays false unless doExport reaches the end without the user cancelling; execute returns it.
   */
  protected boolean               result = false;

  /**
   * Creates a wizard.
   * 
   * @param application the application
   * @param experiment the experiment model
   * @param duplicate duplicate flag passed to the design model
   */
  public ExperimentWizard(Application application, Experiment experiment, boolean duplicate) {

    // The model receives this wizard, and every page constructed below is given this same model
    // instance.
    model = new ExperimentDesignModel(this, application, experiment, duplicate);

    WizardStyle.setStyle(0);

    final Frame mainFrame = application.getFrame();
    wizard = new WizardDialog(mainFrame, "Experiment Design Wizard") {

      @Override
      public JComponent createBannerPanel() {

        // The cast relies on the superclass returning a BannerPanel, which
        // AbstractDialog.setupBannerPanel expects.
        BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
        AbstractDialog.setupBannerPanel(bannerPanel);

        return bannerPanel;
      }
    };

    // The dialog is not closed by the window manager, so the close button goes through the same
    // confirmation as the Cancel action.
    wizard.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    wizard.addWindowListener(new WindowAdapter() {

      @Override
      public void windowClosing(WindowEvent e) {

        confirmWizardClosing();
      }
    });

    // Page order matters: getIndexNextPage hard-codes index 1 for RawDataSelectionPage and index 5
    // for NormalizationParametersPage, so inserting or reordering pages changes which pages get
    // skipped.
    pageList = new PageList();
    pageList.append(new ExperimentPropertiesPage(model));
    pageList.append(new RawDataSelectionPage(model));
    pageList.append(new OverlappingGenesPage(model));
    pageList.append(new SampleAnnotationPage(model));
    pageList.append(new BackgroundSubtractionParametersPage(model));
    pageList.append(new NormalizationParametersPage(model));
    pageList.append(new ReferenceNormalizationParametersPage(model));
    pageList.append(new RatioDataParametersPage(model));
    pageList.append(new RatioDataPage(model));

    ImageIcon sideIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);
    wizard.setDefaultGraphic(sideIcon.getImage());
    // The left panel is sized to the sidebar image's width so the graphic fits it exactly.
    wizard.setLeftPanelWidth(sideIcon.getIconWidth());

    wizard.setPageList(pageList);
    wizard.setStepsPaneNavigable(true);

    wizard.setSize(DialogUtil.getLargeDialogSize());
    wizard.setResizable(true);
    wizard.setLocationRelativeTo(mainFrame);

    // action started when "Finish" button is pressed
    AbstractAction finishAction = new AbstractAction("Finish") {

      @Override
      public void actionPerformed(ActionEvent e) {

        // Finish only proceeds if the page accepts the model and the dialog allows the current
        // page to close; the build then runs through ActionUtil.safeExecute with the wizard as the
        // parent.
        ExperimentDesignPage cp = getCurrentPage();
        if (cp.isPageValid(model)) {
          Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
          if (wizard.closeCurrentPage(finishButton)) {
            ActionUtil.safeExecute(getDialog(), "Experiment Build", new Runnable() {

              @Override
              public void run() {

                doExport();
              }
            });
          }
        }
      }
    };
    wizard.setFinishAction(finishAction);
    finishAction.setEnabled(false);

    // action started when "Cancel" button is pressed
    AbstractAction cancelAction = new AbstractAction("Cancel") {

      @Override
      public void actionPerformed(ActionEvent e) {

        confirmWizardClosing();
      }
    };
    wizard.setCancelAction(cancelAction);

    // action started when "Next" button is pressed
    AbstractAction nextAction = new AbstractAction("Next") {

      @Override
      public void actionPerformed(ActionEvent e) {

        // The next page is looked up by index and then selected by its title, so the titles in
        // pageList must be unique for navigation to land on the intended page.
        ExperimentDesignPage cp = getCurrentPage();
        if (cp.isPageValid(model)) {
          Component nextButton = wizard.getButtonPanel().getButtonByName("NEXT");
          if (wizard.closeCurrentPage(nextButton)) {
            AbstractDialogPage next = pageList.getPage(getIndexNextPage(cp));
            wizard.setCurrentPage(next.getTitle());

          }
        }

      }
    };
    wizard.setNextAction(nextAction);
  }

  /*
   * During wizard,this method determines which page to jump on "next" button.
   * By default it will return just index+1
   */
  protected int getIndexNextPage(ExperimentDesignPage cp) {

    // Example: at NormalizationParametersPage (index 5) this returns 7 or 6, and at
    // RawDataSelectionPage (index 1) it returns 3 or 2; every other page returns index + 1.
    int NORMALIZATION_PAGE_INDEX = 5;
    int RAW_DATA_PAGE_INDEX = 1;
    int index = pageList.getIndexOf(cp);

    // skip the page 'Reference normalization' if chip don't use multiplexing
    if (index == NORMALIZATION_PAGE_INDEX) {
      // One codeset that is not multiplexed gives 5 + 2 = 7, RatioDataParametersPage, skipping
      // ReferenceNormalizationParametersPage at 6; one multiplexed codeset falls through to 6.
      if (!model.getCodeset().get(0).isMultiplexedFlag() && model.getCodeset().size() < 2) {
        return index + 2;
      } else if (model.getCodeset().size() > 1) {
        // With two or more codesets, a single codeset whose name contains "+" is enough to skip to
        // 7; if none does, the reference page at 6 is shown.
        for (Codeset tempDataCodeset : model.getCodeset()) {
          if (tempDataCodeset.getCodesetName().contains("+")) {
            return index + 2;
          }
        }
      }
    }

    // skip 'Overlapping Probes' page if only one CodeSet was loaded
    if (index == RAW_DATA_PAGE_INDEX && model.getCodeset().size() < 2) {
      // Example: with one codeset, index 1 returns 3, SampleAnnotationPage, so
      // OverlappingGenesPage at 2 is never reached.
      return index + 2;
    }

    return index + 1;
  }

  protected void confirmWizardClosing() {

    // This local result hides the field, so closing here leaves the field false and execute
    // returns false.
    boolean result =
        showConfirmation("Close Experiment Design Wizard",
            "Are you sure you want to close wizard without saving data?\n"
                + "All modifications you made to the data will be lost in this case.");
    if (result) {
      wizard.dispose();
    }
  }

  // -------------------------------------------------------------------------------------------

  public void showWarning(String title, String text) {

    // All four helpers below parent their dialog on the wizard and use the wizard's warning icon.
    DialogUtil.showWarning(getDialog(), title, text, getWarningIcon());
  }

  public void showWarning(String title, String text, String[] details) {

    DialogUtil.showWarning(getDialog(), title, text, details, getWarningIcon());
  }

  public boolean showConfirmation(String title, String text) {

    return DialogUtil.showConfirmation(getDialog(), title, text, getWarningIcon());
  }

  public boolean showConfirmation(String title, String text, String[] details) {

    return DialogUtil.showConfirmation(getDialog(), title, text, details, getWarningIcon());
  }

  protected static ImageIcon getWarningIcon() {

    return AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_WARNING);
  }

  // -------------------------------------------------------------------------------------------

  /**
   * Returns wizard UI component.
   * 
   * @return wizard UI component.
   */
  public WizardDialog getDialog() {

    return wizard;
  }

  /**
   * Runs the wizard in a modal mode.
   * 
   * @return true if user clicked "Finish" button, false if Cancel.
   */
  public boolean execute() {

    // The result is read once setVisible returns; it is true only if doExport completed without a
    // user cancel.
    wizard.setVisible(true);
    return result;
  }

  /**
   * Returns the result of the wizard: the experiment object being created.
   * 
   * @return experiment object being created.
   */
  public Experiment getExperiment() {

    return model.getExperiment();
  }

  protected ExperimentDesignPage getCurrentPage() {

    // The cast assumes the current page is an ExperimentDesignPage; a page of any other type would
    // throw ClassCastException here.
    return (ExperimentDesignPage) wizard.getCurrentPage();
  }

  // -------------------------------------------------------------------------------------------

  protected void doExport() {

    final DialogProgressMonitor monitor = new DialogProgressMonitor(
    AppIconTheme.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));

    // The worker thread cannot throw into this method, so it stores any failure in this list,
    // which is read after the progress dialog returns.
    final List<Exception> exceptionHolder = new ArrayList<Exception>();

    ExperimentDataService experimentService = ServiceFactory.getInstance()
        .createExperimentDataService();
    AnalysisDataService analysisService = ServiceFactory.getInstance().createAnalysisDataService();
    Experiment exp = model.getExperiment();
    // Only for an experiment already saved: the user must approve deleting merged experiments and
    // then analyses, and declining either returns before saving and without disposing the wizard,
    // leaving it open.
    if (exp.isSaved()) {
      List<Experiment> mergedExps = experimentService.findMergedExperiments(exp);
      if (!mergedExps.isEmpty()) {
        String[] expNames = new String[mergedExps.size()];
        for (int i = 0; i < mergedExps.size(); i++) {
          expNames[i] = mergedExps.get(i).getExperimentName();
        }
        boolean result =
            DialogUtil.showConfirmation(getDialog(), "Edit Experiment",
                "MultiRLF Merge experiments will be deleted. Continue?", expNames,
                AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
        if (!result) {
          return;
        }
      }
      List<Analysis> analyzes = analysisService.findAnalyzesByExperiment(exp);
      // A null list of analyses is treated the same as an empty one: no prompt.
      if (analyzes != null && analyzes.size() > 0) {
        String[] nameAnalyzes = new String[analyzes.size()];
        for (int i = 0; i < analyzes.size(); i++) {
          nameAnalyzes[i] = analyzes.get(i).getName();
        }
        boolean result =
            DialogUtil.showConfirmation(getDialog(), "Edit Experiment",
                "Analyses will be deleted. Continue?", nameAnalyzes,
                AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
        if (!result) {
          return;
        }
      }
    }

    // The save runs on its own thread while this thread shows the progress dialog below.
    ExecutorService executor = Executors.newSingleThreadExecutor();

    executor.execute(new Runnable() {

      @Override
      public void run() {

        try {
          // wait for progress dialog activation
          while (!monitor.isCanStart()) {
            try {
              // The thread polls every 100 ms; an interrupt is only printed and polling continues.
              Thread.sleep(100);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          model.saveData(monitor);
          // The progress dialog is hidden on both the success and the failure path so it does not
          // stay open after the save ends.
          monitor.getDialog().setVisible(false);
        } catch (Exception e) {
          e.printStackTrace();
          exceptionHolder.add(e);
          monitor.getDialog().setVisible(false);
        }
      }
    });

    // After the progress dialog returns, a user cancel is reported first, then the first captured
    // exception, if any.
    DialogUtil.showProgress(getDialog(), "Building Experiment", monitor);

    if (monitor.isCancelled()) {
      DialogUtil.showWarning(getDialog(), "Experiment Build Cancelled",
          "Experiment build is aborted by user.",
          AppIconTheme.loadIcon(Icons.ACTION_CREATE_EXPERIMENT_LARGE));
    }

    if (!exceptionHolder.isEmpty()) {
      DialogUtil.showError(getDialog(), "Experiment Build Failed",
          "Experiment build is unexpectedly failed.", exceptionHolder.get(0));
    }

    // Result becomes true whenever the build was not cancelled, including when an exception was
    // reported above.
    if (!monitor.isCancelled()) {
      result = true;
    }

    // The wizard is disposed on every path that reaches the save, whether it succeeded, failed or
    // was cancelled.
    wizard.dispose();
  }

  // -------------------------------------------------------------------------------------------

  public ExperimentWizard() {
  }
}
