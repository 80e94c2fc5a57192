/*
 * Builds a table of average reference-sample counts for each gene and shows it in a modal dialog
 * only when at least one endogenous or housekeeping gene averages below the threshold. The
 * constructor computes the data right away from the model's lane samples and calibration
 * parameters. showDialog either returns true at once when no gene qualifies, or lays out a banner,
 * the table and two buttons and blocks until the dialog is hidden. The button listeners write the
 * shared state field before the modal setVisible call returns, so showDialog reports Continue as
 * true and Cancel as false.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.experiment.ExpressedGenesContainer;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ExpressedGenesDialog implements Texts {
    /**
     * Result read by showDialog after the modal dialog closes; it stays false unless Continue is
     * pressed.
     */
    private boolean state;
    private final JDialog dialog;
    private final ExperimentDesignModel model;
    private final ExpressedGenesContainer container;

    public ExpressedGenesDialog(ExperimentDesignModel model, float threshold) {
        super();
        this.model = model;
        // Must follow the model assignment, because the computation reads lane samples,
        // calibration parameters and the experiment from the model.
        this.container = getExpressedGenesContainer(threshold);
        // Modal, so setVisible(true) in showDialog blocks until a button listener hides the
        // dialog.
        this.dialog = new JDialog(model.getWizard().getDialog(), "Low Count Genes", true);
    }

    public boolean showDialog() {
        // With no low-count genes there is nothing to warn about, so the dialog is skipped and the
        // caller proceeds as if Continue was pressed.
        if (this.container.getNameGene().size() == 0) {
            return true;
        }
        this.dialog.setSize(getSize());
        this.dialog.setLocationRelativeTo(model.getWizard().getDialog());
        this.dialog.setContentPane(createContentPanel());
        this.dialog.setVisible(true);
        // Closing the window through its frame leaves state at false, which is the same result as
        // Cancel.
        return state;
    }

    private Dimension getSize() {
        return DialogUtil.getLargeDialogSize();
    }

    private JPanel createContentPanel() {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.Y_AXIS));
        result.add(createBannerPanel(), JideBoxLayout.FIX);
        result.add(createTablePanel(), JideBoxLayout.VARY);
        result.add(createButtonPanel(), JideBoxLayout.FIX);
        return result;
    }

    private JPanel createTablePanel() {
        ExpressedGenesTableModel tableModel = new ExpressedGenesTableModel(this.container);
        WithRowNumberTable table = new WithRowNumberTable(model.getApplication(), tableModel);
        // Called after the table wraps the model, so that all rows are shown.
        tableModel.showAll();

        JPanel result = new JPanel(new BorderLayout());
        result.add(table, BorderLayout.CENTER);
        return result;
    }

    public JPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setAlignment(SwingConstants.CENTER);
        JButton cancelButton = new JButton("Cancel");
        JButton continueButton = new JButton("Continue");

        buttonPanel.addButton(continueButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        cancelButton.addActionListener(e -> {
            state = false;
            dialog.setVisible(false);
            dialog.dispose();
        });

        continueButton.addActionListener(e -> {
            state = true;
            dialog.setVisible(false);
            dialog.dispose();
        });
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 4));
        return buttonPanel;
    }

    private JPanel createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel(
                "Low Count Genes",
                "The following genes have low count levels for at least one reference sample(s). This cross RLF experiment may not support accurate comparisons. Press cancel to adjust reference sample(s), or proceed to continue with the selected reference samples.",
                AppIconTheme.loadIcon(Icons.EXPERIMENT_WIZARD_BANNER_ICON));
        AbstractDialog.setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    /**
     * For each common record row i, collects one average count for each column group and flags the
     * row when any average falls below the threshold. For example, with a threshold of 20 and
     * reference counts 10 and 20, the average is 15, so the gene is flagged.
     */
    private ExpressedGenesContainer getExpressedGenesContainer(float threshold) {
        try {
            List<String> lowCountGeneNames = new ArrayList<>();
            SortedMap<String, List<Float>> genesMap = new TreeMap<>();
            Experiment experiment = model.getExperiment();
            List<LaneSample> laneSamples = model.getLaneSamples();
            // The matrix columns follow this lane-sample order, which is why laneSamples.indexOf
            // gives the column of a reference sample below.
            LaneSample[] laneSamplesArray = laneSamples.toArray(new LaneSample[laneSamples.size()]);
            List<CodesetRecord> commonRecords = LaneUtil.getCommonRecords(laneSamplesArray);
            int[][] matrix = MatrixUtil.createMatrix(laneSamplesArray);
            // In multiplexed-32 experiments there is one column per set; otherwise there is one
            // column per calibration parameter.
            int columnCount = experiment.isMultiplexed32() ? experiment.getSetCount() : model.getCalibrationParameters().size();
            for (int i = 0; i < commonRecords.size(); i++) {
                boolean isRowWithLowCount = false;
                List<Float> values = new ArrayList<>();
                if (experiment.isMultiplexed32()) {
                    // Only the first calibration parameter's lanes are used here; each set j then
                    // selects its own reference samples from them.
                    CalibrationParameter parameter = model.getCalibrationParameters().get(0);
                    List<LaneSample> referenceLaneSamples = parameter.getLanes();
                    for (int j = 0; j < columnCount; j++) {
                        List<LaneSample> referenceSamplesForMultiplexed =
                                LaneSampleUtil.getReferenceSamplesForMultiplexed(laneSamples, referenceLaneSamples, j);
                        float sum = 0;
                        for (LaneSample laneSample : referenceSamplesForMultiplexed) {
                            int columnIndex = laneSamples.indexOf(laneSample);
                            sum += matrix[i][columnIndex];
                        }
                        // An empty reference list gives 0f/0, which is NaN; NaN never compares
                        // below the threshold, so that column alone cannot flag the row.
                        float average = sum / referenceSamplesForMultiplexed.size();
                        values.add(average);
                        if (average < threshold) {
                            isRowWithLowCount = true;
                        }
                    }
                } else {
                    for (CalibrationParameter parameter : model.getCalibrationParameters()) {
                        // SNV parameters add no value to the row.
                        if (parameter.getAnalyteType() == AnalyteType.SNV) {
                            continue;
                        }
                        List<LaneSample> referenceLaneSamples = parameter.getLanes();
                        float sum = 0;
                        for (LaneSample laneSample : referenceLaneSamples) {
                            int columnIndex = laneSamples.indexOf(laneSample);
                            sum += matrix[i][columnIndex];
                        }
                        float average = sum / referenceLaneSamples.size();
                        values.add(average);
                        if (average < threshold) {
                            isRowWithLowCount = true;
                        }
                    }
                }
                if (isRowWithLowCount) {
                    CodesetRecord codesetRecord = commonRecords.get(i);
                    List<Codeset> codesets = experiment.getCodesets();
                    // The array is needed by the probe lookup that resolves the gene name across
                    // all codesets of the experiment.
                    Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
                    // The code class name is normalized by two NumberUtil helpers before the
                    // lookup, so only rows whose class maps to endogenous or housekeeping are
                    // kept.
                    String className = NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(codesetRecord.getCodeClass().getName()));
                    ClassCode classCode = ClassCode.getClassCode(className);
                    if (classCode == ClassCode.ENDOGENOUS || classCode == ClassCode.HOUSEKEEPING) {
                        String geneName = codesetRecord.hasProbe() ?
                                codesetRecord.getProbe().getGeneNameByCodesets(codesetArray) :
                                codesetRecord.getGeneName();
                        // The TreeMap keeps gene names sorted; if a name repeats, the later
                        // record's values replace the earlier ones.
                        genesMap.put(geneName, values);
                    }
                }
            }

            // Rows are filled in sorted key order, the same order in which names go into
            // lowCountGeneNames, so name i matches data row i.
            float[][] result = new float[genesMap.keySet().size()][columnCount];
            int rowIndex = 0;
            for (String key : genesMap.keySet()) {
                lowCountGeneNames.add(key);
                int columnIndex = 0;
                for (Float value : genesMap.get(key)) {
                    result[rowIndex][columnIndex] = value;
                    columnIndex++;
                }
                rowIndex++;
            }
            // The group names become the column headers of the table.
            return new ExpressedGenesContainer(getGroupNames(experiment), lowCountGeneNames, result);
        } catch (ClassNotFoundException | IOException e) {
            // Checked exceptions from the helper calls are rethrown unchecked, so the constructor
            // fails.
            throw new RuntimeException(e);
        }
    }

    /**
     * The branches are checked in order: multiplexed experiments are named by set, cross-RLF
     * experiments by codeset, and lot-to-lot calibration by unique batch ID. Any other case gives
     * an empty list. The last test reads the first calibration parameter and throws if the list is
     * empty.
     */
    private List<String> getGroupNames(Experiment experiment) {
        List<String> result = new ArrayList<>();
        if (experiment.isMultiplexed()) {
            for (int i = 0; i < experiment.getSetCount(); i++) {
                result.add(NameUtil.getSampleColumnName(experiment.getSetCount(), i, false));
            }
        } else if (experiment.isCrossRLF()) {
            for (Codeset codeset : experiment.getCodesets()) {
                result.add(codeset.getCodesetName());
            }
        } else if (model.getCalibrationParameters().get(0).getCalibrationType() == CalibrationType.LOT_TO_LOT) {
            result.addAll(LaneUtil.getUniqueBatchIds(model.getLanes()));
        }
        return result;
    }
}
