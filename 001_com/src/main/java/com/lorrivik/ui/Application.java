/*
 * Starts a JIDE GUIApplication desktop program in two phases: static steps in main (look and feel,
 * Java and OS checks, copying an older data directory, license and import prompts, seeding the
 * pipelines directory, debug flag), then the Application constructor, which builds the service
 * factory, checks the database, seeds default pipelines, runs an optional data migration, and sets
 * up windows, actions, menus and toolbars. The two phases share state through the static fields
 * firstInit and fileMigration, so the license and import step must run before the constructor.
 * Marker files in the application root directory (.agr, .cmr, .ptc) record which one-time steps
 * are already done across launches. Actions are kept in named ActionGroups whose names match
 * toolbar names, which is how the toolbar customizer finds them.
 */
package com.lorrivik.ui;

import com.jidesoft.action.CommandBar;
import com.jidesoft.action.CommandMenuBar;
import com.jidesoft.action.DockableBarHolder;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.app.framework.DataModel;
import com.jidesoft.app.framework.gui.ApplicationMenuBarsUI;
import com.jidesoft.app.framework.gui.ApplicationToolBarsUI;
import com.jidesoft.app.framework.gui.ApplicationUIManager;
import com.jidesoft.app.framework.gui.ApplicationWindowsUI;
import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.MenuBarCustomizer;
import com.jidesoft.app.framework.gui.ToolBarCustomizer;
import com.jidesoft.app.framework.gui.WindowCustomizer;
import com.jidesoft.app.framework.gui.WindowTitleFormatter;
import com.jidesoft.app.framework.gui.feature.AutoInstallActionsFeature;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.Lm;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.GeneLabel;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.pipeline.AlgorithmData;
import com.lorrivik.model.entity.pipeline.PipelineData;
import com.lorrivik.model.entity.pipeline.PipelineTemplate;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.migration.DataMigrationService;
import com.lorrivik.services.migration.impl.DataMigrationServiceImpl;
import com.lorrivik.services.pipeline.PipelineDataService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.action.AboutAction;
import com.lorrivik.ui.action.ActionGroup;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.action.AdvancedAnalysisManagerAction;
import com.lorrivik.ui.action.AppAction;
import com.lorrivik.ui.action.BuildExperimentAction;
import com.lorrivik.ui.action.ChangeRHomePathAction;
import com.lorrivik.ui.action.ClearPreferencesAction;
import com.lorrivik.ui.action.CombinedAnalysisAction;
import com.lorrivik.ui.action.CopyExperimentAction;
import com.lorrivik.ui.action.CreateExperimentAction;
import com.lorrivik.ui.action.CreateMergedExperimentAction;
import com.lorrivik.ui.action.CreateStudyAction;
import com.lorrivik.ui.action.DeleteAnalysisAction;
import com.lorrivik.ui.action.DeleteExperimentAction;
import com.lorrivik.ui.action.DeleteRccFileAction;
import com.lorrivik.ui.action.DeleteRlfFileAction;
import com.lorrivik.ui.action.DeleteStudyAction;
import com.lorrivik.ui.action.EditExperimentAction;
import com.lorrivik.ui.action.ExportCombinedDataAction;
import com.lorrivik.ui.action.ExportGeneCombinedDataAction;
import com.lorrivik.ui.action.ExportGeneNormalizedDataAction;
import com.lorrivik.ui.action.ExportGeneRatioDataAction;
import com.lorrivik.ui.action.ExportLanesAction;
import com.lorrivik.ui.action.ExportNormalizedDataAction;
import com.lorrivik.ui.action.ExportRatioDataAction;
import com.lorrivik.ui.action.ImportRccFileAction;
import com.lorrivik.ui.action.ImportRlfFileAction;
import com.lorrivik.ui.action.NormalizedAdvancedAnalysisAction;
import com.lorrivik.ui.action.NormalizedAnalysisAction;
import com.lorrivik.ui.action.RatioAnalysisAction;
import com.lorrivik.ui.action.RawAdvancedAnalysisAction;
import com.lorrivik.ui.action.RawAnalysisAction;
import com.lorrivik.ui.action.ReportAnalysisAction;
import com.lorrivik.ui.action.ReportExperimentAction;
import com.lorrivik.ui.action.RerunQcAction;
import com.lorrivik.ui.action.SaveExperimentAction;
import com.lorrivik.ui.action.SaveStudyAction;
import com.lorrivik.ui.action.ViewAnalysisDataAction;
import com.lorrivik.ui.action.ViewAnalysisDataTableAction;
import com.lorrivik.ui.action.ViewCnvRatioDataAction;
import com.lorrivik.ui.action.ViewCombinedDataAction;
import com.lorrivik.ui.action.ViewExpressionDataAction;
import com.lorrivik.ui.action.ViewGeneCombinedDataAction;
import com.lorrivik.ui.action.ViewGeneNormalizedDataAction;
import com.lorrivik.ui.action.ViewGeneRatioDataAction;
import com.lorrivik.ui.action.ViewGenesAction;
import com.lorrivik.ui.action.ViewNormalizedDataAction;
import com.lorrivik.ui.action.ViewRatioDataAction;
import com.lorrivik.ui.action.ViewRccRawDataAction;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.MigrationDialog;
import com.lorrivik.ui.component.dialog.ViewLicenseDialog;
import com.lorrivik.ui.view.MainView;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsTreeRootNode;
import com.lorrivik.ui.view.treeView.treeNode.RawDataTreeRootNode;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Main application object; actions, views and dialogs receive it to reach the service factory,
 * selection, tree roots, data model and main frame.
 */
