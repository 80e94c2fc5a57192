/*
 * Starts the application once for all tests, then checks its main window, dialogs, table models,
 * plots, and the rules that enable actions. Setup points user.home at a new temporary directory
 * and has a daemon thread click through the first-run dialogs. It then invokes four private static
 * startup steps of Application by reflection, in order, calls start, and polls for a showing frame
 * that holds a MainView. The application and that frame are static and shared, so a test that
 * changes a selection puts it back. Component searches walk the Swing tree depth-first; settle
 * waits out the selection delay and drains the event queue; codesets imports a test code set at
 * most once, and deleteImportedCodeset removes it after all tests.
 */
package com.lorrivik.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.range.NumericRange;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnalyteTypeExtended;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.NormalizedDataProvider;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.importing.detection.DefaultAnalyteTypeHelper;
import com.lorrivik.services.migration.impl.EmptyMigrationProgressMonitor;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.action.AdvancedAnalysisManagerAction;
import com.lorrivik.ui.action.BuildExperimentAction;
import com.lorrivik.ui.action.ChangeRHomePathAction;
import com.lorrivik.ui.action.ClearPreferencesAction;
import com.lorrivik.ui.action.DeleteExperimentAction;
import com.lorrivik.ui.action.EditExperimentAction;
import com.lorrivik.ui.action.ExportSettingAction;
import com.lorrivik.ui.action.ImportRccFileAction;
import com.lorrivik.ui.analysis.dialog.save.JpgManager;
import com.lorrivik.ui.analysis.dialog.save.SaveAction;
import com.lorrivik.ui.component.chart.statisticPlot.BoxData;
import com.lorrivik.ui.component.chart.statisticPlot.BoxPlot;
import com.lorrivik.ui.component.chart.statisticPlot.StatisticData;
import com.lorrivik.ui.component.dialog.PlotSettingsDialog;
import com.lorrivik.ui.component.panel.CodesetTablePanel;
import com.lorrivik.ui.component.panel.ExperimentsTablePanel;
import com.lorrivik.ui.component.panel.LaneSamplesTablePanel;
import com.lorrivik.ui.component.panel.LanesTablePanel;
import com.lorrivik.ui.component.panel.NormalizedDataTablePanel;
import com.lorrivik.ui.component.panel.RawDetailsViewLanesTablePanel;
import com.lorrivik.ui.component.table.TableCopyPasteSupport;
import com.lorrivik.ui.component.tableModel.AnalysisDataTableModel;
import com.lorrivik.ui.component.tableModel.CodesetListTableModel;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.RawDataSelectionPage;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.secondrow.ScaleToComponent;
import com.lorrivik.ui.export.dialog.ChangeExportLocaleDialog;
import com.lorrivik.ui.qc.QcOptionsPageComponent;
import com.lorrivik.ui.qc.SystemQCOptionsPanel;
import com.lorrivik.ui.view.MainView;
import com.lorrivik.ui.view.treeView.ExperimentsTreeView;
import com.lorrivik.ui.view.treeView.RawDataTreeView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starts the program behind its licence check, as main does after that check (a first run: the
 * licence agreement is accepted, no data migrated), and looks at the main window and at the rules
 * that enable the experiment actions.
 */
public class ApplicationStartTest {

    /**
     * The running application, set once in start and used by the tests for actions, selections,
     * preferences and services.
     */
    private static Application application;
    /**
     * The main window found by polling. It stays null if none opens within a minute, and start
     * then fails.
     */
    private static JFrame frame;
    /**
     * The code set that codesets imported, or null if existing code sets were used. Only this one
     * is deleted after the tests.
     */
    private static Codeset imported;

