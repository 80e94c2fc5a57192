/*
 * Gives the expression table model a column chooser dialog whose batch check boxes show or hide
 * whole groups of related columns at once. Six static sets group column descriptions by matrix
 * sheet name: numerator and denominator, differential expression call, p-value, t-statistic, FDR
 * and confidence intervals. When the dialog builds its content, each group that
 * isExistColumnByDescription finds gets a check box, and the box starts ticked when
 * tableConfiguration reports the group visible. Ticking or clearing a box updates both the
 * chooser's column list and tableConfiguration. Chooser entry names come from the model with the
 * index shifted down by one.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.jidesoft.grid.TableColumnChooserDialog;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Implementing the provider interface lets callers ask this model for its own chooser dialog.
 */
public class Codeset2RatioTableModel extends ExpressionTableModel implements ColumnChooserDialogProvider {

    /**
     * Each set holds MatrixName sheet names that are matched against column descriptions; the sets
     * are filled once in the static block and only read after that.
     */
    private static final Set<String> numeratorDenumimatorSet = new HashSet<String>();
    private static final Set<String> DECallSet = new HashSet<String>();
    private static final Set<String> pValueSet = new HashSet<String>();
    private static final Set<String> tStatisticSet = new HashSet<String>();
    private static final Set<String> FDRSet = new HashSet<String>();
    private static final Set<String> confidenceIntervalsSet = new HashSet<String>();

    public Codeset2RatioTableModel(TableModelConfiguration tableModelConfiguration) {
        super(tableModelConfiguration);
    }

