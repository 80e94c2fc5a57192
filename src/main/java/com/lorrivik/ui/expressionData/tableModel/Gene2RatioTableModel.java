/*
 * Extends the generic expression table model to customize the column chooser dialog for gene ratio
 * data. Five static groups of matrix sheet names each stand for one kind of ratio statistic
 * column. When the dialog builds its content, it shows a checkbox for each group that has a
 * matching column, starting from the group's current visibility in tableConfiguration. Each click
 * then updates both the dialog's column list and tableConfiguration so the two stay in step. The
 * dialog also shifts its column labels by one, taking names for entries after the first from
 * getColumnNameWithout.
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
 * Ratio table model for genes.
 *
 */
public class Gene2RatioTableModel extends ExpressionTableModel implements ColumnChooserDialogProvider {

    /**
     * Each set groups the sheet names whose columns one checkbox shows or hides together; the sets
     * are filled once in the static block and only read afterwards.
     */
    private static final Set<String> copyNumberCall = new HashSet<String>();
    private static final Set<String> copyNumberStdDev = new HashSet<String>();
    private static final Set<String> pValueSet = new HashSet<String>();
    private static final Set<String> tStatisticSet = new HashSet<String>();
    private static final Set<String> confidenceIntervalsSet = new HashSet<String>();

    static {
        copyNumberCall.add(MatrixName.COPY_NUMBER_CALL_SHEET.getName());
        copyNumberStdDev.add(MatrixName.STD_DEV_SHEET.getName());
        pValueSet.add(MatrixName.P_VALUES_LOG2_SHEET.getName());
        tStatisticSet.add(MatrixName.T_STATISTIC_LOG2_SHEET.getName());
        confidenceIntervalsSet.add(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName());
        // The confidence interval group holds two names, so its single checkbox toggles the lower
        // and upper interval columns together.
        confidenceIntervalsSet.add(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName());
    }

    public Gene2RatioTableModel(TableModelConfiguration tableModelConfiguration) {
        super(tableModelConfiguration);
    }

    /**
     * Define own Column chooser panel with options for the ratio statistic columns.
     */
    @Override
    public TableColumnChooserDialog getColumnChooserDialog(Window owner, String title, JTable table) {
        // The owner is cast to Frame, so callers must pass a Frame rather than another kind of
        // Window, or the cast throws ClassCastException.
        return new TableColumnChooserDialog((Frame) owner, title, table) {

            // Index 0 keeps the dialog's own label; every later index i is labelled with
            // getColumnNameWithout(i - 1), so entry 3 shows the name for column 2.
            @Override
            protected String getName(int index) {
                String label = super.getName(index);
                if (index - 1 >= 0) {
                    label = getColumnNameWithout(index - 1);
                }
                return label;
            }

            // Returns a wrapper panel in place of the default content, with the default chooser in
            // the centre and the batch options panel below it.
            @Override
            public JComponent createContentPanel() {
                JPanel wrapperPanel = new JPanel(new BorderLayout());
                JComponent contentPanel = super.createContentPanel();

                JPanel ratioParametersPanel = new JPanel();

                // The Y-axis JideBoxLayout stacks the checkboxes vertically with a gap of 5
                // between them.
                ratioParametersPanel.setLayout(new JideBoxLayout(ratioParametersPanel, JideBoxLayout.Y_AXIS, 5));
                ratioParametersPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
                        new TitledBorder(" Batch Options ")));

                final JCheckBox showCopyNumberCall = new JCheckBox("Show copy number call");

                final JCheckBox showCopyNumberStDev = new JCheckBox("Show copy number StdDev");

                final JCheckBox showPValue = new JCheckBox("Show p-value");

                final JCheckBox showTStatistic = new JCheckBox("Show t-statistic");

                final JCheckBox showConfidenceIntervals = new JCheckBox("Show 95% CI");

                // A checkbox is added only when some column matches its group, and its initial
                // state mirrors the group's current visibility; groups with no columns get no
                // checkbox.
                if (isExistColumnByDescription(copyNumberCall)) {
                    showCopyNumberCall.setSelected(tableConfiguration.isVisibleGroup(copyNumberCall));

                    ratioParametersPanel.add(showCopyNumberCall, JideBoxLayout.FIX);
                }

                if (isExistColumnByDescription(copyNumberStdDev)) {
                    showCopyNumberStDev.setSelected(tableConfiguration.isVisibleGroup(copyNumberStdDev));

                    ratioParametersPanel.add(showCopyNumberStDev, JideBoxLayout.FIX);
                }

                if (isExistColumnByDescription(pValueSet)) {
                    showPValue.setSelected(tableConfiguration.isVisibleGroup(pValueSet));

                    ratioParametersPanel.add(showPValue, JideBoxLayout.FIX);
                }

                if (isExistColumnByDescription(tStatisticSet)) {
                    showTStatistic.setSelected(tableConfiguration.isVisibleGroup(tStatisticSet));

                    ratioParametersPanel.add(showTStatistic, JideBoxLayout.FIX);
                }

                if (isExistColumnByDescription(confidenceIntervalsSet)) {
                    showConfidenceIntervals.setSelected(tableConfiguration.isVisibleGroup(confidenceIntervalsSet));

                    ratioParametersPanel.add(showConfidenceIntervals, JideBoxLayout.FIX);
                }

                // Each listener first selects or clears the group's columns in the dialog's list
                // _list, then records the same state in tableConfiguration, so the list and the
                // stored visibility agree after every click. Listeners are attached to all five
                // checkboxes, but only those added to the panel can be clicked.
                showCopyNumberCall.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showCopyNumberCall.isSelected();
                        setColumnsSelectedByDescription(_list, copyNumberCall, state);
                        tableConfiguration.changeColumnDescription(copyNumberCall, state);
                    }
                });

                showCopyNumberStDev.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showCopyNumberStDev.isSelected();
                        setColumnsSelectedByDescription(_list, copyNumberStdDev, state);
                        tableConfiguration.changeColumnDescription(copyNumberStdDev, state);
                    }
                });

                showPValue.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showPValue.isSelected();
                        setColumnsSelectedByDescription(_list, pValueSet, state);
                        tableConfiguration.changeColumnDescription(pValueSet, state);
                    }
                });

                showTStatistic.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showTStatistic.isSelected();
                        setColumnsSelectedByDescription(_list, tStatisticSet, state);
                        tableConfiguration.changeColumnDescription(tStatisticSet, state);
                    }
                });

                showConfidenceIntervals.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showConfidenceIntervals.isSelected();
                        setColumnsSelectedByDescription(_list, confidenceIntervalsSet, state);
                        tableConfiguration.changeColumnDescription(confidenceIntervalsSet, state);
                    }
                });

                wrapperPanel.add(contentPanel, BorderLayout.CENTER);

                wrapperPanel.add(ratioParametersPanel, BorderLayout.SOUTH);
                return wrapperPanel;
            }

        };
    }
}