    @BeforeAll
    static void start() throws Exception {
        File home = Files.createTempDirectory("lorrivik-ui").toFile();
        // From here on the program sees a user.home that is a new, empty directory.
        System.setProperty("user.home", home.getAbsolutePath());
        // First run: the user accepts the licence agreement, then starts with a blank database.
        Thread user = new Thread(() -> {
            // The clicks run beside the startup steps, which are invoked on this thread. Each
            // click waits up to a minute for its button, so the second click waits until the
            // migration dialog shows.
            click("I Accept and Agree");
            click("Do not migrate database");
        });
        // A daemon thread cannot keep the JVM running if a button never appears.
        user.setDaemon(true);
        user.start();

        // The steps run in the listed order. Each is a private static method, so it is made
        // accessible and invoked with a null target.
        for (String step : Arrays.asList("setupLookAndFeel", "checkDatabaseMigrationStarted",
                "checkLicenseAgreementAndImportData", "checkPipelines")) {
            Method method = Application.class.getDeclaredMethod(step);
            method.setAccessible(true);
            method.invoke(null);
        }
        File root = ApplicationInfo.getAppRootDirectory();
        // Both files must exist in the application root after the steps, as records of the
        // accepted agreement and of the migration choice, as the assertion messages put it.
        assertTrue(new File(root, "4.0.agr").isFile(), "agreement not recorded");
        assertTrue(new File(root, "4.0.cmr").isFile(), "migration choice not recorded");
        application = new Application();
        // start is given an empty argument array; the main window is looked for afterwards.
        application.start(new String[0]);

        // Polls every 200 ms for up to 60 s for a showing JFrame that contains a MainView. If none
        // appears, frame stays null and the assertion below fails the setup, so JUnit fails every
        // test in the class.
        long end = System.currentTimeMillis() + 60_000;
        while (frame == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            for (Frame f : Frame.getFrames()) {
                if (f instanceof JFrame && f.isShowing() && find(f, MainView.class) != null) {
                    frame = (JFrame) f;
                }
            }
        }
        assertNotNull(frame, "main window did not open");
    }

    @Test
    void mainWindowShowsTreesMenusAndToolbars() throws Exception {
        // invokeAndWait with an empty task returns only after the event thread has handled
        // everything queued before it, so the window is read in its settled state.
        SwingUtilities.invokeAndWait(() -> { });
        // Each tree view in the window must contain a JTree.
        assertNotNull(find(find(frame, RawDataTreeView.class), JTree.class));
        assertNotNull(find(find(frame, ExperimentsTreeView.class), JTree.class));

        List<String> menus = new ArrayList<>();
        // Only the JMenu components of the menu bar are counted; any other component is skipped.
        for (Component menu : frame.getJMenuBar().getComponents()) {
            if (menu instanceof JMenu) {
                menus.add(((JMenu) menu).getText());
            }
        }
        assertTrue(menus.containsAll(Arrays.asList("Raw Data", "Study")), menus.toString());

        Action importRcc = application.getActionMap().get(ImportRccFileAction.ACTION_ID);
        // Some tool bar under the root pane must hold a button bound to the very Action object
        // kept in the action map.
        assertTrue(inToolBar(frame.getRootPane(), importRcc), "no tool bar button for Import RCC");
        // The About action's name is built from the application's name.
        assertEquals("About " + application.getName(), application.getActionMap().get("about").getValue(Action.NAME));
    }

