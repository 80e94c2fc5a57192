/*
 * Starts the desktop application and builds its main window. main runs a fixed chain of static
 * startup checks before it constructs the application: look and feel, Java and OS checks, a guard
 * against an unfinished migration, license agreement with optional data migration, seeding of the
 * pipelines folder, and a debug flag. Several of these checks end the process with System.exit
 * instead of throwing. The constructor then gets the service factory, probes the database and
 * creates pipeline defaults, and after that configures the JIDE application framework: window
 * sizing, actions grouped by name, and menus and toolbars built from those groups. Marker files in
 * the application root directory (.agr, .smr, .cmr) carry license and migration state from one
 * launch to the next.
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
import com.lorrivik.model.Texts;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.pipeline.PipelineDataService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.PropertiesUtil;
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
import com.lorrivik.ui.action.ExportSettingAction;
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
import com.lorrivik.ui.action.ViewVariantCombinedDataAction;
import com.lorrivik.ui.action.ViewVariantNormalizedDataAction;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.ViewLicenseDialog;
import com.lorrivik.ui.component.dialog.migration.MigrationDialog;
import com.lorrivik.ui.view.MainView;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentsTreeRootNode;
import com.lorrivik.ui.view.treeView.treeNode.RawDataTreeRootNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Holds the shared selection, the named action groups that feed the toolbars, and the two tree
 * root nodes that views reach through the getters below.
 */
public class Application extends GUIApplication implements Texts {

    private static final Logger LOGGER = Logger.getLogger(Application.class);

    /**
     * Names the extra toolbar that has no action group and only shows the schema icon label. It
     * must match the entry returned by getToolbarNames, because createApplicationToolBar compares
     * against this constant.
     */
    private static final String SCHEMA = "Schema";

    /**
     * Field initializers run after the GUIApplication constructor returns but before the
     * constructor body, so AppSelection receives this application while serviceFactory is still
     * null.
     */
    private final AppSelection selection = new AppSelection(this);
    /**
     * Keyed by group name. createApplicationToolBar looks groups up by toolbar name, so only the
     * Raw Data, Study and Experiment groups produce toolbar buttons. The Preferences, Analysis and
     * Export groups are filled but no toolbar uses those names.
     */
    private final Map<String, ActionGroup> actionGroups = new HashMap<>();
    private final RawDataTreeRootNode rawDataTreeRootNode = new RawDataTreeRootNode();
    private final ExperimentsTreeRootNode experimentsTreeRootNode = new ExperimentsTreeRootNode();

    /**
     * Static so that the static startup code in main can pass it to the constructor. It is set
     * true only when no license marker file was found. It selects the background initialization
     * path that shows a progress dialog.
     */
    private static boolean firstInit = false;

    /**
     * Assigned in the constructor, possibly on the worker thread, and null until then.
     * getServiceFactory returns whatever is set at the time of the call.
     */
    private ServiceFactory serviceFactory;

    /**
     * The order matters. The look and feel comes first so every startup dialog uses it. The
     * migration guard runs before the license step, so a started but unfinished migration stops
     * the launch before migration could be offered again. Exceptions thrown by these steps or by
     * the constructor propagate out of main.
     */
    public static void main(final String[] args) throws Exception {
        // The JIDE license must be verified before any JIDE component or look and feel is used,
        // which is why this is the first call.
        Lm.verifyLicense("Example Vendor", "nSolver Analysis Software", "YOUR_LICENSE_KEY");
        setupLookAndFeel();
        checkJavaVersion();
        checkOSVersion();
        checkDatabaseMigrationStarted();
        checkLicenseAgreementAndImportData();
        checkPipelines();
        setupDebuggingMode(args);
        new Application().start(args);
    }

    private static void setupDebuggingMode(final String[] args) {
        // ArrayUtils.contains compares with equals, so only an argument exactly equal to
        // "--debugging" turns the flag on; a null args array leaves it false.
        ApplicationInfo.DEBUGGING_MODE = ArrayUtils.contains(args, "--debugging");
    }

    @Override
    public String getName() {
        // This name is also used for every window title and for the About action's label.
        return "nSolver Analysis Software 4.0";
    }

    public Application() throws Exception {
        super(ApplicationInfo.getCurrentAppFileFolderSuffix(), 64, AppDataModel.class, MainView.class);
        // Set first so the static reference already points at this application when initActions
        // constructs the actions.
        AppAction.setMainApplication(this);

        //Init About Data
        setVendor("Example Vendor, Inc.");
        setVersion("4.0");

        ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);

