/*
 * Two-step wizard that picks a source database, then the experiments to migrate, and runs the
 * migration. Pages are CardLayout cards keyed by ViewId name. Next validates the page on screen,
 * pushes its input into the shared MigrationModel, prepares the following page and only then shows
 * it. Back returns to the first page without validation. Migrate runs MigrationExecutor on a
 * background thread while a progress dialog is shown, then maps the outcome to a result code and
 * closes the dialog. Both pages receive the same MigrationModel, so values set on the first page
 * are seen by the second.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.google.common.base.Throwables;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.MigrationExecutor;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class MigrationDialog extends AbstractDialog implements UIConstants {

    private static final Logger LOGGER = Logger.getLogger(MigrationDialog.class);

    /**
     * Result codes passed to setDialogResult: DONE_AND_BUILD or DONE after a finished migration,
     * FAILED when MigrationExecutor reports it unfinished, CANCELED from the Cancel button.
     */
    public static final int DONE_AND_BUILD = 0;
    public static final int DONE = 1;
    public static final int FAILED = 2;
    public static final int CANCELED = 3;

    /**
     * Banner subtitles that setUpBannerPanel swaps in for each page; the first is also the
     * subtitle the banner is created with.
     */
    private static final String VERSION_SELECTION_PAGE_TEXT = "Select available database to migrate from or enter the path.\n" +
            "Clicking Next will initialize copying of database.\nThe process may take a while depending on the amount of data and cannot be interrupted.\nClick Cancel to skip migration.";
    private static final String EXPERIMENTS_SELECTION_PAGE_TEXT =
              "You may choose to Build All migrated experiments using th checkbox or:\n"
            + "Select Migrate for any experiment to transfer all levels of data except for the analyses. This is the fastest option.\n"
            + "Select Migrate and Build for any experiment to transfer all data, including any analyses previously performed in nSolver 3.0.\n"
            + "NOTE: Migrating a multi-RLF Merge experiment requires that the parent experiments which comprised that multi-RLF Merge be migrated and built, as well.\n"
            + "NOTE: Experiments associated with \u201cOther\u201d assay type in nSolver 3.0 cannot be migrated.";

    private final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_BUILD_EXPERIMENT_LARGE));
    private BannerPanel bannerPanel;
    private JPanel mainPanel;
    /**
     * Starts on the version page because CardLayout first shows the first card added in
     * createContentPanel, which is that page.
     */
    private ViewId currentPage = ViewId.VERSION_SELECTION_PAGE;
    private JButton importButton, nextButton, backButton;

    private VersionSelectionPage versionSelectionPage;
    private ExperimentsSelectionPage experimentsSelectionPage;
    /**
     * Shared by both pages; it is created in the constructor so it already exists when
     * createContentPanel hands the same instance to each page.
     */
    private MigrationModel model;

    public MigrationDialog(Frame parent, Application application) throws HeadlessException {
        super(parent, application, "Data migration");
        model = new MigrationModel();

        setSize(new Dimension(640, 480));
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    /**
     * Cards are shown by ViewId.name(), the same keys used when they were added, so both sides
     * stay in step. currentPage is updated here so Next and Migrate validate the page actually on
     * screen.
     */
    private void activateView(ViewId viewId) {
        currentPage = viewId;
        ((CardLayout) mainPanel.getLayout()).show(mainPanel, currentPage.name());
    }

    @Override
    public JComponent createBannerPanel() {
        bannerPanel = new BannerPanel("Data migration", VERSION_SELECTION_PAGE_TEXT, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
        bannerPanel.setTitle("Migrate DataBase");
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        versionSelectionPage = new VersionSelectionPage(getApplication(), this, model);
        experimentsSelectionPage = new ExperimentsSelectionPage(getApplication(), this, model);

        mainPanel = new JPanel(new CardLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        mainPanel.add(versionSelectionPage, ViewId.VERSION_SELECTION_PAGE.name());
        mainPanel.add(experimentsSelectionPage, ViewId.EXPERIMENTS_SELECTION_PAGE.name());

        return mainPanel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        nextButton = new JButton();
        backButton = new JButton();
        importButton = new JButton();
        JButton cancelButton = new JButton();

        nextButton.setName("NEXT");
        backButton.setName("BACK");
        importButton.setName("OK");
        cancelButton.setName("CANCEL");

        // All three navigation buttons share the affirmative slot; setUpBannerPanel decides which
        // of them are visible.
        buttonPanel.addButton(backButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(nextButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(importButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        nextButton.setAction(new AbstractAction("Next") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Navigation stops without a move if the page rejects its input or its updateModel
                // fails, for example when the database copy fails; the page itself shows the
                // warning or error.
                if (isValidPage(currentPage)) {
                    boolean valid = updateModel(currentPage);
                    if (valid) {
                        ViewId nextPage = getNextPage();
                        // pageOpened runs before the card is shown, so the experiments page is
                        // filled under a modal progress before the user sees it.
                        pageOpened(nextPage);
                        activateView(nextPage);
                        setUpBannerPanel(nextPage);
                    }
                }
            }
        });

        backButton.setAction(new AbstractAction("Back") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Back skips validation and pageOpened; the first page keeps its input, and a
                // later Next validates and copies again.
                ViewId previousPage = getPreviousPage();
                activateView(previousPage);
                setUpBannerPanel(previousPage);
            }
        });

        importButton.setAction(new AbstractAction("Migrate") {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (isValidPage(currentPage)) {
                    updateModel(currentPage);
                    try {
                        DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_BUILD_EXPERIMENT_LARGE));

                        // The migration runs on its own single thread so the event thread is free
                        // to show the progress dialog. The task polls every 100 ms until the
                        // monitor reports it can start, then runs the migration and disposes the
                        // progress dialog.
                        final ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(() -> {
                            try {
                                while (!monitor.isCanStart()) {
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                MigrationExecutor.execute(model, monitor);

                                monitor.getDialog().dispose();

                            } catch (Exception e1) {
                                // On failure the progress dialog is hidden and the error is shown
                                // with this dialog as its parent.
                                LOGGER.error(Throwables.getStackTraceAsString(e1), e1);
                                monitor.getDialog().setVisible(false);
                                DialogUtil.showError(MigrationDialog.this, "Migration error", e1.getMessage(), e1, true);
                            }
                        });

                        // The outcome checks below run only after this call returns.
                        DialogUtil.showNoCancelProgress(MigrationDialog.this, "Migration", monitor);
                    } catch (MigrationException exception) {
                        monitor.setVisible(false);
                        LOGGER.error(exception);
                        DialogUtil.showError(mainPanel, "Migration error", exception.getMessage(), exception);
                    }

                    // An unfinished migration gives FAILED. Otherwise only the counts are
                    // compared: 4 experiments to migrate and 4 to build gives DONE_AND_BUILD,
                    // while 4 to migrate and 1 to build gives DONE.
                    if (MigrationExecutor.isMigrationDone()) {
                        if (model.getExperimentsToMigrate().size() == model.getExperimentsToBuild().size()) {
                            setDialogResult(DONE_AND_BUILD);
                        } else {
                            setDialogResult(DONE);
                        }
                    } else {
                        setDialogResult(FAILED);
                    }
                    MigrationDialog.this.setVisible(false);
                    MigrationDialog.this.dispose();

                }
            }
        });

        cancelButton.setAction(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel records CANCELED and closes the dialog without further changes to the
                // model.
                setDialogResult(CANCELED);
                MigrationDialog.this.setVisible(false);
                MigrationDialog.this.dispose();
            }
        });

        // The starting state matches the first page: only Next and Cancel are visible, and Next is
        // the Enter default.
        backButton.setVisible(false);
        importButton.setVisible(false);

        getRootPane().setDefaultButton(nextButton);

        // The real button panel is wrapped in an outer one only to add border insets around it.
        ButtonPanel result = new ButtonPanel();
        result.add(buttonPanel, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
        result.setBorder(BorderFactory.createEmptyBorder(3, 10, 10, 10));

        return result;
    }

    /**
     * Runs after every page change. Besides the banner text, it toggles button visibility and
     * moves both the default action and the default button, so Enter triggers Next on the first
     * page and Migrate on the second. Any page other than the version page gets the experiments
     * setup.
     */
    private void setUpBannerPanel(ViewId nextPage) {
        if (nextPage == ViewId.VERSION_SELECTION_PAGE) {
            importButton.setVisible(false);
            backButton.setVisible(false);
            bannerPanel.setTitle("Migrate DataBase");
            bannerPanel.setSubtitle(VERSION_SELECTION_PAGE_TEXT);
            bannerPanel.setTitleIcon(AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
            nextButton.setVisible(true);

            setDefaultAction(nextButton.getAction());
            getRootPane().setDefaultButton(nextButton);
        } else {
            nextButton.setVisible(false);
            bannerPanel.setTitle("Select experiments to Build and Migrate");
            bannerPanel.setSubtitle(EXPERIMENTS_SELECTION_PAGE_TEXT);
            bannerPanel.setTitleIcon(AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
            importButton.setVisible(true);
            backButton.setVisible(true);

            setDefaultAction(importButton.getAction());
            getRootPane().setDefaultButton(importButton);
        }
    }

    /**
     * Lets the target page refresh itself. The experiments search runs through
     * ActionUtil.modalExecute with a progress message; other ids do nothing.
     */
    private void pageOpened(ViewId viewId) {
        switch (viewId) {
            case VERSION_SELECTION_PAGE:
                versionSelectionPage.pageOpened();
                break;
            case EXPERIMENTS_SELECTION_PAGE:
                ActionUtil.modalExecute(this, "Looking for the Experiments...", () -> { experimentsSelectionPage.pageOpened(); });
                break;
            default:
                // do nothing
        }
    }

    /**
     * Dispatch by page; ids without a page, such as RAW_FILES_SELECTION_PAGE, are never valid.
     */
    private boolean isValidPage(ViewId viewId) {
        switch (viewId) {
            case VERSION_SELECTION_PAGE:
                return versionSelectionPage.isPanelValid();
            case EXPERIMENTS_SELECTION_PAGE:
                return experimentsSelectionPage.isPanelValid();
            default:
                return false;
        }
    }

    private boolean updateModel(ViewId viewId) {
        switch (viewId) {
            case VERSION_SELECTION_PAGE:
                return versionSelectionPage.updateModel();
            case EXPERIMENTS_SELECTION_PAGE:
                return experimentsSelectionPage.updateModel();
            default:
                return false;
        }
    }

    /**
     * Navigation is fixed at two pages: Next always goes to the experiments page and Back always
     * to the version page, whatever the current page is.
     */
    private ViewId getNextPage() {
        return ViewId.EXPERIMENTS_SELECTION_PAGE;
    }

    private ViewId getPreviousPage() {
        return ViewId.VERSION_SELECTION_PAGE;
    }

    /**
     * Constant names double as CardLayout keys; only VERSION_SELECTION_PAGE and
     * EXPERIMENTS_SELECTION_PAGE have cards.
     */
    private enum ViewId {
        VERSION_SELECTION_PAGE, RAW_FILES_SELECTION_PAGE, EXPERIMENTS_SELECTION_PAGE;
    }

}