    @Test
    void groupedActionsAreInTheirMenusOnce() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        for (String id : Arrays.asList(ClearPreferencesAction.ACTION_ID, ExportSettingAction.ACTION_ID,
                ChangeRHomePathAction.ACTION_ID, AdvancedAnalysisManagerAction.ACTION_ID)) {
            Action action = application.getActionMap().get(id);
            int items = 0;
            for (Component menu : frame.getJMenuBar().getComponents()) {
                // Every menu bar component is taken as a JMenu here, and each item bound to the
                // action is counted, whichever menu holds it.
                for (Component item : ((JMenu) menu).getMenuComponents()) {
                    if (item instanceof AbstractButton && ((AbstractButton) item).getAction() == action) {
                        // The menu holding the item must be the one named by the action's MenuID
                        // value. Across all menus the action must appear exactly once.
                        assertEquals(action.getValue("MenuID"), ((JMenu) menu).getText());
                        items++;
                    }
                }
            }
            assertEquals(1, items, id);
        }
    }

    @Test
    void qcOptionsPanelPaints() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Built, packed and painted on the event thread into an off-screen RGB image the size
            // of the window. The test passes if layout and painting throw nothing.
            JFrame window = new JFrame();
            window.add(new QcOptionsPageComponent(true));
            window.pack();
            BufferedImage image = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_RGB);
            window.getContentPane().paint(image.getGraphics());
            window.dispose();
        });
    }

    @Test
    void loadedImagingThresholdCanBeStepped() throws Exception {
        QCParameter parameter = new QCParameter();
        // The threshold of 0.75 is loaded into the panel before its spinners are stepped.
        parameter.setFovThreshold(0.75);
        SwingUtilities.invokeAndWait(() -> {
            SystemQCOptionsPanel panel = new SystemQCOptionsPanel(AnalyteType.SYSTEM, true);
            panel.setQCParameter(parameter);
            for (JSpinner spinner : findAll(panel, JSpinner.class, new ArrayList<>())) {
                // getNextValue asks each spinner's model for the value one step above the loaded
                // one without setting it. Any exception thrown here fails the test.
                spinner.getModel().getNextValue();
            }
        });
    }

    @Test
    void plotSettingsRestyleThePlot() throws Exception {
        // One group, control, holding one box for MYCX with the values 1, 2 and 4.
        Map<String, Map<String, StatisticData>> data = Map.of("control", Map.of("MYCX", new BoxData(Arrays.asList(1f, 2f, 4f))));
        SwingUtilities.invokeAndWait(() -> {
            BoxPlot plot = new BoxPlot().init(data, new NumericRange(0, 5), "Log2 Counts");
            plot.createDefaultProperties();
            PlotSettingsDialog dialog = new PlotSettingsDialog(frame, application, plot);
            // The dialog's content panel is built directly rather than shown. Its field reading
            // Gene Names is the one edited.
            JComponent editor = dialog.createContentPanel();
            for (JTextField field : findAll(editor, JTextField.class, new ArrayList<>())) {
                if ("Gene Names".equals(field.getText())) {
                    field.setText("Genes of interest");
                }
            }
            // Saving with a null event applies the edit. The plot is then initialised again, and
            // the checks show that a rebuild keeps the new x-axis label and the label font from
            // the plot's properties.
            dialog.getSaveAction().actionPerformed(null);
            plot.init(data, new NumericRange(0, 5), "Log2 Counts");
            assertEquals("Genes of interest", plot.getXAxis().getLabel().getLabel());
            assertEquals(plot.getProperties().getAxisLabelFont(), plot.getXAxis().getLabel().getFont());
        });
    }

    @Test
    void plotSavedWithTheJpegFilterIsAJpegFile() throws Exception {
        Map<String, Map<String, StatisticData>> data = Map.of("control", Map.of("MYCX", new BoxData(Arrays.asList(1f, 2f, 4f))));
        File dir = Files.createTempDirectory("lorrivik-plot").toFile();
        // The one-element array lets the lambda on the event thread hand back the saved file.
        File[] saved = new File[1];
        SwingUtilities.invokeAndWait(() -> {
            BoxPlot plot = new BoxPlot().init(data, new NumericRange(0, 5), "Log2 Counts");
            plot.setSize(200, 150);
            // Saved under the bare name plot; the name checked below shows the .jpg extension the
            // manager adds.
            saved[0] = new JpgManager().save(plot, new File(dir, "plot"));
        });
        assertEquals("plot.jpg", saved[0].getName());
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        // A JPEG file starts with the start-of-image marker FF D8.
        assertTrue(bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8, "not a JPEG file");
    }

    /** "plot.jpg" exists; in the Save Image chooser with the JPEG filter the user types "plot" and approves. */
    @Test
    void bareNameOfAnExistingJpegAsksBeforeOverwriting() throws Exception {
        File dir = Files.createTempDirectory("lorrivik-plot").toFile();
        Files.write(new File(dir, "plot.jpg").toPath(), new byte[] {1});
        // invokeLater, not invokeAndWait, so this thread stays free to find and drive the file
        // chooser the action opens.
        SwingUtilities.invokeLater(() -> new SaveAction(null, application.getPreferences()).actionPerformed(null));
        JFileChooser chooser = null;
        // Up to 20 settle rounds, searching every showing window for a JFileChooser.
        for (int wait = 0; wait < 20 && chooser == null; wait++) {
            settle();
            chooser = Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> find(w, JFileChooser.class))
                    .filter(c -> c != null).findFirst().orElse(null);
        }
        // chooser is reassigned in the loop, so the lambdas need this copy, which never changes.
        JFileChooser shown = chooser;
        SwingUtilities.invokeLater(() -> {
            // The bare name without an extension is set and approved, as if the user had typed it.
            shown.setSelectedFile(new File(dir, "plot"));
            shown.approveSelection();
        });
        Window asked = null;
        // Up to 10 settle rounds looking for a showing dialog titled Existing file, the overwrite
        // question.
        for (int wait = 0; wait < 10 && asked == null; wait++) {
            settle();
            asked = Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog
                    && "Existing file".equals(((JDialog) w).getTitle())).findFirst().orElse(null);
        }
        // Whatever the outcome, the question dialog is disposed and the chooser cancelled, so no
        // modal window is left over for later tests.
        try {
            assertNotNull(asked, "no overwrite confirmation");
        } finally {
            if (asked != null) {
                SwingUtilities.invokeAndWait(asked::dispose);
            }
            SwingUtilities.invokeAndWait(shown::cancelSelection);
        }
    }

    /** Writing the image fails (its folder is a regular file): the save reports it, not a saved file. */
    @Test
    void plotSavedWhereItCannotBeWrittenReportsTheFailure() throws Exception {
        Map<String, Map<String, StatisticData>> data = Map.of("control", Map.of("MYCX", new BoxData(Arrays.asList(1f, 2f, 4f))));
        // A regular temporary file stands where the folder should be, so no file can be created
        // under it.
        File notADirectory = Files.createTempFile("lorrivik-plot", ".txt").toFile();
        SwingUtilities.invokeAndWait(() -> {
            BoxPlot plot = new BoxPlot().init(data, new NumericRange(0, 5), "Log2 Counts");
            plot.setSize(200, 150);
            // The assertion runs on the event thread. If it fails, invokeAndWait rethrows the
            // error wrapped in an InvocationTargetException, which fails the test.
            assertThrows(UncheckedIOException.class, () -> new JpgManager().save(plot, new File(notADirectory, "plot")));
        });
    }

    @Test
    void boxPlotReportsAFarLowValueAsAnomaly() {
        // Quartiles 10 and 12, so the lower whisker limit is 7; -100 lies past it.
        StatisticData box = new BoxData(Arrays.asList(-100f, 10f, 11f, 12f, 13f));
        // The minimum is 10, not -100. The value past the lower whisker limit is left out of the
        // range and is listed as the only anomaly.
        assertEquals(10f, box.getMin());
        assertEquals(List.of(-100f), box.getAnomalyValues());
    }

    @Test
    void experimentActionsFollowTheSelection() throws Exception {
        Study study = new Study("Rule Study");
        // The study is created through the experiment data service before it is chosen in the
        // tree.
        application.getServiceFactory().createExperimentDataService().createStudy(study);
        Action edit = application.getActionMap().get(EditExperimentAction.ACTION_ID);
        Action delete = application.getActionMap().get(DeleteExperimentAction.ACTION_ID);
        Action build = application.getActionMap().get(BuildExperimentAction.ACTION_ID);

        AppSelection selection = application.getSelection();
        // With only a study chosen in the tree, none of the three experiment actions is enabled.
        // settle follows each selection because the selection models apply changes after a delay.
        SwingUtilities.invokeAndWait(() -> selection.getExperimentTreeSelection().setSelected(study));
        settle();
        assertFalse(edit.isEnabled());
        assertFalse(delete.isEnabled());
        assertFalse(build.isEnabled());

        // Two listed experiments: both can be deleted, but only one at a time edited or built.
        Experiment first = new Experiment("First", study);
        Experiment second = new Experiment("Second", study);
        SwingUtilities.invokeAndWait(() -> selection.getExperimentsListSelection().setSelected(Arrays.asList(first, second), 2));
        settle();
        assertTrue(delete.isEnabled());
        assertFalse(edit.isEnabled());
        assertFalse(build.isEnabled());

        // With one experiment listed as selected, edit and build are enabled.
        SwingUtilities.invokeAndWait(() -> selection.getExperimentsListSelection().setSelected(Arrays.asList(first), 2));
        settle();
        assertTrue(edit.isEnabled());
        assertTrue(build.isEnabled());
    }

    /** The experiments table sorted by name: an experiment chosen in the tree selects its own row. */
    @Test
    void experimentChosenInTheTreeIsSelectedInTheSortedTable() throws Exception {
        Study study = new Study("Sorted Study");
        Experiment second = new Experiment("B", study);
        Experiment first = new Experiment("A", study);
        // The list holds B, then A, so sorting by name shows them in the other order, and row
        // index and list index no longer agree. Choosing B must still select B, not A, which sits
        // in B's list position.
        study.getExperiments().addAll(Arrays.asList(second, first));
        AppSelection selection = application.getSelection();
        // The main window's experiments table is sorted by name on the event thread before the
        // tree selection is made.
        SwingUtilities.invokeAndWait(() -> find(find(frame, ExperimentsTablePanel.class), SortableTable.class).sortColumn("Experiment Name"));
        try {
            SwingUtilities.invokeAndWait(() -> selection.getExperimentTreeSelection().setSelected(second));
            settle();
            // Exactly one experiment must be selected, and it must be the very object chosen in
            // the tree.
            assertEquals(1, selection.getExperimentsListSelection().getSelected().size());
            assertSame(second, selection.getExperimentsListSelection().getSelected().get(0));
        } finally {
            // The other tests start with no experiment chosen.
            SwingUtilities.invokeAndWait(() -> selection.getExperimentTreeSelection().setSelected(study));
            settle();
        }
    }

    @Test
    void analysisReportWaitsForOneSelectedAnalysis() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        // At start no analysis is selected, so the analysis report action must be disabled.
        assertTrue(application.getSelection().getAnalysisDataListSelection().getSelected().isEmpty());
        assertFalse(application.getActionMap().get(com.lorrivik.ui.action.ReportAnalysisAction.ACTION_ID).isEnabled());
    }

    @Test
    void rawDataRootListsTheCodesetsInItsTable() throws Exception {
        // The count is taken before the tree reload. codesets imports TESTSET if there is no code
        // set, so the count is at least one.
        int codesets = codesets().size();
        // Reloading lets the tree show the current code sets, including one imported just before.
        SwingUtilities.invokeAndWait(() -> find(frame, RawDataTreeView.class).reload());
        // The lanes view, which sets its model on its table anew, takes the selection before the code-set table.
        SwingUtilities.invokeAndWait(() -> find(find(frame, RawDataTreeView.class), JTree.class).setSelectionRow(0));
        settle();
        // The code-set table must show one row per code set.
        assertEquals(codesets, find(find(frame, CodesetTablePanel.class), JTable.class).getRowCount());
    }

    @Test
    void lanesTableShowsEachAnalyteTypesDetectionFlag() throws Exception {
        // A lane as a QC run leaves it: the limit of detection check of its mRNA data flagged.
        QCParameter parameter = new QCParameter();
        parameter.setDetectFmThreshold(20.0);
        QCDetails mrna = new QCDetails(parameter, AnalyteType.mRNA);
        mrna.setFmDetectionFlag(QCFlag.YES);
        Lane lane = new Lane();
        lane.setId(-21);
        // The lane belongs to the first listed code set. Its only QC details are for mRNA, with
        // the FM detection flag set.
        lane.setCodeset(codesets().get(0));
        lane.setQcDetailsList(new ArrayList<>(Arrays.asList(mrna)));
        List<Object> flags = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The raw-details lanes panel inside the main window is given this one lane.
            LanesTablePanel panel = find(frame, RawDetailsViewLanesTablePanel.class);
            panel.setLanesProvider(lane);
            LanesTableModel model = panel.getTableModel();
            for (int column = 0; column < model.getColumnCount(); column++) {
                // The wanted column's name is the FM detection flag label followed by " of mRNA".
                // Its row-0 value is collected once for each matching column, so the assertion
                // also proves there is exactly one such column.
                if (model.getColumnName(column).equals(ColumnName.FM_DETECTION_QC_FLAG.getLabel() + " of mRNA")) {
                    flags.add(model.getValueAt(0, column));
                }
            }
        });
        assertEquals(Arrays.asList(QCFlag.YES), flags);
    }

    /**
     * A lanes table given new lanes each time the user picks another raw data node, and the merged
     * experiment's normalized-data table given new experiments: the old tables stop listening.
     */
    @Test
    void lanesTableDropsItsOldTablesOnEachReload() throws Exception {
        List<Integer> listeners = new ArrayList<>();
        List<Integer> normalizedListeners = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // Both panels are built anew, outside the main window.
            LanesTablePanel panel = new LanesTablePanel(application, LanesViewArea.RAW);
            NormalizedDataTablePanel normalizedPanel = new NormalizedDataTablePanel(application, new ArrayList<>());
            // A provider with no normalized data and isPlex32 false.
            NormalizedDataProvider noData = new NormalizedDataProvider() {
                public List<NormalizedData> getNormalizedDataList() { return new ArrayList<>(); }
                public boolean isPlex32() { return false; }
            };
            // Three reloads, with each model's listener count read after every reload. The counts
            // after the first and third reloads must match, so reloading does not pile up
            // listeners.
            for (int reload = 0; reload < 3; reload++) {
                panel.setLanesProvider(null);
                listeners.add(panel.getTableModel().getTableModelListeners().length);
                normalizedPanel.setNormalizedDataProvider(noData);
                normalizedListeners.add(normalizedPanel.getTableModel().getTableModelListeners().length);
            }
        });
        assertEquals(listeners.get(0), listeners.get(2));
        assertEquals(normalizedListeners.get(0), normalizedListeners.get(2));
    }

    /**
     * A lanes table with a factor column: the user excludes a lane, then clears the excluded list;
     * each row keeps showing its own lane's factor value.
     */
    @Test
    void lanesTableKeepsFactorValuesWithTheirLanes() throws Exception {
        // One code set holding three lanes, a, b and c, in that order.
        Codeset codeset = new Codeset();
        for (String name : Arrays.asList("a", "b", "c")) {
            Lane lane = new Lane();
            lane.setRccFileName(name + ".RCC");
            lane.setCodeset(codeset);
            codeset.getLanes().add(lane);
        }
        List<Object> shown = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            LanesTablePanel panel = new LanesTablePanel(application, LanesViewArea.RAW);
            // One string factor, Dose, with the values A, B and C for the three lanes in order.
            panel.setLanesProvider(codeset, Arrays.asList(new Factor("Dose", FactorType.String)),
                    Arrays.<Object[]>asList(new Object[] {"A", "B", "C"}));
            LanesTableModel model = panel.getTableModel();
            // With lane a excluded, rows 0 and 1 show lanes b and c, and so the values B and C.
            model.excludeLanes(Arrays.asList(codeset.getLanes().get(0)));
            shown.add(model.getValueAt(0, 0));
            shown.add(model.getValueAt(1, 0));
            // Clearing the list brings lane a back as row 2, and that row must show A, lane a's
            // own value.
            model.clearExcludedList();
            shown.add(model.getValueAt(2, 0));
        });
        assertEquals(Arrays.asList("B", "C", "A"), shown);
    }

    /**
     * The code-set table after a code set is deleted (a reload with fewer code sets): the row the
     * user then selects gives its own code set to the table's actions.
     */
    @Test
    void codesetTableRowsGiveTheirCodesetAfterADelete() {
        Codeset first = new Codeset();
        Codeset second = new Codeset();
        Codeset third = new Codeset();
        CodesetListTableModel model = new CodesetListTableModel();
        // Each reload takes a supplier of the code set list; the second list is one shorter.
        model.reload(() -> Arrays.asList(first, second, third));
        model.reload(() -> Arrays.asList(first, third));
        // After the shorter reload, row 1 must give the third code set and not the second one from
        // before.
        assertSame(first, model.getCodeset(0));
        assertSame(third, model.getCodeset(1));
    }

    /** Two sample-annotation tables open; one is given a merged experiment: the other keeps its columns. */
    @Test
    void laneSamplesTableKeepsItsColumnsWhenAnotherShowsAMergedExperiment() throws Exception {
        Study study = new Study("Merge Study");
        Experiment merged = new Experiment("Merged", study);
        // The merged experiment holds one part experiment.
        merged.getMergedExperiments().add(new Experiment("Part", study));
        List<String> before = new ArrayList<>();
        List<String> after = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            LaneSamplesTablePanel plain = new LaneSamplesTablePanel(application, LanesViewArea.ANNOTATIONS);
            LaneSamplesTablePanel other = new LaneSamplesTablePanel(application, LanesViewArea.ANNOTATIONS);
            plain.setLaneSamplesProvider(null, new Experiment("Plain", study), new ArrayList<>(), new ArrayList<>());
            // plain's column names are read once here, before other is given the merged
            // experiment.
            LaneSamplesTableModel model = plain.getTableModel();
            for (int column = 0; column < model.getColumnCount(); column++) {
                before.add(model.getColumnName(column));
            }
            // plain's column names, read again after other gets the merged experiment, must equal
            // those read before.
            other.setLaneSamplesProvider(null, merged, new ArrayList<>(), new ArrayList<>());
            for (int column = 0; column < model.getColumnCount(); column++) {
                after.add(model.getColumnName(column));
            }
        });
        assertEquals(before, after);
    }

    @Test
    void exportSettingsOkWithAnUnknownSavedDelimiterSavesAComma() throws Exception {
        // Settings saved with a delimiter that none of the dialog's choices has; the user presses Ok.
        PropertiesUtil.setProperty("chosenLocale", "en");
        PropertiesUtil.setProperty("chosenDelimiter", "|");
        // invokeLater keeps this thread free to press Ok while the dialog is open.
        SwingUtilities.invokeLater(() -> new ChangeExportLocaleDialog(frame).showDialog());
        try {
            // Waits up to a minute for the Ok button, whose text has spaces around it, and presses
            // it on the event thread.
            click("  Ok  ");
            // Up to 50 settle rounds, until the saved delimiter is no longer the pipe.
            for (int wait = 0; wait < 50 && "|".equals(PropertiesUtil.getProperty("chosenDelimiter")); wait++) {
                settle();
            }
            assertEquals(",", PropertiesUtil.getProperty("chosenDelimiter"));
        } finally {
            // Whatever happens, leftover Export settings dialogs are disposed, both properties are
            // cleared, and the number format is configured again, so later tests do not run with
            // this locale or delimiter.
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> w instanceof JDialog && "Export settings".equals(((JDialog) w).getTitle())).forEach(Window::dispose));
            PropertiesUtil.setProperty("chosenLocale", "");
            PropertiesUtil.setProperty("chosenDelimiter", "");
            NumberUtil.configNumberFormat();
        }
    }

    /** The analyses table sorted by its Analysis Type column, as a click on that header does. */
    @Test
    void analysesSortByTheirType() throws Exception {
        Experiment experiment = new Experiment("Sorted", new Study("Sort Study"));
        Analysis box = new Analysis(ExperimentDataKind.RAW, "Box", experiment);
        box.setAnalysisType(AnalysisType.BOX_PLOT);
        Analysis advanced = new Analysis(ExperimentDataKind.RAW, "Advanced", experiment);
        advanced.setAnalysisType(AnalysisType.ADVANCED_ANALYSIS);
        List<Object> names = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // The model and the sortable table are built on the event thread, with Box listed
            // first.
            AnalysisDataTableModel model = new AnalysisDataTableModel(application);
            model.setData(Arrays.asList(box, advanced));
            SortableTable table = new SortableTable(model);
            // Sorting column 3 must put Advanced above Box in the name column.
            table.sortColumn(3, true, true);
            names.add(table.getValueAt(0, 0));
            names.add(table.getValueAt(1, 0));
        });
        assertEquals(Arrays.asList("Advanced", "Box"), names);
    }

    /** Two rows copied from a spreadsheet on Windows ("\r\n" after each row) fill two cells, not three. */
    @Test
    void pastedSpreadsheetRowsFillOnlyTheirCells() throws Exception {
        String[] cells = {"a", "b", "kept"};
        List<Object> values = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            // A one-column editable model over the cells array. setValueAt writes straight into
            // the array, so the array shows what the paste changed.
            JTable table = new JTable(new AbstractTableModel() {
                public int getRowCount() { return cells.length; }
                public int getColumnCount() { return 1; }
                public Object getValueAt(int row, int column) { return cells[row]; }
                public Class<?> getColumnClass(int column) { return String.class; }
                public boolean isCellEditable(int row, int column) { return true; }
                public void setValueAt(Object value, int row, int column) { cells[row] = (String) value; }
            });
            // Selecting row 0 sets the cell where the paste begins.
            table.changeSelection(0, 0, false, false);
            // Two rows, each ending in \r\n. The trailing line break must not become a third,
            // empty row that overwrites kept.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("x\r\ny\r\n"), null);
            TableCopyPasteSupport.pasteFromClipboard(table);
            values.addAll(Arrays.asList(cells));
        });
        assertEquals(Arrays.asList("x", "y", "kept"), values);
    }

    @Test
    void savedScaleToValueStepsInItsSpinner() throws Exception {
        // A saved mRNA normalization that scales to 1,000,000 (a decimal number in the model); the
        // user clicks the spinner's up arrow.
        NormalizationParameter parameter = new NormalizationParameter();
        parameter.setScalingAvgBrightness(1e6);
        List<Object> next = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            ExperimentDesignModel model = new ExperimentDesignModel(null, application, new Experiment("Scaled", new Study("Scaling")));
            ScaleToComponent component = new ScaleToComponent(NormalizationPanelParams.builder().model(model).analyteType(AnalyteType.mRNA).build());
            component.initialize(new AnalyteTypeDetails(AnalyteType.mRNA, new ArrayList<>(), false, false), parameter, null);
            // getNextValue gives the value an up-arrow click would ask for. Read as an int it must
            // be 1,000,001, one step above the loaded 1,000,000.
            next.add(find(component, JSpinner.class).getNextValue());
        });
        assertEquals(1_000_001, ((Number) next.get(0)).intValue());
    }

    /** The experiment wizard's Add Samples/Lanes page: the user picks mRNA and a code set, then deselects it. */
    @Test
    void codesetDeselectedOnTheLanesPageStaysDeselected() throws Exception {
        // Makes sure at least one code set exists for the page's tree to list.
        codesets();
        List<Integer> selected = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            ExperimentDesignModel model = new ExperimentDesignModel(new ExperimentWizard(), application, new Experiment("Lanes", new Study("Lanes")));
            JComponent page = new RawDataSelectionPage(model).createWizardContent();
            // mRNA is chosen in the page's first combo box.
            find(page, JComboBox.class).setSelectedItem(AnalyteTypeExtended.mRNA);
            JTree tree = find(page, JTree.class);
            // Selecting row 0 and then removing it must leave nothing selected.
            tree.setSelectionRow(0);
            tree.removeSelectionRow(0);
            selected.add(tree.getSelectionCount());
        });
        assertEquals(List.of(0), selected);
    }

    /** The code sets; with none yet, TESTSET is imported as the RLF import does (and deleted after the tests). */
    private static List<Codeset> codesets() throws Exception {
        ServiceFactory factory = application.getServiceFactory();
        // Imports only when this class has not imported yet and the database holds no code set.
        // Otherwise the existing code sets are used as they are.
        if (imported == null && factory.createRawDataService().loadCodesetListWithLanes().isEmpty()) {
            File rlf = new File(ApplicationStartTest.class.getResource("/com/lorrivik/services/TESTSET.rlf").toURI());
            RlfFilePreviewObject file = factory.createFilePreviewService().parseRlfFile(rlf);
            // The analyte type details are set on the parsed file before the import.
            new DefaultAnalyteTypeHelper().setAnalyteTypeDetailsList(file);
            factory.createRlfImportService().importFiles(new EmptyMigrationProgressMonitor(), file);
            // The first listed code set after the import is recorded, so that
            // deleteImportedCodeset removes it.
            imported = factory.createRawDataService().loadCodesetListWithLanes().get(0);
        }
        // The list is loaded anew on each call.
        return factory.createRawDataService().loadCodesetListWithLanes();
    }

    @AfterAll
    static void deleteImportedCodeset() {
        // Deletes only the code set codesets imported, then removes it from CodesetUtil's caches
        // as well.
        if (imported != null) {
            application.getServiceFactory().createRawDataService().deleteCodeset(imported);
            CodesetUtil.removeFromCaches(imported);
        }
    }

    /** Presses the enabled button whose text contains the given text, once one shows. */
    private static void click(String text) {
        // Polls every 200 ms for up to a minute. The first enabled match in a showing window is
        // clicked on the event thread, and the method returns at once without waiting for the
        // click. If nothing shows in time, or the thread is interrupted, it returns without
        // clicking and without failing.
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                AbstractButton button = window.isShowing() ? findButton(window, text) : null;
                if (button != null && button.isEnabled()) {
                    SwingUtilities.invokeLater(button::doClick);
                    return;
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Depth-first, returning the first match in component order, or null. The text only has to
     * contain the given text, so padded labels such as "  Ok  " match. String.valueOf turns a null
     * text into "null" rather than throwing.
     */
    private static AbstractButton findButton(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && String.valueOf(((AbstractButton) c).getText()).contains(text)) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton found = findButton((Container) c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits out the selection models' delay, then lets the event thread run what it queued. */
    private static void settle() throws Exception {
        // Sleeps three times the selection change timeout, then waits until the event thread has
        // run everything queued so far.
        Thread.sleep(AppSelection.SELECTION_CHANGE_TIMEOUT * 3L);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * True if any tool bar under the component holds a button for the action. A tool bar is
     * searched with hasButton rather than walked further here, and other containers are searched
     * child by child until one matches.
     */
    private static boolean inToolBar(Component component, Action action) {
        if (component instanceof JToolBar) {
            return hasButton((JToolBar) component, action);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                if (inToolBar(child, action)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches by identity of the Action object, searching nested containers depth-first.
     */
    private static boolean hasButton(Container container, Action action) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() == action) {
                return true;
            }
            if (c instanceof Container && hasButton((Container) c, action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pre-order: the component itself first, then its children. Every match is added to the given
     * list, and that same list is returned.
     */
    private static <T> List<T> findAll(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                findAll(child, type, found);
            }
        }
        return found;
    }

    /**
     * Returns the component itself if it matches, otherwise the first match depth-first in child
     * order, or null. Tests nest calls to search inside a component found earlier.
     */
    public static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