public class Application extends GUIApplication implements Texts {

    /**
     * Toolbar name listed last in getToolbarNames; it has no ActionGroup, so its toolbar gets only
     * the schema icon label instead of buttons.
     */
    public static final String SCHEMA = "Schema";
    /**
     * Assigned in the constructor, either on a worker thread (first run) or directly; it stays
     * null until then.
     */
    private ServiceFactory serviceFactory;
    private final AppSelection selection = new AppSelection(this);
    /**
     * Keyed by group name; createApplicationToolBar looks groups up by toolbar name, so only "Raw
     * Data", "Study" and "Experiment" get buttons, while "Preferences" and "Analysis" are never
     * matched.
     */
    private final Map<String, ActionGroup> actionGroups = new HashMap<>();
    private final RawDataTreeRootNode rawDataTreeRootNode = new RawDataTreeRootNode();
    private final ExperimentsTreeRootNode experimentsTreeRootNode = new ExperimentsTreeRootNode();
    /**
     * Set by importPreviousVersion when the user chooses Yes; it is static because it is chosen
     * before any Application instance exists, and a non-null value makes the constructor run the
     * migration.
     */
    private static File fileMigration = null;
    /**
     * Set to true only when no .agr marker is found, that is on a first launch; it makes the
     * constructor run the database setup on a worker thread behind a progress dialog.
     */
    private static boolean firstInit = false;