        // A hidden frame that exists only as owner and icon source for the progress dialog,
        // because the main window is not built yet.
        final JFrame fakeParent = new JFrame(getName());
        fakeParent.setIconImage(appIcon.getImage());

        // firstInit is true only on the launch where the license was just accepted. That launch
        // does the database setup on a worker thread while a progress dialog blocks this thread;
        // later launches do it inline.
        if (firstInit) {

            final DialogProgressMonitor initMonitor = new DialogProgressMonitor(appIcon);
            // A one-element array lets the lambda hand an exception back to this thread, since
            // captured locals must be effectively final.
            final Exception[] initError = new Exception[1];

            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    // Waits until the monitor reports it can start, polling every 100 ms; an
                    // interrupt is only printed and the loop keeps waiting.
                    while (!initMonitor.isCanStart()) {
                        try {
                            Thread.sleep(100);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The fractions 0.2, 0.4, 0.6 and 0.9 mark the finished steps; the bar never
                    // reaches 1.0, and hiding the dialog is the only completion signal sent to the
                    // waiting thread.
                    initMonitor.setProgress(0.2f);

                    serviceFactory = ServiceFactory.getInstance();
                    initMonitor.setProgress(0.4f);

                    // checkDatabaseConnection catches its own failures and calls System.exit, so a
                    // database problem ends the process from this worker thread instead of
                    // reaching the catch below.
                    checkDatabaseConnection(serviceFactory);
                    initMonitor.setProgress(0.6f);

                    createDefaults(serviceFactory);
                    initMonitor.setProgress(0.9f);

                    initMonitor.getDialog().setVisible(false);

                } catch (final Exception e) {
                    e.printStackTrace();
                    initError[0] = e;
                    initMonitor.getDialog().setVisible(false);
                }
            });