    static {
        // The numerator and denominator averages and standard deviations form one group of four,
        // toggled by a single check box.
        numeratorDenumimatorSet.add(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName());
        numeratorDenumimatorSet.add(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName());
        numeratorDenumimatorSet.add(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName());
        numeratorDenumimatorSet.add(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName());

        // The DE call, p-value, t-statistic and FDR groups each hold a single sheet name, and the
        // last three name the log2 sheets.
        DECallSet.add(MatrixName.ERROR_MODEL_DE_CALL_SHEET.getName());
        pValueSet.add(MatrixName.P_VALUES_LOG2_SHEET.getName());
        tStatisticSet.add(MatrixName.T_STATISTIC_LOG2_SHEET.getName());
        FDRSet.add(MatrixName.FDR_LOG2_SHEET.getName());

        // The confidence interval group covers lower and upper bounds in raw, fold-change and log2
        // form, six names in all.
        confidenceIntervalsSet.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName());
        confidenceIntervalsSet.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
        confidenceIntervalsSet.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
        confidenceIntervalsSet.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName());
        confidenceIntervalsSet.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
        confidenceIntervalsSet.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
    }

    /**
     * The owner is cast to Frame, so passing any other Window type throws ClassCastException.
     */
    public TableColumnChooserDialog getColumnChooserDialog(Window owner, String title, JTable table) {
        return new TableColumnChooserDialog((Frame) owner, title, table) {
            @Override
            protected String getName(int i) {
                // Entry 0 keeps the dialog's own label; every later entry i reads the model's name
                // for column i - 1 through getColumnNameWithout, so chooser entry 3 shows model
                // column 2.
                String label = super.getName(i);
                if (i - 1 >= 0) {
                    label = Codeset2RatioTableModel.this.getColumnNameWithout(i - 1);
                }
                return label;
            }

            @Override
            public JComponent createContentPanel() {
                JPanel panel = new JPanel(new BorderLayout());
                JComponent component = super.createContentPanel();

                // The batch options panel stacks its check boxes vertically with a 5-pixel gap
                // inside a titled, padded border.
                JPanel batchOptionsPanel = new JPanel();
                batchOptionsPanel.setLayout(new JideBoxLayout(batchOptionsPanel, JideBoxLayout.Y_AXIS, 5));
                batchOptionsPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
                        new TitledBorder(" Batch Options ")));

                // All six check boxes are created and given listeners, but only those whose group
                // has a matching column are added to the panel.
                final JCheckBox showDenominator = new JCheckBox("Show numerator and denominator");
                final JCheckBox showDECall = new JCheckBox("Show differential expression call");
                final JCheckBox showPValue = new JCheckBox("Show pValue");
                final JCheckBox showTStatistic = new JCheckBox("Show t-statistic");
                final JCheckBox showFDR = new JCheckBox("Show FDR");
                final JCheckBox showConfidenceIntervals = new JCheckBox("Show 95% CI");

                // A group's box appears only when isExistColumnByDescription finds a column for
                // that group, so a data set without, for example, FDR columns shows no FDR option.
                if (isExistColumnByDescription(numeratorDenumimatorSet)) {
                    showDenominator.setSelected(tableConfiguration.isVisibleGroup(numeratorDenumimatorSet));
                    // The "fix" constraint keeps each box at its preferred size in the vertical
                    // JideBoxLayout.
                    batchOptionsPanel.add(showDenominator, "fix");
                }
                if (isExistColumnByDescription(DECallSet)) {
                    showDECall.setSelected(tableConfiguration.isVisibleGroup(DECallSet));
                    batchOptionsPanel.add(showDECall, "fix");
                }
                if (isExistColumnByDescription(pValueSet)) {
                    showPValue.setSelected(tableConfiguration.isVisibleGroup(pValueSet));
                    batchOptionsPanel.add(showPValue, "fix");
                }
                if (isExistColumnByDescription(tStatisticSet)) {
                    showTStatistic.setSelected(tableConfiguration.isVisibleGroup(tStatisticSet));
                    batchOptionsPanel.add(showTStatistic, "fix");
                }
                if (isExistColumnByDescription(FDRSet)) {
                    showFDR.setSelected(tableConfiguration.isVisibleGroup(FDRSet));
                    batchOptionsPanel.add(showFDR, "fix");
                }
                if (isExistColumnByDescription(confidenceIntervalsSet)) {
                    showConfidenceIntervals.setSelected(tableConfiguration.isVisibleGroup(confidenceIntervalsSet));
                    batchOptionsPanel.add(showConfidenceIntervals, "fix");
                }

                showDenominator.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The state is read at click time and applied in two steps: the group's
                        // entries in the chooser's _list are selected or cleared, then the same
                        // state is recorded for the whole group in tableConfiguration.
                        boolean state = showDenominator.isSelected();
                        setColumnsSelectedByDescription(_list, numeratorDenumimatorSet, state);
                        tableConfiguration.changeColumnDescription(numeratorDenumimatorSet, state);

                    }
                });

                // The remaining five listeners follow the same pattern as the first and differ
                // only in their check box and description set.
                showDECall.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showDECall.isSelected();
                        setColumnsSelectedByDescription(_list, DECallSet, state);
                        tableConfiguration.changeColumnDescription(DECallSet, state);


                    }
                });
                showPValue.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showPValue.isSelected();
                        setColumnsSelectedByDescription(_list, pValueSet, state);
                        tableConfiguration.changeColumnDescription(pValueSet, state);


                    }
                });
                showTStatistic.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showTStatistic.isSelected();
                        setColumnsSelectedByDescription(_list, tStatisticSet, state);
                        tableConfiguration.changeColumnDescription(tStatisticSet, state);


                    }
                });
                showFDR.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showFDR.isSelected();
                        setColumnsSelectedByDescription(_list, FDRSet, state);
                        tableConfiguration.changeColumnDescription(FDRSet, state);
                    }
                });
                showConfidenceIntervals.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showConfidenceIntervals.isSelected();
                        setColumnsSelectedByDescription(_list, confidenceIntervalsSet, state);
                        tableConfiguration.changeColumnDescription(confidenceIntervalsSet, state);
                    }
                });

                // The stock chooser content fills the centre, with the batch options below it.
                panel.add(component, BorderLayout.CENTER);
                panel.add(batchOptionsPanel, BorderLayout.SOUTH);
                return panel;
            }
        };
    }
}
