/*
 * Builds the CNV QC options as three rows: positive-control limit of detection, fragmentation
 * ratio and invariant-control average. Each row is a checkbox that gates an integer spinner. The
 * superclass constructor calls createContent, so every component field here is filled in before
 * this class's own constructor body runs. getQCParameter and setQCParameter translate between the
 * checkbox and spinner state and a QCParameter, where an unchecked row means a null threshold.
 * disableComponents turns the LOD row off when no positive-control records are found or the data
 * is 32-multiplexed.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class CNVQCOptionsPanel extends QCOptionsPanelAbstract {
  /**
   * Last parameter passed to setQCParameter; getQCParameter hands this instance back when the
   * rebuilt values match it.
   */
  private QCParameter qcParameter;
  /**
   * Outer LOD row, kept so disableComponents can switch it off. None of these component fields may
   * get an initializer: createContent assigns them from within the superclass constructor, and an
   * initializer would run afterwards and reset them to null.
   */
  private JComponent lodPanel;
  private JCheckBox checkBoxLod;
  private JCheckBox checkBoxFragmentation;
  private JCheckBox checkBoxInvariant;
  private JSpinner spinnerLod;
  private JSpinner spinnerFragmentation;
  private JSpinner spinnerInvariant;
  private JLabel lodLabel1;
  private JLabel lodLabel2;

  CNVQCOptionsPanel(AnalyteType analyteType, boolean isImported) {
    super(analyteType, isImported);
  }

  @Override
  public JComponent createContent() {
    final JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 0));

    checkBoxLod = new JCheckBox("Positive Control Limit of Detection QC:");
    checkBoxLod.setFont(checkBoxLod.getFont().deriveFont(Font.BOLD));
    spinnerLod = new JSpinner(
        new SpinnerNumberModel(analyteType == AnalyteType.miRNA ? 0 : 2, 0, 100, 1));
    spinnerLod.setPreferredSize(SPINNER_SIZE);
    final JPanel panelLodFirstLine = new JPanel();
    panelLodFirstLine.setLayout(new JideBoxLayout(panelLodFirstLine, JideBoxLayout.X_AXIS, 5));
    panelLodFirstLine.add(checkBoxLod, JideBoxLayout.FIX);
    final JPanel panelLodSecondLine = new JPanel();
    panelLodSecondLine.setLayout(new JideBoxLayout(panelLodSecondLine, JideBoxLayout.X_AXIS, 5));
    // Indents the explanatory second line by 35 pixels relative to the checkbox line.
    panelLodSecondLine.setBorder(BorderFactory.createEmptyBorder(0, 35, 0, 0));
    lodLabel1 = new JLabel("Flag lanes when .5fM positive control is less than or equal to");
    panelLodSecondLine.add(lodLabel1, JideBoxLayout.FIX);
    panelLodSecondLine.add(spinnerLod, JideBoxLayout.FIX);
    lodLabel2 = new JLabel("<html>standard deviations above the mean of <br> the negative controls.</html>");
    panelLodSecondLine.add(lodLabel2, JideBoxLayout.FIX);

    // The two lines are stacked north and south in one panel, which is the unit that the checkbox
    // and disableComponents switch on and off.
    lodPanel = new JPanel(new BorderLayout(0, 0));
    lodPanel.setBorder(INSETS);
    lodPanel.add(panelLodFirstLine, BorderLayout.NORTH);
    lodPanel.add(panelLodSecondLine, BorderLayout.SOUTH);

    // Toggling enables or disables everything inside lodPanel except the checkbox itself, so the
    // row can be turned back on; disabling also unticks any plain JCheckBox in the row.
    checkBoxLod.addActionListener(
        e -> enableComponentTree(checkBoxLod.isSelected(), lodPanel, checkBoxLod));

    checkBoxFragmentation = new JCheckBox("Fragmentation QC:");
    checkBoxFragmentation.setFont(checkBoxFragmentation.getFont().deriveFont(Font.BOLD));
    spinnerFragmentation = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
    spinnerFragmentation.setPreferredSize(SPINNER_SIZE);
    final JPanel panelFragmentation = new JPanel();
    panelFragmentation.setBorder(INSETS);
    panelFragmentation.setLayout(new JideBoxLayout(panelFragmentation, JideBoxLayout.X_AXIS, 5));
    panelFragmentation.add(checkBoxFragmentation, JideBoxLayout.FIX);
    panelFragmentation
        .add(new JLabel("Flag lanes when fragmentation control ratio is less than"),
            JideBoxLayout.FIX);
    panelFragmentation.add(spinnerFragmentation, JideBoxLayout.FIX);
    checkBoxFragmentation.addActionListener(
        e -> enableComponentTree(checkBoxFragmentation.isSelected(), panelFragmentation,
            checkBoxFragmentation));

    checkBoxInvariant = new JCheckBox("Invariant Control QC:");
    checkBoxInvariant.setFont(checkBoxInvariant.getFont().deriveFont(Font.BOLD));
    // The invariant threshold defaults to 100 and, unlike the other two spinners, allows values up
    // to 999.
    spinnerInvariant = new JSpinner(new SpinnerNumberModel(100, 0, 999, 1));
    spinnerInvariant.setPreferredSize(SPINNER_SIZE);
    final JPanel panelInvariant = new JPanel();
    panelInvariant.setBorder(INSETS);
    panelInvariant.setLayout(new JideBoxLayout(panelInvariant, JideBoxLayout.X_AXIS, 5));
    panelInvariant.add(checkBoxInvariant, JideBoxLayout.FIX);
    panelInvariant
        .add(new JLabel("Flag lanes when average of invariant controls is less than"),
            JideBoxLayout.FIX);
    panelInvariant.add(spinnerInvariant, JideBoxLayout.FIX);
    checkBoxInvariant.addActionListener(
        e -> enableComponentTree(checkBoxInvariant.isSelected(), panelInvariant,
            checkBoxInvariant));

    mainPanel.add(lodPanel, JideBoxLayout.FIX);
    mainPanel.add(panelFragmentation, JideBoxLayout.FIX);
    mainPanel.add(panelInvariant, JideBoxLayout.FIX);

    return mainPanel;
  }

  @Override
  protected void disableComponents() {
    // disable the LOD panel when there are no positive records or the data is 32-multiplexed
    boolean containsPositiveCodesetRecords =
        AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(analyteTypeDetails)
         ||
         AnalyteTypeDetailsUtil.containsPositiveFileRecords(analyteTypeDetails)
         ||
         (systemAnalyteTypeDetails != null &&
         (AnalyteTypeDetailsUtil.containsPositiveCodesetRecords(systemAnalyteTypeDetails)
         ||
         AnalyteTypeDetailsUtil.containsPositiveFileRecords(systemAnalyteTypeDetails)))
        ;
    // Example: with no positive records in either the analyte or the system details, or with
    // multiplexed32 set, the row's children are disabled and the LOD box is unticked, so
    // getQCParameter later reports a null detection threshold. Passing null as toSkip exempts no
    // child.
    if (!containsPositiveCodesetRecords || multiplexed32) {
      enableComponentTree(false, lodPanel, null);
      checkBoxLod.setSelected(false);
    }
  }

  @Override
  public QCParameter getQCParameter() {
    // With the master checkbox off no QC is requested, and the caller gets null rather than a
    // parameter whose thresholds are all null.
    if (!checkBoxEnableAll.isSelected()) {
      return null;
    }

    final QCParameter qcParameter = new QCParameter();
    if (checkBoxLod.isSelected()) {
      // Spinner values are whole numbers; for example, a ticked LOD row set to 2 yields a
      // threshold of 2.0.
      final Number number = (Number) spinnerLod.getValue();
      qcParameter.setDetectFmThreshold(number.doubleValue());
    } else {
      qcParameter.setDetectFmThreshold(null);
    }

    if (checkBoxFragmentation.isSelected()) {
      final Number number = (Number) spinnerFragmentation.getValue();
      qcParameter.setFragmentationThreshold(number.doubleValue());
    } else {
      qcParameter.setFragmentationThreshold(null);
    }

    if (checkBoxInvariant.isSelected()) {
      final Number number = (Number) spinnerInvariant.getValue();
      qcParameter.setInvThreshold(number.doubleValue());
    } else {
      qcParameter.setInvThreshold(null);
    }

    // When compareValues reports a match with the stored parameter, the stored instance is
    // returned, so the caller keeps the object it supplied.
    if (this.qcParameter != null) {
      if (this.qcParameter.compareValues(qcParameter)) {
        return this.qcParameter;
      }
    }

    return qcParameter;
  }

  @Override
  public void setQCParameter(QCParameter qcParameter) {
    // The argument must not be null. Each non-null threshold ticks its row and is rounded to fit
    // the integer spinner (2.6 becomes 3), while a null threshold only unticks the row.
    this.qcParameter = qcParameter;

    if (qcParameter.getDetectFmThreshold() != null) {
      checkBoxLod.setSelected(true);
      spinnerLod.setValue((int) Math.round(qcParameter.getDetectFmThreshold()));
    } else {
      checkBoxLod.setSelected(false);
    }

    if (qcParameter.getFragmentationThreshold() != null) {
      checkBoxFragmentation.setSelected(true);
      spinnerFragmentation.setValue((int) Math.round(qcParameter.getFragmentationThreshold()));
    } else {
      checkBoxFragmentation.setSelected(false);
    }

    if (qcParameter.getInvThreshold() != null) {
      checkBoxInvariant.setSelected(true);
      spinnerInvariant.setValue((int) Math.round(qcParameter.getInvThreshold()));
    } else {
      checkBoxInvariant.setSelected(false);
    }
  }

}