            DialogUtil.showNoCancelProgress(fakeParent, "Database initialization in progress...", initMonitor);
            // Rethrowing here makes the constructor, and with it main, fail with the worker's
            // exception after the dialog closes.
            if (initError[0] != null) {
                throw initError[0];
            }

        } else {
            // Same three steps as the worker, run synchronously on the calling thread without a
            // progress dialog.
            serviceFactory = ServiceFactory.getInstance();

            checkDatabaseConnection(serviceFactory);
            createDefaults(serviceFactory);
        }

        ApplicationUIManager uiManager = getApplicationUIManager();
        uiManager.setUseJideActionFramework(true);
        // The look and feel was already installed by setupLookAndFeel in main, so the framework is
        // told not to replace it.
        uiManager.setSetsLookAndFeel(false);

        uiManager.getMenuBarsUI().setShowIcons(true);

        uiManager.getToolBarsUI().setUsesToolBars(true);
        uiManager.getToolBarsUI().setToolBarsStyle(32);

        addLifecycleListener(new AppListener());
        // Computed once and shared by the window customizer and by the preferred window size set
        // further down.
        final Dimension frameSize = DialogUtil.getLargeDialogSize(25);

        addWindowCustomizer(new WindowCustomizer() {

            @Override
            public void customizeWindow(final ApplicationWindowsUI windowsUI, final Container window) {
                window.setMinimumSize(frameSize);
                window.setPreferredSize(frameSize);

                // Removes the framework's standard toolbar from windows that hold dockable bars,
                // so only the toolbars from the customizer in initMenuAndToolBar remain.
                if (window instanceof DockableBarHolder) {
                    DockableBarHolder dockableBarHolder = (DockableBarHolder) window;
                    DockableBarManager barManager = dockableBarHolder.getDockableBarManager();

                    String standardToolBarName = getApplicationUIManager().getToolBarsUI().getStandardToolBarName();
                    barManager.removeDockableBar(standardToolBarName);
                }
            }

            @Override
            public void disposingWindow(final ApplicationWindowsUI windowsUI, final Container window) {
                // Disposing any framework window ends the JVM, without going through run's normal
                // shutdown.
                System.exit(0);
            }
        });
        // initActions runs before initMenuAndToolBar because the toolbar customizer reads
        // actionGroups to place buttons.
        initActions();
        initMenuAndToolBar();

        addApplicationFeature(new AutoInstallActionsFeature());
        getApplicationUIManager().getWindowsUI().setPreferredWindowSize(frameSize);
        // Every title is the fixed application name and the dirty mark is empty, so titles never
        // change with the data model or its modified state.
        getApplicationUIManager().getWindowsUI().setWindowTitleFormatter(new WindowTitleFormatter() {

            @Override
            public String getMainWindowTitle(final GUIApplication application, final DataModel dataModel) {
                return getName();
            }

            @Override
            public String getDataWindowTitle(final GUIApplication application, final DataModel dataModel) {
                return getName();
            }

            @Override
            public String getTabbedDataTitle(final GUIApplication application, final DataModel dataModel) {
                return getName();
            }

            @Override
            public String getDirtyMark() {
                return "";
            }
        });
        // Relies on the "about" entry surviving the purge in initActions; if it were removed, get
        // would return null here.
        getActionMap().get("about").putValue(Action.NAME, "About " + getName());
    }

    public RawDataTreeRootNode getRawDataTreeRootNode() {
        return rawDataTreeRootNode;
    }

    public ExperimentsTreeRootNode getExperimentsTreeRootNode() {
        return experimentsTreeRootNode;
    }

    /**
     * Clears the framework's default actions except exit and about, builds six named groups and
     * registers them in actionGroups. Actions created with new but not passed to addAction belong
     * to no group, so they get no toolbar button from the customizer.
     */
    private void initActions() {
        // allKeys returns a separate array, so removing entries from the action map inside the
        // loop does not disturb the iteration.
        final Object[] keys = getActionMap().allKeys();
        for (final Object key : keys) {
            if (key != "exit" && key != "about") {
                getActionMap().remove(key);
            }
        }
        final ActionGroup groupRawData = new ActionGroup("Raw Data");
        final ActionGroup groupStudy = new ActionGroup("Study");
        final ActionGroup groupExperiment = new ActionGroup("Experiment");
        final ActionGroup groupPreferences = new ActionGroup("Preferences");
        final ActionGroup groupAnalysis = new ActionGroup("Analysis");
        final ActionGroup groupExport = new ActionGroup("Export");

        actionGroups.put(groupRawData.getName(), groupRawData);
        actionGroups.put(groupStudy.getName(), groupStudy);
        actionGroups.put(groupExperiment.getName(), groupExperiment);
        actionGroups.put(groupPreferences.getName(), groupPreferences);
        actionGroups.put(groupAnalysis.getName(), groupAnalysis);
        actionGroups.put(groupExport.getName(), groupExport);

        //Raw Data
        groupRawData.addAction(new ImportRccFileAction(this));
        groupRawData.addAction(new ImportRlfFileAction(this));
        groupRawData.addAction(new RerunQcAction(this));
        groupRawData.addAction(new ExportLanesAction(this));
        groupRawData.addAction(new ViewRccRawDataAction(this));
        groupRawData.addAction(new ViewExpressionDataAction(this));
        groupRawData.addAction(new DeleteRlfFileAction(this));
        groupRawData.addAction(new DeleteRccFileAction(this));

        //Study
        groupStudy.addAction(new CreateStudyAction(this));
        new SaveStudyAction(this);
        groupStudy.addAction(new DeleteStudyAction(this));

        //Experiment
        groupExperiment.addAction(new CreateExperimentAction(this));
        groupExperiment.addAction(new CreateMergedExperimentAction(this));
        new SaveExperimentAction(this);
        groupExperiment.addAction(new EditExperimentAction(this));
        groupExperiment.addAction(new ReportExperimentAction(this));
        groupExperiment.addAction(new CopyExperimentAction(this));
        groupExperiment.addAction(new DeleteExperimentAction(this));

        // This action and the three below go into groups that no toolbar uses, and their
        // "ToolbarID" value is cleared after they are added.
        final ClearPreferencesAction clearPreferencesAction = new ClearPreferencesAction(this);
        groupPreferences.addAction(clearPreferencesAction);
        clearPreferencesAction.putValue("ToolbarID", null);

        final ExportSettingAction exportSettingAction = new ExportSettingAction(this);
        groupExport.addAction(exportSettingAction);
        exportSettingAction.putValue("ToolbarID", null);

        final ChangeRHomePathAction changeRHomePathAction = new ChangeRHomePathAction(this);
        groupAnalysis.addAction(changeRHomePathAction);
        changeRHomePathAction.putValue("ToolbarID", null);

        final AdvancedAnalysisManagerAction advancedAnalysisManagerAction = new AdvancedAnalysisManagerAction(this);
        groupAnalysis.addAction(advancedAnalysisManagerAction);
        advancedAnalysisManagerAction.putValue("ToolbarID", null);

        //Invisible
        new ViewRatioDataAction(this);
        new ViewCnvRatioDataAction(this);
        new ViewGeneRatioDataAction(this);
        new ExportRatioDataAction(this);
        new ExportGeneRatioDataAction(this);

        new ViewNormalizedDataAction(this);
        new ViewGeneNormalizedDataAction(this);
        new ViewVariantNormalizedDataAction(this);
        new ExportNormalizedDataAction(this);
        new ExportGeneNormalizedDataAction(this);

        new ViewCombinedDataAction(this);
        new ViewGeneCombinedDataAction(this);
        new ViewVariantCombinedDataAction(this);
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

        // Installed last, after every action above has been constructed.
        new AppIconTheme().install(this);
    }

    /**
     * Turns off the window menu, removes some standard menus, adds two application menus and
     * defines the toolbars. Toolbars are filled from actionGroups, so this must run after
     * initActions.
     */
    private void initMenuAndToolBar() {
        final ApplicationMenuBarsUI menuBarUI = getApplicationUIManager().getMenuBarsUI();
        menuBarUI.setUseWindowMenu(false);
        addMenuBarCustomizer(new MenuBarCustomizer() {
            @Override
            public void customizeStandardMenu(final String menuName, final JMenu jMenu, final ApplicationMenuBarsUI applicationMenuBarsUI) {
                // The edit menu is always removed, and the file menu is removed everywhere except
                // Windows. A removed menu has no parent any more, so the lock-down check below
                // only reaches menus that stay.
                if (jMenu != null && "editMenu".equals(menuName)) {
                    jMenu.getParent().remove(jMenu);
                }
                if (jMenu != null && "fileMenu".equals(menuName) && !SystemInfo.isWindowsOS()) {
                    jMenu.getParent().remove(jMenu);
                }
                if (jMenu != null && jMenu.getParent() instanceof CommandMenuBar) {
                    ((CommandMenuBar) jMenu.getParent()).setRearrangable(false);
                    ((CommandMenuBar) jMenu.getParent()).setFloatable(false);
                }
            }

            @Override
            public JMenu[] createApplicationMenus(final ApplicationMenuBarsUI applicationMenuBarsUI) {
                // Only Raw Data and Study get application menus; the Experiment group is reachable
                // through its toolbar only.
                final JMenu menuRawData = applicationMenuBarsUI.defaultMenu("Raw Data");
                final JMenu menuStudy = applicationMenuBarsUI.defaultMenu("Study");

                return new JMenu[] { menuRawData, menuStudy };
            }

        });
        addToolBarCustomizer(new ToolBarCustomizer() {

            @Override
            public String[] getToolbarNames() {
                return new String[] {
                        "Raw Data",
                        "Study",
                        "Experiment",
                        SCHEMA
                };
            }

            @Override
            public void createApplicationToolBar(final String toolbarName, final Container toolbar, final ApplicationToolBarsUI toolBarsUI) {
                // The lookup returns null for the Schema toolbar, which has no group. The other
                // three get one button per action id, in the group's iteration order.
                final ActionGroup actionGroup = actionGroups.get(toolbarName);

                if (actionGroup != null) {
                    for (final AppAction action : actionGroup) {
                        toolBarsUI.addToolBarButton(toolbar, action.getActionId());
                    }
                }
                if (toolbarName.equals(SCHEMA)) {
                    // The cast expects the Schema toolbar container to be a CommandBar; any other
                    // container type would throw ClassCastException.
                    final CommandBar component = (CommandBar) toolbar;
                    component.add(getSchemaLabel());
                }
            }

            @Override
            public void customizeStandardToolBar(final String toolbarName, final Container toolbar, final ApplicationToolBarsUI toolBarsUI) {
                // The style and the 40 by 40 button size are applied again for each standard
                // toolbar, and the bar is made fixed when it is a CommandBar.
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

    private JLabel getSchemaLabel() {
        // A new icon-only label is created on each call.
        final JLabel result = new JLabel();
        result.setIcon(AppIconTheme.loadIcon(Icons.SCHEMA));

        return result;
    }

    public ServiceFactory getServiceFactory() {
        return serviceFactory;
    }

    public AppSelection getSelection() {
        return selection;
    }

    public AppDataModel getDataModel() {
        // The framework stores the model under the key "dataModel.default", and the cast expects
        // it to be the AppDataModel class passed to the superclass constructor.
        return (AppDataModel) getDataModel("dataModel.default");
    }

    public MainView getMainView() {
        // Returns the framework's view for the default model; the cast expects the MainView class
        // given to the superclass constructor.
        return (MainView) getDataView(getDataModel());
    }

    public Frame getFrame() {
        return getApplicationUIManager().getWindowsUI().getDialogParent();
    }

    public void setStatusMessage(final String message) {
        // Needs the main view to exist, so it only works after the framework has created the data
        // view.
        getMainView().setStatusBarActionText(message);
    }

    @Override
    public String getVendorUrl() {
        return "http://www.vendor.example";
    }

    public void start(final String[] args) {
        // Hands control to the framework's run, which builds and shows the windows configured in
        // the constructor.
        run(args);
    }

    private static void checkJavaVersion() {
        boolean wrongVersion = !SystemInfo.isCorrectJavaVersion();
        // On Windows only Sun or Oracle Java is accepted; on other systems Apple Java is accepted
        // as well. Either a wrong version or a wrong vendor leads to the same prompt.
        boolean wrongVendor = (!SystemInfo.isSunJava() && !SystemInfo.isOracleJava() && SystemInfo.isWindowsOS())
                || (!SystemInfo.isAppleJava() && !SystemInfo.isSunJava() && !SystemInfo.isOracleJava() && !SystemInfo.isWindowsOS());

        if (wrongVersion || wrongVendor) {
            final StringBuilder message = new StringBuilder(
                    "To work properly, application requires Sun or Apple Java version 1.6.\n");
            message.append(MessageFormat.format("Java version is currently installed \"{0}  {1}\".\n", SystemInfo.getJavaVendor(),
                    SystemInfo.getJavaVersion()));
            message.append("Do you want to continue with current Java environment on your own risk?");

            final String appName = "nSolver Analysis Software 4.0";
            final JFrame fakeParent = new JFrame(appName);
            final ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
            fakeParent.setIconImage(appIcon.getImage());
            // Declining ends the process; confirming continues startup with the current Java.
            if (!DialogUtil.showConfirmation(fakeParent, appName, message.toString(), appIcon)) {
                System.exit(0);
            }
        }
    }

    private static void checkOSVersion() {
        final String osName = System.getProperty("os.name").toLowerCase();
        // All steps here apply only when os.name starts with "mac"; other systems return at once.
        if (osName.startsWith("mac")) {
            final int osVersion = parseMacOSVersion();
            // A version below 10.7 only produces a warning, and startup goes on after it.
            if (osVersion < 7) {
                DialogUtil.showWarning(new JFrame(), "nSolver Analysis Software 4.0", "To work properly, application requires Mac OS not less version 10.7.\n",
                        AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
            }
            final Runtime runtime = Runtime.getRuntime();
            // Runs chflags to mark derby.log in the user's home folder as hidden. The process is
            // not waited on, and only an IOException from starting it is caught and printed.
            final String[] cmdArray = new String[] { "chflags", "hidden", System.getProperty("user.home") + "/derby.log" };
            try {
                runtime.exec(cmdArray);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the minor version of Mac OS 10.x; for Mac OS 11 and later, which satisfy any 10.x
     * requirement, returns {@link Integer#MAX_VALUE}.
     */
    private static int parseMacOSVersion() {
        String osVersion = System.getProperty("os.version");
        final int indexOfMajorPoint = osVersion.indexOf('.');
        // For "10.6.8" the part before the first dot is "10", which is not above 10, so parsing
        // continues; for "11.2" it is 11 and MAX_VALUE is returned.
        final String majorVersion = (indexOfMajorPoint != -1 ? osVersion.substring(0, indexOfMajorPoint) : osVersion).trim();
        if (majorVersion.matches("\\d{1,9}") && Integer.parseInt(majorVersion) > 10) {
            return Integer.MAX_VALUE;
        }
        // With "10.6.8" this leaves "6.8" and the cut below gives "6". With "10" and no dot,
        // indexOfMajorPoint is -1, so substring(0) keeps "10".
        osVersion = osVersion.substring(indexOfMajorPoint + 1);
        final int indexOfPoint = osVersion.indexOf('.');
        if (indexOfPoint != -1) {
            osVersion = osVersion.substring(0, indexOfPoint);
        }

        // Text after a space is dropped, so "15 beta" parses as 15. Any other non-numeric text
        // makes parseInt throw NumberFormatException, which propagates out of main.
        final int indexOfSpace = osVersion.indexOf(' ');
        if (indexOfSpace != -1) {
            osVersion = osVersion.substring(0, indexOfSpace);
        }

        return Integer.parseInt(osVersion.trim());
    }

    /**
     * A started-migration marker without a completed-migration marker ends the process after a
     * message. This runs from main and again just before a migration starts.
     */
    private static void checkDatabaseMigrationStarted() {
        final File appRootDirectory = ApplicationInfo.getAppRootDirectory();

        final File startedMigrationFile = new File(appRootDirectory, "4.0.smr");
        final File completedMigrationFile = new File(appRootDirectory, "4.0.cmr");

        final String appName = "nSolver Analysis Software 4.0";
        final JFrame fakeParent = new JFrame(appName);
        final ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        fakeParent.setIconImage(appIcon.getImage());

        if (startedMigrationFile.exists() && (!completedMigrationFile.exists())) {
            DialogUtil.showMessage(fakeParent, appName, "Another instance of application is already running.", appIcon, true);
            System.exit(0);
        }
    }

    private static void checkDatabaseConnection(final ServiceFactory serviceFactory) {
        final String appName = "nSolver Analysis Software 4.0";
        final JFrame fakeParent = new JFrame(appName);
        final ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        fakeParent.setIconImage(appIcon.getImage());

        try {
            // Loading the studies serves as the connection probe; any exception counts as a failed
            // connection.
            serviceFactory.createExperimentDataService().loadStudies();
        } catch (final Exception e) {
            Throwable error = e;
            // Walks to the innermost cause, because the lock message being tested sits in the root
            // exception.
            while (error.getCause() != null) {
                error = error.getCause();
            }

            final String message = error.getMessage();
            // The text is compared in lower case, so the case of the database's message does not
            // matter. Only this message gets the single-instance text; other failures show the
            // error dialog with the original exception.
            if (message != null && message.toLowerCase().contains("another instance of derby")) {
                DialogUtil.showMessage(fakeParent, appName, "Another instance of application is already running.", appIcon, true);
            } else {
                DialogUtil.showError(fakeParent, appName, "Database connection cannot be established.", e);
            }

            // Every failure ends the process; this method never returns after a failed probe.
            System.exit(0);
        }
    }

    private void createDefaults(final ServiceFactory serviceFactory) {
        PipelineDataService srv = serviceFactory.createPipelineDataService();
        // Runs after the connection probe, so the default pipelines are only created once the
        // database answered.
        srv.createDefaults();
    }

    private static void setupLookAndFeel() throws Exception {
        // The style must be set before installDefaultLookAndFeelAndExtension, which installs the
        // look and feel together with that style.
        LookAndFeelFactory.setDefaultStyle(LookAndFeelFactory.EXTENSION_STYLE_VSNET);

        LookAndFeelFactory.installDefaultLookAndFeelAndExtension();

        if (SystemInfo.isWindowsOS()) {
            // On Windows the installed look and feel is wrapped and set again; other systems keep
            // it unchanged.
            UIManager.setLookAndFeel(new LookAndFeelWrapper(UIManager.getLookAndFeel()));
        }

        // The customizer is applied once to the current defaults rather than registered with
        // LookAndFeelFactory. If the look and feel were replaced later, these option pane values
        // would not be put again.
        new LookAndFeelFactory.UIDefaultsCustomizer() {
            @Override
            public void customize(final UIDefaults defaults) {
                defaults.put("OptionPaneUI", "com.jidesoft.plaf.basic.BasicJideOptionPaneUI");
                defaults.put("OptionPane.showBanner", Boolean.TRUE);
                // The banner font is one point larger than a plain label's font, for example 13
                // when labels use 12.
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
     * Seeds the pipelines folder under the application root once; if that folder already exists
     * nothing is copied.
     */
    private static void checkPipelines() {
        File appRootDirectory = ApplicationInfo.getAppRootDirectory();
        File pluginsDir = new File(appRootDirectory, "pipelines");

        if (pluginsDir.exists()) {
            return;
        }

        File defaultDir = new File(new File(System.getProperty("user.dir")), "pipelines");
        if (!defaultDir.exists()) {
            // If the working directory has no pipelines folder, a relative resources path is tried
            // instead. When neither exists nothing is copied and startup continues.
            defaultDir = new File("UI/src/main/resources/pipelines");
        }
        if (defaultDir.exists()) {
            try {
                FileUtil.copyDirectory(defaultDir, pluginsDir, false);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Runs its work through ActionUtil.safeExecute under the title "License Agreement". It decides
     * from marker files whether to show the license dialog and whether to offer data migration.
     */
    private static void checkLicenseAgreementAndImportData() {

        JFrame fakeParent = createFakeParentFrame();

        ActionUtil.safeExecute(fakeParent, "License Agreement", () -> {
            File appRootDirectory = ApplicationInfo.getAppRootDirectory();
            File agreedLicenseFile = new File(appRootDirectory, "4.0.agr");

            boolean licenceAgreed = false;
            boolean migrateCompleted = false;

            for (File file : appRootDirectory.listFiles()) {
                if (!file.isFile()) {
                    continue;
                }
                String fileName = file.getName();
                // Any file whose name starts with 2, 3 or 4 counts: "3.0.agr" marks an accepted
                // license and "4.0.cmr" marks a finished migration. Started-migration (.smr) files
                // count for neither.
                if ((fileName.startsWith("2") || fileName.startsWith("3") || fileName.startsWith("4"))
                        && fileName.endsWith(".agr")) {
                    licenceAgreed = true;
                } else if ((fileName.startsWith("2") || fileName.startsWith("3") || fileName.startsWith("4"))
                        && fileName.endsWith(".cmr")) {
                    migrateCompleted = true;
                }
            }

            // Only when both markers are found are the license and migration steps skipped; an
            // accepted license without a .cmr file still leads to the migration offer.
            if (licenceAgreed && migrateCompleted) {
                return;
            }

            if (!licenceAgreed) {

                // Set only here, so the constructor uses the progress-dialog path just on the
                // launch where the license was accepted.
                firstInit = true;

                ViewLicenseDialog dialog = new ViewLicenseDialog(fakeParent);
                if (!dialog.agree()) {
                    System.exit(0);
                }
                // The agreement is recorded only after acceptance; declining exits before any file
                // is written.
                FileUtil.createFileAndSaveDate(agreedLicenseFile);
            }

            // Migration is offered unless the "Database.Migration" property disables it, on both
            // first and later launches that lack a .cmr marker.
            if (!PropertiesUtil.isActionDisabled("Database.Migration")) {
                try {
                    importPreviousVersion();
                } catch (IOException ex) {
                    // Wrapped because the lambda cannot throw a checked IOException.
                    throw new RuntimeException(ex);
                }
            }
        });
    }

    /**
     * Builds a hidden titled frame with the large icon that serves as owner for the startup
     * dialogs.
     */
    private static JFrame createFakeParentFrame() {
        final String appName = "nSolver Analysis Software 4.0";
        final JFrame fakeParent = new JFrame(appName);
        final ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        fakeParent.setIconImage(appIcon.getImage());

        return fakeParent;
    }

    /**
     * Offers a one-time migration from the previous major version. Index 0 migrates, index 1
     * starts with a blank database, and -1 (dialog closed) ends the process. The second button is
     * the default.
     */
    private static void importPreviousVersion() throws IOException {
        final String appName = "nSolver Analysis Software 4.0";
        final JFrame fakeParent = new JFrame(appName);
        final ImageIcon appIcon = AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
        fakeParent.setIconImage(appIcon.getImage());

        String[] buttons = new String[] { "Migrate data from nSolver 3.0", "<HTML><B>Do not migrate database</B></HTML>" };
        int doImport = DialogUtil.showCustomTwoButtonsConfirmation(fakeParent, "Migrate database",
                "IMPORTANT: This is your only opportunity to migrate data from nSolver 3.0!\n" +
                        "Select *Migrate data from nSolver 3.0* to transfer your existing nSolver 3.0 raw data and experiments.\n" +
                        "The process may take a few minutes to over an hour depending on the magnitude of data and" +
                        " cannot be interrupted once initiated.\n" +
                        "Select *Do not migrate database* to launch nSolver 4.0 with a blank database.", null, appIcon, buttons, buttons[1]);

        if (doImport == 0) {

            // Checks the markers again just before starting, so a migration already marked as
            // started but not finished ends this launch.
            checkDatabaseMigrationStarted();

            File appRootDirectory = ApplicationInfo.getAppRootDirectory();
            File startedMigrationFile = new File(appRootDirectory, "4.0.smr");
            // The .smr marker is written before the migration dialog opens. If the process dies
            // during migration, .smr stays without .cmr, and checkDatabaseMigrationStarted blocks
            // the next launch.
            FileUtil.createFileAndSaveDate(startedMigrationFile);

            MigrationDialog migrationSpecifyDialog = new MigrationDialog(fakeParent, null);
            int dialogResult = migrationSpecifyDialog.getDialogResult();
            // Results DONE, DONE_AND_BUILD and FAILED write ".cmr" and then restart; CANCELED
            // writes ".cmr" and continues; any other value deletes ".smr" and exits, so the next
            // launch can offer migration again.
            if (dialogResult == MigrationDialog.DONE) {

                DialogUtil.showMessage(fakeParent, "Data migration completed",
                        "<html>Data migration to nSolver version 4.0 has successfully completed.<br>"
                                + "IMPORTANT! <b>Experiments must be re-built in order to use the migrated data.</b><br>"
                                + "Select the Experiment name from the left hand navigation tree and then click the Re-Build "
                                + "<br>button in the main viewer. This will restore all data levels (raw, normalized, group, and ratio) "
                                + "<br>for export and analysis." + "</html>",
                        AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);

                // The completion marker is written only after the user closes the success message,
                // then restartApplication ends the process.
                File completedMigrationFile = new File(appRootDirectory, "4.0.cmr");
                FileUtil.createFileAndSaveDate(completedMigrationFile);

                try {
                    // restartApplication always calls System.exit, so nothing after this call runs
                    // on success. An IOException it raises propagates out of this method.
                    restartApplication(fakeParent);
                } catch (URISyntaxException e1) {
                    LOGGER.error(e1);
                    e1.printStackTrace();
                }

            } else if (dialogResult == MigrationDialog.DONE_AND_BUILD) {

                DialogUtil.showMessage(fakeParent, "Data migration completed",
                        "Data migration to nSolver version 4.0 has successfully completed", AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);

                File completedMigrationFile = new File(appRootDirectory, "4.0.cmr");
                FileUtil.createFileAndSaveDate(completedMigrationFile);

                try {
                    restartApplication(fakeParent);
                } catch (URISyntaxException e1) {
                    LOGGER.error(e1);
                    e1.printStackTrace();
                }

            } else if (dialogResult == MigrationDialog.FAILED) {

                DialogUtil.showMessage(fakeParent, "Data migration failed",
                        "Data migration to nSolver version 4.0 has completed with error.\nSome migrated data could be corrupted",
                        AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);

                File completedMigrationFile = new File(appRootDirectory, "4.0.cmr");
                FileUtil.createFileAndSaveDate(completedMigrationFile);

                try {
                    restartApplication(fakeParent);
                } catch (URISyntaxException e1) {
                    LOGGER.error(e1);
                    e1.printStackTrace();
                }

            } else if (dialogResult == MigrationDialog.CANCELED) {

                DialogUtil.showMessage(fakeParent, "Data migration canceled",
                        "Data migration to nSolver version 4.0 was canceled.\nnSolver 4.0 will launch with a blank database.",
                        AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);

                File completedMigrationFile = new File(appRootDirectory, "4.0.cmr");
                FileUtil.createFileAndSaveDate(completedMigrationFile);

            } else {

                // Removing .smr clears the started state, so the next launch is not blocked and
                // can offer migration again.
                FileUtils.forceDelete(startedMigrationFile);
                System.exit(0);

            }

        } else if (doImport == 1) {

            File appRootDirectory = ApplicationInfo.getAppRootDirectory();
            File completedMigrationFile = new File(appRootDirectory, "4.0.cmr");
            // A .cmr marker is written even when the user skips migration, which stops the offer
            // from appearing on any later launch.
            FileUtil.createFileAndSaveDate(completedMigrationFile);

        } else if (doImport == -1) {

            System.exit(0);

        }
    }

    /**
     * Shows a warning and ends the process. It does not start a new process, so the user has to
     * launch the application again.
     */
    public static void restartApplication(Component parent) throws URISyntaxException, IOException {
        DialogUtil.showWarning(parent, "Restart required", "Please, restart application to release resources after migration");
        System.exit(0);
    }

}