    public Application() throws Exception {
        super(ApplicationInfo.getCurrentAppFileFolderSuffix(),
                64,
                AppDataModel.class,
                MainView.class
        );
        setVendor("Example Labs, Inc.");
        setVersion("3.0");
        // Dialogs shown before the main window exists need an owner frame; this hidden frame
        // carries the application icon so those dialogs show it.
        final ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        JFrame fakeParent = new JFrame(getName());
        fakeParent.setIconImage(appIcon.getImage());

        // Both branches run the same three steps: build the factory, check the connection, seed
        // defaults. On first run they go to a worker thread while the modal progress dialog holds
        // this thread; an exception is kept in a one-element array because the anonymous Runnable
        // can only capture final locals, and it is rethrown here after the dialog closes.
        if (firstInit) {
            final DialogProgressMonitor initMonitor = new DialogProgressMonitor(appIcon);
            final Exception[] initError = new Exception[1];
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Polls every 100 ms until the monitor's isCanStart flag is set before any
                        // progress is reported; an interrupt is only printed and the loop keeps
                        // waiting.
                        while (!initMonitor.isCanStart()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The fractions 0.2, 0.4, 0.6 and 0.9 mark the end of each step; the
                        // dialog is hidden in both the success and the failure branch so the
                        // waiting constructor can always continue.
                        initMonitor.setProgress(0.2f);
                        serviceFactory = ServiceFactory.build();
                        initMonitor.setProgress(0.4f);
                        checkDatabaseConnection(serviceFactory);
                        initMonitor.setProgress(0.6f);
                        createDefaults(serviceFactory);
                        initMonitor.setProgress(0.9f);
                        initMonitor.getDialog().setVisible(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        initError[0] = ex;
                        initMonitor.getDialog().setVisible(false);
                    }
                }
            });
            // Blocks until the worker hides the dialog; only then is initError read, so the
            // rethrow sees whatever the worker stored.
            DialogUtil.showNoCancelProgress(fakeParent, "Database initialization in progress...", initMonitor);
            if (initError[0] != null) {
                throw initError[0];
            }
        } else {
            // Later launches run the same steps inline on the calling thread, with no progress
            // dialog.
            serviceFactory = ServiceFactory.build();
            checkDatabaseConnection(serviceFactory);
            createDefaults(serviceFactory);
        }

        // Runs only when the user chose Yes in importPreviousVersion; it uses the same
        // worker-thread and progress-dialog pattern as the first-run setup.
        if (fileMigration != null) {
            final DataMigrationService dataMigrationService = new DataMigrationServiceImpl(serviceFactory);
            final DialogProgressMonitor monitor = new DialogProgressMonitor(appIcon);
            // Lists are used so the anonymous Runnable can add results: result gets exactly one
            // Boolean, exception the failure, and the two failed lists get messages that
            // migrateData fills in for items it could not move.
            final List<Boolean> result = new ArrayList<>();
            final List<Exception> exception = new ArrayList<>();
            final List<String> failedCodesets = new ArrayList<>();
            final List<String> failedExperiments = new ArrayList<>();
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!monitor.isCanStart()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        dataMigrationService.migrateData(monitor, fileMigration, failedCodesets, failedExperiments);
                        result.add(Boolean.TRUE);
                        monitor.getDialog().setVisible(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        result.add(Boolean.FALSE);
                        exception.add(ex);
                        monitor.getDialog().setVisible(false);
                    }
                }
            });
            DialogUtil.showNoCancelProgress(fakeParent, "Migrating data to nSolver 3.0 \nDO NOT CLOSE THIS WINDOW", monitor);
            
            // Success needs a recorded result and a monitor that was not cancelled; an empty
            // result list or a cancelled monitor both lead to the "cancelled" warning below.
            if (!result.isEmpty() && !monitor.isCancelled()) {
                if (!result.get(0)) {
                    DialogUtil.showError(fakeParent, "Migration Failed", "Migration procedure is unexpectedly failed.", exception.get(0));
                } else {
                    String str = "<html>IMPORTANT!  <b>Experiments must be re-built in order to use the migrated data.</b><br>"
                                    + "Select the Experiment name from the left hand navigation tree and then click the Re-Build <br>"
                                    + "button in the main viewer. This will restore all data levels (raw, normalized, group, and ratio) <br>"
                                    + "for export and analysis.</html>";
                    DialogUtil.showMessage(fakeParent, "Data migration to nSolver version 3.0 has successfully completed", str, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
                    File appRootDirectory = ApplicationInfo.getAppRootDirectory();
                    // The .cmr marker is written only after a successful migration; on the next
                    // launch the directory scan finds it and the import prompt is skipped.
                    // createFileAndSaveDate throws if the file already exists.
                    File completedMigrationFile = new File(appRootDirectory, "3.0.cmr");
                    createFileAndSaveDate(completedMigrationFile);
                }
            } else {
                    // Sets the cancelled flag even when the branch was reached because no result
                    // was recorded.
                    monitor.setCancelled(true);
                    DialogUtil.showWarning(fakeParent, "Migration Cancelled", "Migration procedure is aborted by user.", AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
            }
            // Partial failures are reported whatever the overall outcome; the messages are copied
            // into an array that the dialog shows behind its Details button.
            if (!failedCodesets.isEmpty()) {
                int i = 0;
                String [] errorInfo = new String[failedCodesets.size()];
                for (String message : failedCodesets) {
                    errorInfo[i++] = message;
                }
                String text = "<html>Some Codesets have not been migrated. <br>" +
                                        "Click \"Details\" button to see more information ...";
                DialogUtil.showMessage(fakeParent, "Codeset files migration", text, errorInfo, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            }
            if (!failedExperiments.isEmpty()) {
                int i = 0;
                String [] errorInfo = new String[failedExperiments.size()];
                for (String message : failedExperiments) {
                    errorInfo[i++] = message;
                }
                String text = "<html>Some studies or experiments have not been migrated. <br>" +
                                        "Click \"Details\" button to see more information ...";
                DialogUtil.showMessage(fakeParent, "Experiments migration", text, errorInfo, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            }
        }

        // The look and feel was already installed by setupLookAndFeel in main, so the framework is
        // told not to set its own.
        ApplicationUIManager uiManager = getApplicationUIManager();
        uiManager.setUseJideActionFramework(true);
        uiManager.setSetsLookAndFeel(false);

        uiManager.getMenuBarsUI().setShowIcons(true);
        uiManager.getToolBarsUI().setUsesToolBars(true);
        uiManager.getToolBarsUI().setToolBarsStyle(32);
        addLifecycleListener(new AppListener());

        // One size, derived through DialogUtil from 25, serves as the minimum and preferred size
        // of every customized window and as the preferred window size set below.
        final Dimension frameSize = DialogUtil.getLargeDialogSize(25);
        addWindowCustomizer(new WindowCustomizer() {
            @Override
            public void customizeWindow(ApplicationWindowsUI windowsUI, Container window) {
                window.setMinimumSize(frameSize);
                window.setPreferredSize(frameSize);
                // Removes the framework's standard toolbar from dockable windows, so only the
                // toolbars named in getToolbarNames remain.
                if (window instanceof DockableBarHolder) {
                            DockableBarHolder dockableBarHolder = (DockableBarHolder) window;
                            DockableBarManager barManager = dockableBarHolder.getDockableBarManager();
                            String standardToolBarName = getApplicationUIManager().getToolBarsUI().getStandardToolBarName();
                            barManager.removeDockableBar(standardToolBarName);
                }
            }

            @Override
            public void disposingWindow(ApplicationWindowsUI windowsUI, Container window) {
                System.exit(0);
            }
        });

        // initActions must run before initMenuAndToolBar, because the toolbar customizer reads
        // actionGroups, and before the "about" lookup below, because it is the step that prunes
        // the action map down to "exit" and "about".
        initActions();
        initMenuAndToolBar();

        addApplicationFeature(new AutoInstallActionsFeature());
        getApplicationUIManager().getWindowsUI().setPreferredWindowSize(frameSize);
        // Every title is the fixed application name and the dirty mark is empty, so titles never
        // change with the data model or its modified state.
        getApplicationUIManager().getWindowsUI().setWindowTitleFormatter(new WindowTitleFormatter() {
            @Override
            public String getMainWindowTitle(GUIApplication application, DataModel dataModel) {
                return getName();
            }

            @Override
            public String getDataWindowTitle(GUIApplication application, DataModel dataModel) {
                return getName();
            }

            @Override
            public String getTabbedDataTitle(GUIApplication application, DataModel dataModel) {
                return getName();
            }

            @Override
            public String getDirtyMark() {
                return "";
            }
        });

        Action action = getActionMap().get("about");
        action.putValue(Action.NAME, "About " + getName());

        // Runs on each launch after the UI is configured; it does work only until its .ptc marker
        // exists.
        patchDatabase(serviceFactory);
    }

    public RawDataTreeRootNode getRawDataTreeRootNode() {
        return rawDataTreeRootNode;
    }

    public ExperimentsTreeRootNode getExperimentsTreeRootNode() {
        return experimentsTreeRootNode;
    }

    /**
     * Removes every framework action except "exit" and "about", then creates the program's
     * actions; only those added to a group can become toolbar buttons.
     */
    private void initActions() {
        Object[] keys = getActionMap().allKeys();
        for (Object key : keys) {
            // The keys are compared with ==, so only entries whose key is the same String object
            // as these literals are kept.
            if (key == "exit" || key == "about") {
                continue;
            }
            getActionMap().remove(key);
        }
        ActionGroup groupRawData = new ActionGroup("Raw Data");
        ActionGroup groupStudy = new ActionGroup("Study");
        ActionGroup groupExperiment = new ActionGroup("Experiment");
        ActionGroup groupPreferences = new ActionGroup("Preferences");
        ActionGroup groupAnalysis = new ActionGroup("Analysis");

        actionGroups.put(groupRawData.getName(), groupRawData);
        actionGroups.put(groupStudy.getName(), groupStudy);
        actionGroups.put(groupExperiment.getName(), groupExperiment);
        actionGroups.put(groupPreferences.getName(), groupPreferences);
        actionGroups.put(groupAnalysis.getName(), groupAnalysis);

        // Initialize toolbar actions in the same order as the physical order in the toolbar.
        groupRawData.addAction(new ImportRccFileAction(this));
        groupRawData.addAction(new ImportRlfFileAction(this));
        groupRawData.addAction(new RerunQcAction(this));
        groupRawData.addAction(new ExportLanesAction(this));
        groupRawData.addAction(new ViewRccRawDataAction(this));
        groupRawData.addAction(new ViewExpressionDataAction(this));
        groupRawData.addAction(new DeleteRlfFileAction(this));
        groupRawData.addAction(new DeleteRccFileAction(this));

        groupStudy.addAction(new CreateStudyAction(this));
        // Built but not added to groupStudy, so save gets no button on the Study toolbar.
        new SaveStudyAction(this);
        groupStudy.addAction(new DeleteStudyAction(this));

        groupExperiment.addAction(new CreateExperimentAction(this));
        groupExperiment.addAction(new CreateMergedExperimentAction(this));
        // Likewise built outside groupExperiment, so it gets no Experiment toolbar button.
        new SaveExperimentAction(this);
        groupExperiment.addAction(new EditExperimentAction(this));
        groupExperiment.addAction(new ReportExperimentAction(this));
        groupExperiment.addAction(new CopyExperimentAction(this));
        groupExperiment.addAction(new DeleteExperimentAction(this));

        // The Preferences and Analysis groups have no matching toolbar name; their actions also
        // get their "ToolbarID" value set to null after being added.
        ClearPreferencesAction clearPreferencesAction = new ClearPreferencesAction(this);
        groupPreferences.addAction(clearPreferencesAction);
        clearPreferencesAction.putValue("ToolbarID", null);

        ChangeRHomePathAction changeRHomePathAction = new ChangeRHomePathAction(this);
        groupAnalysis.addAction(changeRHomePathAction);
        changeRHomePathAction.putValue("ToolbarID", null);

        AdvancedAnalysisManagerAction advancedAnalysisManagerAction = new AdvancedAnalysisManagerAction(this);
        groupAnalysis.addAction(advancedAnalysisManagerAction);
        advancedAnalysisManagerAction.putValue("ToolbarID", null);

        // non-toolbar actions
        new ViewRatioDataAction(this);
        // These actions are constructed without joining any group, so none of them can appear as a
        // toolbar button.
        new ViewCnvRatioDataAction(this);
        new ViewGeneRatioDataAction(this);
        new ExportRatioDataAction(this);
        new ExportGeneRatioDataAction(this);
        new ViewNormalizedDataAction(this);
        new ViewGeneNormalizedDataAction(this);
        new ExportNormalizedDataAction(this);
        new ExportGeneNormalizedDataAction(this);
        new ViewCombinedDataAction(this);
        new ViewGeneCombinedDataAction(this);
        new ExportCombinedDataAction(this);
        new ExportGeneCombinedDataAction(this);
        new AboutAction(this);
        new ViewGenesAction(this);
        new RawAnalysisAction(this);
        new NormalizedAnalysisAction(this);
        new CombinedAnalysisAction(this);
        new RatioAnalysisAction(this);
        new RawAdvancedAnalysisAction(this);
        new NormalizedAdvancedAnalysisAction(this);
        new ViewAnalysisDataAction(this);
        new ViewAnalysisDataTableAction(this);
        new DeleteAnalysisAction(this);
        new ReportAnalysisAction(this);
        new BuildExperimentAction(this);
        // Icons are installed last, after every action has been created.
        new AppIconTheme().install(this);
    }

    /**
     * Menus and toolbars are not built here; the customizers are registered, and the framework
     * calls them back later.
     */
    private void initMenuAndToolBar() {
        ApplicationMenuBarsUI menuBarUI = getApplicationUIManager().getMenuBarsUI();
        menuBarUI.setUseWindowMenu(false);
        addMenuBarCustomizer(new MenuBarCustomizer() {
            @Override
            public void customizeStandardMenu(String s, JMenu jMenu, ApplicationMenuBarsUI applicationMenuBarsUI) {
                // The edit menu is always removed and the file menu is removed on non-Windows
                // systems; a removed menu no longer has a parent, so the third check leaves it
                // alone.
                if ((jMenu != null) && ("editMenu".equals(s))) {
                    jMenu.getParent().remove(jMenu);
                }
                if ((jMenu != null) && ("fileMenu".equals(s)) && !SystemInfo.isWindowsOS()) {
                    jMenu.getParent().remove(jMenu);
                }
                // Menu bars that still hold a menu are fixed in place: they can't be rearranged or
                // floated.
                if ((jMenu != null) && (jMenu.getParent() instanceof CommandMenuBar)) {
                    ((CommandMenuBar) jMenu.getParent()).setRearrangable(false);
                    ((CommandMenuBar) jMenu.getParent()).setFloatable(false);
                }
            }

            @Override
            public JMenu[] createApplicationMenus(ApplicationMenuBarsUI applicationMenuBarsUI) {
                // Only the "Raw Data" and "Study" menus are created here, through the framework's
                // defaultMenu.
                JMenu menuRawData = applicationMenuBarsUI.defaultMenu("Raw Data");
                JMenu menuStudy = applicationMenuBarsUI.defaultMenu("Study");

                return new JMenu[]{menuRawData, menuStudy};
            }
        });

        addToolBarCustomizer(new ToolBarCustomizer() {
            @Override
            public String[] getToolbarNames() {
                // The order of this array is the toolbar order; three names match ActionGroups and
                // SCHEMA gets the icon label.
                return new String[]{"Raw Data", "Study", "Experiment", SCHEMA};
            }

            @Override
            public void createApplicationToolBar(String toolbarName, Container toolbar, ApplicationToolBarsUI toolBarsUI) {
                // Buttons follow the group's insertion order from initActions; a name with no
                // group, such as SCHEMA, adds no buttons.
                ActionGroup actionGroup = actionGroups.get(toolbarName);
                if (actionGroup != null) {
                    for (AppAction action : actionGroup) {
                        toolBarsUI.addToolBarButton(toolbar, action.getActionId());
                    }
                }
                if (toolbarName.equals(SCHEMA)) {
                    ((CommandBar)toolbar).add(getSchemaLabel());
                }
            }

            @Override
            public void customizeStandardToolBar(String toolbarName, Container toolbar, ApplicationToolBarsUI toolBarsUI) {
                // Applies the same style value as the constructor, plus 40 by 40 pixel small
                // buttons, and locks each CommandBar so it can't be rearranged or floated and its
                // chevron is not always shown.
                toolBarsUI.setToolBarsStyle(32);
                toolBarsUI.setSmallButtonSize(new Dimension(40, 40));
                if (toolbar instanceof CommandBar) {
                    ((CommandBar) toolbar).setRearrangable(false);
                    ((CommandBar) toolbar).setChevronAlwaysVisible(false);
                    ((CommandBar) toolbar).setFloatable(false);
                }
            }
        });
    }

    /**
     * Icon-only label with no text, placed on the SCHEMA toolbar.
     */
    private JLabel getSchemaLabel() {
        JLabel result = new JLabel();
        result.setIcon(AppIconTheme.loadIcon(Icons.SCHEMA));
        return result;
    }

    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    public AppSelection getSelection() {
        return selection;
    }

    /**
     * The data model is looked up under the key "dataModel.default", and the main view is the data
     * view bound to that model.
     */
    public AppDataModel getDataModel() {
        return (AppDataModel) getDataModel("dataModel.default");
    }

    public MainView getMainView() {
        return (MainView) getDataView(getDataModel());
    }

    /**
     * Parent frame for dialogs opened once the UI is running; it is taken from the framework's
     * windows UI.
     */
    public Frame getFrame() {
        return getApplicationUIManager().getWindowsUI().getDialogParent();
    }

    /**
     * Needs the main view, so it is only usable once the data view for the default model exists.
     */
    public void setStatusMessage(String message) {
        getMainView().setStatusBarActionText(message);
    }

    @Override
    public String getVendorUrl() {
        return "http://www.vendor.example";
    }

    /**
     * Delegates to the framework's run with the same arguments.
     */
    public void start(String[] args) {
        run(args);
    }

    /**
     * Asks for confirmation when the Java version check fails or the vendor is not accepted; on
     * Windows the isSunJava and isOracleJava vendors are accepted, and other systems also accept
     * isAppleJava. Declining exits with status 0; accepting continues.
     */
    private static void checkJavaVersion() {
        boolean wrongVersion = !SystemInfo.isCorrectJavaVersion();
        boolean wrongVendor = (! SystemInfo.isSunJava() && ! SystemInfo.isOracleJava() && SystemInfo.isWindowsOS()) ||
                (! SystemInfo.isAppleJava() && ! SystemInfo.isSunJava() && ! SystemInfo.isOracleJava() && !SystemInfo.isWindowsOS());

        if (wrongVersion || wrongVendor) {
            StringBuilder message = new StringBuilder(
                    "To work properly, application requires Sun or Apple Java version 1.6.\n");

            message.append(MessageFormat.format(
                    "Java version is currently installed \"{0}  {1}\".\n",
                    SystemInfo.getJavaVendor(), SystemInfo.getJavaVersion()));

            message.append(
                    "Do you want to continue with current Java environment on your own risk?");
            String appName = "nSolver Analysis Software 3.0";
            JFrame fakeParent = new JFrame("nSolver Analysis Software 3.0");
            ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
            fakeParent.setIconImage(appIcon.getImage());
            if (!DialogUtil.showConfirmation(fakeParent, "nSolver Analysis Software 3.0", message.toString(), appIcon)) {
                System.exit(0);
            }
        }
    }
    
    /**
     * Does nothing unless os.name starts with "mac". There, a parsed version below 7 only shows a
     * warning and startup continues, and chflags is run to hide derby.log in the user's home
     * directory; a failure to launch chflags is only printed.
     */
    private static void checkOSVersion() {
        String osName = System.getProperty("os.name").toLowerCase();
        if (osName.startsWith("mac")) {
            int osVersion = parseMacOSVersion();
            if (osVersion < 7) {
                DialogUtil.showWarning(new JFrame(), "nSolver Analysis Software 3.0",
                        "To work properly, application requires Mac OS "
                        + "not less version 10.7.\n", AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
            }

            Runtime runtime = Runtime.getRuntime();
            String [] cmdArray = new String[3];
            cmdArray[0] = "chflags";
            cmdArray[1] = "hidden";
            cmdArray[2] = System.getProperty("user.home") + "/derby.log";
            try {
                runtime.exec(cmdArray);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns the part of os.version between the first and second dot, cut at a space. "10.6.8"
     * becomes "6.8" and then 6, and "10.14" becomes 14. With no dot at all, indexOf gives -1 and
     * the whole string is kept. A non-numeric remainder throws NumberFormatException.
     */
    private static int parseMacOSVersion() {
        String osVersion = System.getProperty("os.version");
        osVersion = osVersion.substring(osVersion.indexOf('.') + 1);
        int indexOfPoint = osVersion.indexOf('.');
        if (indexOfPoint != -1) {
            osVersion = osVersion.substring(0, indexOfPoint);
        }
        int indexOfSpace = osVersion.indexOf(' ');
        if (indexOfSpace != -1) {
            osVersion = osVersion.substring(0, indexOfSpace);
        }
        return Integer.parseInt(osVersion.trim());
    }

    /**
     * Uses loadStudies as a connectivity test. On failure it walks to the deepest cause, and a
     * message containing "another instance of derby" is shown as an already-running notice;
     * anything else shows an error. Both cases exit with status 0.
     */
    private static void checkDatabaseConnection(ServiceFactory serviceFactory) {
        String appName = "nSolver Analysis Software 3.0";
        JFrame fakeParent = new JFrame("nSolver Analysis Software 3.0");
        ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        fakeParent.setIconImage(appIcon.getImage());
        try {
            serviceFactory.createExperimentDataService().loadStudies();
        }
        catch (Exception ex) {
            Throwable error = ex;
            while (error.getCause() != null) {
                error = error.getCause();
            }
            String message = error.getMessage();
            if (message != null && message.toLowerCase().contains("another instance of derby")) {
                DialogUtil.showMessage(fakeParent, "nSolver Analysis Software 3.0", "Another instance of application is already running.", appIcon, true);
            }
            else {
                DialogUtil.showError(fakeParent, "nSolver Analysis Software 3.0", "Database connection cannot be established.", ex);
            }
            System.exit(0);
        }
    }

    // one-time move of probe gene names into per-codeset gene labels
    private static void patchDatabase(ServiceFactory serviceFactory) {
        File appRootDirectory = ApplicationInfo.getAppRootDirectory();
        File patchingFile = new File(appRootDirectory, "3.0.ptc");
        // Runs until the .ptc marker exists. For each probe with a gene name, it makes one
        // GeneLabel per codeset record from that record's gene name and codeset, links it to the
        // probe, and clears the probe's gene name. It all happens in one transaction; a failure
        // rolls back, writes no marker and rethrows, so the patch is tried again on the next
        // launch.
        if (!patchingFile.exists()) {
            Session session = serviceFactory.openSession();
            Transaction transaction = session.beginTransaction();
            GenericDao<Probe> probeDao = new GenericDao<>(session, Probe.class);
            GenericDao<GeneLabel> geneLabelDao = new GenericDao<>(session, GeneLabel.class);
            try {
                List<Probe> probes = probeDao.findAll();
                for (Probe probe : probes) {
                    if (probe.getGeneName() != null) {
                        List<CodesetRecord> records = probe.getRecords();
                        for (CodesetRecord record : records) {
                            GeneLabel geneLabel = new GeneLabel(record.getGeneName(), record.getCodeset());
                            geneLabelDao.save(geneLabel);
                            probe.getGeneLabels().add(geneLabel);
                        }
                        // Clearing the name means the null check above skips this probe if the
                        // patch runs again.
                        probe.setGeneName(null);
                        probeDao.saveOrUpdate(probe);
                    }
                }
                // The marker is written only after the commit succeeds.
                transaction.commit();
                createFileAndSaveDate(patchingFile);
            } catch (Exception e) {
                transaction.rollback();
                throw new RuntimeException(e);
            } finally {
                session.close();
            }
        }
    }

    /**
     * Seeds only when no pipeline template exists, so it runs once per database. The template gets
     * all 11 algorithms; the probe pipeline gets the first 8, the gene pipeline the next 2 and the
     * gene ratio pipeline the last one, in the order they are added.
     */
    private void createDefaults(ServiceFactory serviceFactory) {
        PipelineDataService srv = serviceFactory.createPipelineDataService();
        if (srv.getPipelineTemplates().isEmpty()) {
            PipelineTemplate template = new PipelineTemplate("Experiment Analysis");
            PipelineData probePipeline = new PipelineData("PROBE_ANALYSIS", "Probe Analysis", template);
            PipelineData genePipeline = new PipelineData("GENE_ANALYSIS", "Gene Analysis", template);
            PipelineData geneRationPipeline = new PipelineData("GENE_RATIO_ANALYSIS", "Gene Ratio Analysis", template);

            AlgorithmData algorithm = new AlgorithmData("createDataCubeFromLanes", "DataCube creation",
                    "com.lorrivik.services.pipeline.algorithm.CreateDataCubeFromLanesAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("negativeBackgroundSubtraction", "Negative background subtraction",
                    "com.lorrivik.services.pipeline.algorithm.NegativeBackgroundSubtractionAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("blankLaneBackgroundSubtraction", "BlankLane background subtraction",
                    "com.lorrivik.services.pipeline.algorithm.BlankLaneBackgroundSubtractionAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("changeDataCubeFromLanesToLaneSamples", "Change dataCube from lanes to laneSamples",
                    "com.lorrivik.services.pipeline.algorithm.ChangeDataCubeFromLanesToLaneSamples");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("probeNormalize", "Probe Normalization",
                    "com.lorrivik.services.pipeline.algorithm.NormalizeAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("subcodeNormalize", "Subcode Probe Normalization",
                    "com.lorrivik.services.pipeline.algorithm.SubcodeNormalizeAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("probeCombine", "Probe Combine",
                    "com.lorrivik.services.pipeline.algorithm.CombineAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("probeRatio", "Probe Ratio",
                    "com.lorrivik.services.pipeline.algorithm.RatioAlgorithm");
            template.addAlgorithm(algorithm);
            probePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("geneSqueeze", "Gene Squeezing",
                    "com.lorrivik.services.pipeline.algorithm.GeneSqueezeAlgorithm");
            template.addAlgorithm(algorithm);
            genePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("geneCombine", "Gene Combine",
                    "com.lorrivik.services.pipeline.algorithm.GeneCombineAlgorithm");
            template.addAlgorithm(algorithm);
            genePipeline.addAlgorithm(algorithm);

            algorithm = new AlgorithmData("geneRatio", "Gene Ratio",
                    "com.lorrivik.services.pipeline.algorithm.GeneRatioAlgorithm");
            template.addAlgorithm(algorithm);
            geneRationPipeline.addAlgorithm(algorithm);

            // The template is saved before the three pipelines that were built with a reference to
            // it.
            srv.createPipelineTemplate(template);
            srv.createPipeline(probePipeline);
            srv.createPipeline(genePipeline);
            srv.createPipeline(geneRationPipeline);
        }
    }


    /**
     * Runs first in main so every later dialog, including the startup checks, uses this styling.
     * On Windows the installed look and feel is wrapped in LookAndFeelWrapper.
     */
    private static void setupLookAndFeel() throws Exception {
        LookAndFeelFactory.setDefaultStyle(1);
        LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
        if (SystemInfo.isWindowsOS()) {
            UIManager.setLookAndFeel(new LookAndFeelWrapper(UIManager.getLookAndFeel()));
        }
        // The customizer is created and applied directly to the current UIDefaults, once, rather
        // than registered; option panes get a bold banner one point larger than the default label
        // font.
        new LookAndFeelFactory.UIDefaultsCustomizer() {
            @Override
            public void customize(UIDefaults defaults) {
                defaults.put("OptionPaneUI", "com.jidesoft.plaf.basic.BasicJideOptionPaneUI");
                defaults.put("OptionPane.showBanner", true);
                defaults.put("OptionPane.bannerFontSize", new JLabel().getFont().getSize() + 1);
                defaults.put("OptionPane.bannerFontStyle", Font.BOLD);
                defaults.put("OptionPane.bannerMaxCharsPerLine", 60);
                defaults.put("OptionPane.bannerForeground", new JLabel().getForeground());
                defaults.put("OptionPane.bannerBorder", BorderFactory.createEmptyBorder(15, 15, 6, 6));
                defaults.put("OptionPane.buttonAreaBorder", BorderFactory.createEmptyBorder(6, 6, 6, 6));
                defaults.put("OptionPane.buttonOrientation", SwingConstants.RIGHT);
                defaults.put("OptionPane.messageAreaBorder", BorderFactory.createEmptyBorder(0, 42, 10, 42));
            }
        }.customize(UIManager.getDefaults());
    }

    /**
     * Does nothing if the application root already has a "pipelines" directory. Otherwise it
     * copies one from the working directory, or failing that from the source-tree resources path;
     * if neither exists nothing is copied, and copy errors are only printed.
     */
    private static void checkPipelines() {
        File appRootDirectory = ApplicationInfo.getAppRootDirectory();
        File pluginsDir = new File(appRootDirectory, "pipelines");
        if (pluginsDir.exists()) {
            return;
        }

        File defaultDir = new File(new File(System.getProperty("user.dir")), "pipelines");
        if (!defaultDir.exists()) {
            defaultDir = new File("UI/src/main/resources/pipelines");
        }
        if (defaultDir.exists()) {
            try {
                FileUtil.copyDirectory(defaultDir, pluginsDir, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Scans the application root for files starting with "2" or "3" that end in ".agr" (license
     * accepted) or ".cmr" (migration finished). With both found it returns. Without a license
     * marker it sets firstInit, shows the license (declining exits) and writes "3.0.agr". The
     * import prompt then runs whenever no .cmr was found, so a folder holding only "2.0.agr" skips
     * the license but still asks about import.
     */
    private static void checkLicenseAgreementAndImportData() {
        final JFrame fakeParent = createFakeParentFrame();
        ActionUtil.safeExecute(fakeParent, "License Agreement", new Runnable() {
            @Override
            public void run() {
                File appRootDirectory = ApplicationInfo.getAppRootDirectory();
                File agreedLicenseFile = new File(appRootDirectory, "3.0.agr");
                boolean licenceAgreed = false;
                boolean migrateCompleted = false;
                for (File file : appRootDirectory.listFiles()) {
                    if (file.isFile()) {
                        String fileName = file.getName();
                        if ((fileName.startsWith("2") || fileName.startsWith("3")) && fileName.endsWith(".agr")) {
                            licenceAgreed = true;
                        } else if ((fileName.startsWith("2") || fileName.startsWith("3")) && fileName.endsWith(".cmr")) {
                            migrateCompleted = true;
                        }
                    }
                }
                if (licenceAgreed && migrateCompleted) {
                    return;
                }
                if (!licenceAgreed) {
                    // Set before the dialog so the constructor later treats this launch as a first
                    // run.
                    firstInit = true;
                    ViewLicenseDialog dialog = new ViewLicenseDialog(fakeParent);
                    if (!dialog.agree()) {
                        System.exit(0);
                    }
                    try {
                        createFileAndSaveDate(agreedLicenseFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    importPreviousVersion();
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
    }

    /**
     * Copies the older version's whole data directory only when the current root is missing or
     * empty; marker files copied this way whose names start with "2" are then accepted by the scan
     * in checkLicenseAgreementAndImportData.
     */
    private static void copyDatabaseFromPreviousVersion() throws IOException {
        File currentAppFileName = ApplicationInfo.getAppRootDirectory();
        if (currentAppFileName.listFiles() == null || currentAppFileName.listFiles().length == 0) {
            File oldAppFile = ApplicationInfo.getRootDirectoryForVersion2();
            if (!oldAppFile.exists()) {
                return;
            }
            FileUtils.copyDirectory(oldAppFile, currentAppFileName);
        }
    }

    /**
     * Hidden frame with the application icon, used as the owner of the license dialog and of any
     * error shown by safeExecute.
     */
    private static JFrame createFakeParentFrame() {
        String appName = "nSolver Analysis Software 3.0";
        JFrame fakeParent = new JFrame("nSolver Analysis Software 3.0");
        ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        fakeParent.setIconImage(appIcon.getImage());
        return fakeParent;
    }
    
    /**
     * Yes opens MigrationDialog and keeps its chosen file in fileMigration for the constructor. No
     * writes the .cmr marker so the question is never asked again. Cancel exits. Any other result
     * sets nothing, so the prompt returns on the next launch.
     */
    private static void importPreviousVersion() throws IOException {
        String appName = "nSolver Analysis Software 3.0";
        JFrame fakeParent = new JFrame("nSolver Analysis Software 3.0");
        ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        fakeParent.setIconImage(appIcon.getImage());

        int doImport = DialogUtil.showYesNoCancelConfirmation(fakeParent, "Import Data", "Do you want to import data and experiments from the previous version of the application?   \n"+
                                "IMPORTANT!!  This may take a while dependent on the amount of data in your previous version.  \n"+
                                "It can only be performed once.  If you wish to migrate data at a later time, press Cancel and \n"+
                                "nSolver 3.0 will not be launched.  nSolver 1.1 will still be available.\n"+
                                "Selecting Yes, will begin the migration process.  Selecting No will open the application \n"+
                                "with a blank database, and no migration will be possible.  ", null, appIcon);
        if (doImport == JOptionPane.YES_OPTION) {
            MigrationDialog dialog = new MigrationDialog(fakeParent);
            fileMigration = dialog.getSectionFile();
        } else if (doImport == JOptionPane.NO_OPTION) {
                File appRootDirectory = ApplicationInfo.getAppRootDirectory();
                File completedMigrationFile = new File(appRootDirectory, "3.0.cmr");
                createFileAndSaveDate(completedMigrationFile);
        } else if (doImport == JOptionPane.CANCEL_OPTION) {
            System.exit(0);
        }

    }

    /**
     * Fails with IllegalStateException if the file already exists. It writes the current
     * System.nanoTime value as decimal text; nanoTime has an arbitrary origin, and the shown code
     * only checks whether these files exist.
     */
    private static void createFileAndSaveDate(File file) throws IOException {
        if (!file.createNewFile()) {
            throw new IllegalStateException("Could not create file: " + file.getAbsolutePath());
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(String.valueOf(System.nanoTime()).getBytes());
        outputStream.close();
    }
    
    private static void setupDebuggingMode(String[] args) {
        // Only an argument equal to "--debugging" turns the flag on; the flag is set before the
        // constructor runs.
        ApplicationInfo.DEBUGGING_MODE = ArrayUtils.contains(args, "--debugging");
    }


    /**
     * The fixed name is used for every window title and for the "About" action label.
     */
    @Override
    public String getName() {
        return "nSolver Analysis Software 3.0";
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // Registers the JIDE license before any other JIDE class is used by the steps that follow.
        Lm.verifyLicense("Example Labs","nSolver Analysis Software","YOUR_LICENSE_KEY");
        setupLookAndFeel();
        checkJavaVersion();
        checkOSVersion();
        // Must precede the license check, so that copied marker files are counted by its directory
        // scan.
        copyDatabaseFromPreviousVersion();
        // Sets firstInit and fileMigration, which the constructor reads, so it has to run before
        // new Application().
        checkLicenseAgreementAndImportData();
        // Seeds the pipelines directory before the constructor creates the default pipeline
        // records.
        checkPipelines();
        setupDebuggingMode(args);
        new Application().start(args);
    }

}
