/*
 * Base for the analyte-specific QC options panels. It lays out a master checkbox above content
 * that a subclass supplies through createContent, and wires that checkbox to enable or disable the
 * whole content. Subclasses report their settings through getQCParameter and setQCParameter, and
 * may override disableComponents to switch off options ruled out by the details, system type or
 * multiplex flag given through the setters. The base calls disableComponents after each toggle of
 * the master checkbox. The two tree helpers walk the Swing hierarchy recursively and treat only
 * components of exactly class JCheckBox as checkboxes.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.swing.TitledSeparator;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.SystemType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.ui.component.custom.CustomComponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public abstract class QCOptionsPanelAbstract extends CustomComponent {

  protected static final Dimension SPINNER_SIZE = new Dimension(48, 21);
  protected static final EmptyBorder PROPERTIES_INSETS = new EmptyBorder(0, 35, 0, 0);
  protected static final EmptyBorder INSETS = new EmptyBorder(0, 50, 5, 5);
  protected static final int PROPERTIES_GAP = 0;
  protected final JCheckBox checkBoxEnableAll;
  protected final AnalyteType analyteType;
  protected final boolean imported;
  protected AnalyteTypeDetails analyteTypeDetails;
  protected AnalyteTypeDetails systemAnalyteTypeDetails;
  protected boolean multiplexed32;
  protected SystemType systemType;

  /**
   * createContent is called inside this constructor, before any subclass field initializer or
   * constructor body runs. A subclass's createContent can therefore rely only on fields set here,
   * such as analyteType and imported.
   */
  protected QCOptionsPanelAbstract(AnalyteType analyteType, boolean imported,
      boolean addPanelToCollapsiblePane) {
    setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, 5));
    this.analyteType = analyteType;
    this.imported = imported;
    String text = analyteType == AnalyteType.SYSTEM ? ("Execute " + analyteType.getLabel()
        + " QC on files") : ("Execute QC on " + analyteType.getLabel() + " data");
    checkBoxEnableAll = new JCheckBox(text);
    JLabel labelMarkAsFailed = StyledLabelBuilder
        .createStyledLabel("Flag lanes/samples where ANY of the following criteria are met:");
    Font labelMarkFont = labelMarkAsFailed.getFont();
    labelMarkAsFailed.setFont(labelMarkFont.deriveFont(labelMarkFont.getSize() + 2f));
    labelMarkAsFailed.setBorder(new EmptyBorder(5, 30, 5, 5));
    if (addPanelToCollapsiblePane) {
      CollapsiblePane collapsiblePane = new CollapsiblePane();
      checkBoxEnableAll.setBorder(EMPTY_BORDER);
      collapsiblePane.setTitleLabelComponent(checkBoxEnableAll);
      collapsiblePane.setTitleLabelGap(1);
      // Content starts collapsed. In this branch the master checkbox serves as the pane title, and
      // the flag label built above is not added.
      collapsiblePane.collapse(true);
      JComponent content = createContent();
      collapsiblePane.setContentPane(content);
      // Order matters: the tree is switched first, then every enabled checkbox is ticked, and
      // disableComponents runs last so a subclass can switch off and untick options that the step
      // before had ticked.
      checkBoxEnableAll.addActionListener(e -> {
        final boolean enableAll = checkBoxEnableAll.isSelected();
        enableComponentTree(enableAll, content, checkBoxEnableAll);
        if (enableAll) {
          selectCheckBoxes(this);
        }
        disableComponents();
      });
      add(collapsiblePane, JideBoxLayout.FIX);
    } else {
      checkBoxEnableAll.addActionListener(e -> {
        final boolean enableAll = checkBoxEnableAll.isSelected();
        enableComponentTree(enableAll, this, checkBoxEnableAll);
        if (enableAll) {
          selectCheckBoxes(this);
        }
        disableComponents();
      });
      TitledSeparator enableAllTS = new TitledSeparator(checkBoxEnableAll, TitledSeparator.TYPE_PARTIAL_ETCHED, SwingConstants.LEFT, SwingConstants.CENTER);
      add(enableAllTS, JideBoxLayout.FIX);
      add(labelMarkAsFailed, JideBoxLayout.FIX);
      add(createContent(), JideBoxLayout.FIX);
    }

    // Starts with every enabled checkbox ticked.
    selectCheckBoxes(this);
  }

  protected QCOptionsPanelAbstract(AnalyteType analyteType, boolean imported) {
    this(analyteType, imported, false);
  }

  /**
   * Depth first, so children are handled before the component's own check. Subclasses of JCheckBox
   * fail the exact-class test and are left alone, as are disabled boxes.
   */
  protected static void selectCheckBoxes(JComponent root) {
    for (Component component : root.getComponents()) {
      selectCheckBoxes((JComponent) component);
      if (component.getClass() == JCheckBox.class) {
        if (component.isEnabled()) {
          ((JCheckBox) component).setSelected(true);
        }
      }
    }
  }

  /**
   * toSkip is exempt only itself: recursion into it happens before the check, so its children are
   * still switched. Disabling also unticks each exact JCheckBox it reaches, and re-enabling leaves
   * those boxes unticked until selectCheckBoxes runs.
   */
  protected void enableComponentTree(boolean enable, JComponent root, JComponent toSkip) {
    for (Component component : root.getComponents()) {
      enableComponentTree(enable, (JComponent) component, toSkip);
      if (!component.equals(toSkip)) {
        if (!enable && component.getClass() == JCheckBox.class) {
          ((JCheckBox) component).setSelected(false);
        }
        component.setEnabled(enable);
      }
    }
  }

  protected void setAnalyteTypeDetails(AnalyteTypeDetails analyteTypeDetails) {
    this.analyteTypeDetails = analyteTypeDetails;
  }

  protected void setSystemAnalyteTypeDetails(AnalyteTypeDetails systemAnalyteTypeDetails) {
    this.systemAnalyteTypeDetails = systemAnalyteTypeDetails;
  }

  protected abstract QCParameter getQCParameter();

  protected abstract void setQCParameter(QCParameter qcParameter);

  /**
   * Hook run after each toggle of the master checkbox; the base leaves the tree as it was toggled.
   */
  protected void disableComponents() {

  }

  protected void setMultiplexed32(boolean multiplexed32) {
    this.multiplexed32 = multiplexed32;
  }

  protected void setSystemType(SystemType systemType) {
    this.systemType = systemType;
  }
}
