/*
 * Swing panel for choosing QC thresholds for one codeset type, converting the choices to and from
 * a QCParameter. Each QC row pairs a bold checkbox with a spinner, and its listener enables or
 * disables the rest of the row through enableComponentTree. The master checkbox does the same for
 * the whole panel. getQcParameter reads the ticked rows into a new QCParameter, and setQcParameter
 * loads a stored one back into the controls. The allMultiplexed flag keeps the positive linearity
 * and LOD rows unticked and disabled, and tree-wide enabling passes over those rows while the flag
 * is set.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.swing.TitledSeparator;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.QCParameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class QcOptionsPanel extends JPanel {

	/**
	 * Last value passed to setQcParameter; getQcParameter returns this same instance when the
	 * current controls hold equal values.
	 */
	private QCParameter qcParameter;
	private final CodesetType codesetType;
	/**
	 * True for GX and CNV at construction and changeable through setAllMultiplexed; while true,
	 * the linearity and LOD rows stay unticked and disabled.
	 */
	private boolean allMultiplexed;

	/**
	 * Master switch: while it is unticked, getQcParameter returns null whatever the rows show.
	 */
	private final JCheckBox checkBoxEnableAll;

	private final JCheckBox checkBoxImagine;
	private final JCheckBox checkBoxBindingDensity;
	private final JCheckBox checkBoxPositiveLinearity;
	private final JCheckBox checkBoxLod;
	private final JCheckBox checkBoxFragmentation;
	private final JCheckBox checkBoxInvariant;

	private final JSpinner spinnerImagine;
	private final JSpinner spinnerBindingDensityMin;
	private final JSpinner spinnerBindingDensityMax;
	private final JSpinner spinnerPositiveLinearity;
	private final JSpinner spinnerLod;
	private final JSpinner spinnerFragmentation;
	private final JSpinner spinnerInvariant;

	private final JPanel panelPositiveLinearity;
	private final JPanel panelLod;

	/**
	 * The rows are built first, then placed in the grid. Multiplexed state is applied before the
	 * default selection, so the linearity and LOD boxes, already disabled, are not ticked by
	 * selectCheckBoxes.
	 */
	public QcOptionsPanel(final CodesetType codesetType, final boolean isImport) {
		super(new GridBagLayout());
		this.codesetType = codesetType;
		checkBoxEnableAll = new JCheckBox("Execute QC on " + codesetType.name() + " files");
		JLabel labelMarkAsFailed = StyledLabelBuilder.createStyledLabel("Flag lanes/samples where ANY of the following criteria are met:");
		Font labelMarkFont = labelMarkAsFailed.getFont();
		// Makes the heading two points larger than the label's default font.
		labelMarkAsFailed.setFont(labelMarkFont.deriveFont(labelMarkFont.getSize() + 2f));
		checkBoxEnableAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean enableAll = checkBoxEnableAll.isSelected();
				enableComponentTree(enableAll, QcOptionsPanel.this, checkBoxEnableAll);

				// Re-ticks every enabled checkbox, so any earlier per-row choices are replaced by
				// "all on". Disabling goes the other way, because enableComponentTree unticks
				// every disabled checkbox.
				if (enableAll) {
					// select all enabled checkboxes by default
					selectCheckBoxes(QcOptionsPanel.this);
				}
			}
		});
		TitledSeparator enableTS = new TitledSeparator(checkBoxEnableAll, TitledSeparator.TYPE_PARTIAL_ETCHED, SwingConstants.LEFT, SwingConstants.CENTER);
		// Shared preferred size so all spinners line up at the same width.
		Dimension spinnerSize = new Dimension(48, 21);
		checkBoxImagine = new JCheckBox("Imaging QC:");
		checkBoxImagine.setFont(checkBoxImagine.getFont().deriveFont(Font.BOLD));
		// Percent from 0 to 100; getQcParameter turns it into a fraction, for example 75 becomes
		// 0.75.
		spinnerImagine = new JSpinner(new SpinnerNumberModel(75, 0, 100, 1));
		spinnerImagine.setPreferredSize(spinnerSize);
		checkBoxBindingDensity = new JCheckBox("Binding Density QC:");
		checkBoxBindingDensity.setFont(checkBoxBindingDensity.getFont().deriveFont(Font.BOLD));
		// Double models with a step of 0.01. The values are copied to QCParameter unscaled.
		spinnerBindingDensityMin = new JSpinner(new SpinnerNumberModel(.05, 0, 100, .01));
		spinnerBindingDensityMin.setPreferredSize(spinnerSize);
		spinnerBindingDensityMax = new JSpinner(new SpinnerNumberModel(2.25, 0, 100, .01));
		spinnerBindingDensityMax.setPreferredSize(spinnerSize);
		checkBoxPositiveLinearity = new JCheckBox("Positive Control Linearity QC:");
		checkBoxPositiveLinearity.setFont(checkBoxPositiveLinearity.getFont().deriveFont(Font.BOLD));
		// R² threshold, kept between 0 and 1.
		spinnerPositiveLinearity = new JSpinner(new SpinnerNumberModel(.95, 0, 1, .01));
		spinnerPositiveLinearity.setPreferredSize(spinnerSize);
		checkBoxLod = new JCheckBox("Positive Control Limit of Detection QC:");
		checkBoxLod.setFont(checkBoxLod.getFont().deriveFont(Font.BOLD));
		// Defaults to 0 standard deviations for miRNA and 2 for every other type.
		spinnerLod = new JSpinner(new SpinnerNumberModel(codesetType == CodesetType.miRNA ? 0 : 2, 0, 100, 1));
		spinnerLod.setPreferredSize(spinnerSize);
		checkBoxFragmentation = new JCheckBox("Fragmentation QC:");
		checkBoxFragmentation.setFont(checkBoxFragmentation.getFont().deriveFont(Font.BOLD));
		spinnerFragmentation = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
		spinnerFragmentation.setPreferredSize(spinnerSize);
		checkBoxInvariant = new JCheckBox("Invariant Control QC:");
		checkBoxInvariant.setFont(checkBoxInvariant.getFont().deriveFont(Font.BOLD));
		spinnerInvariant = new JSpinner(new SpinnerNumberModel(100, 0, 999, 1));
		spinnerInvariant.setPreferredSize(spinnerSize);

		// imagine line
		final JPanel panelImagine = new JPanel();
		panelImagine.setLayout(new JideBoxLayout(panelImagine, JideBoxLayout.X_AXIS, 5));
		panelImagine.add(checkBoxImagine, JideBoxLayout.FIX);
		panelImagine.add(new JLabel("Flag lanes when percent FOV registration is less than"), JideBoxLayout.FIX);
		panelImagine.add(spinnerImagine, JideBoxLayout.FIX);
		checkBoxImagine.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The row's own checkbox is passed as toSkip, so unticking it disables the label
				// and spinner but the box stays clickable.
				enableComponentTree(checkBoxImagine.isSelected(), panelImagine, checkBoxImagine);
			}
		});
		// binding density line
		final JPanel panelBindingDensity = new JPanel();
		panelBindingDensity.setLayout(new JideBoxLayout(panelBindingDensity, JideBoxLayout.X_AXIS, 5));
		panelBindingDensity.add(checkBoxBindingDensity, JideBoxLayout.FIX);
		JLabel styledLabel = new JLabel("Flag lanes when binding density is outside of");
		styledLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
		panelBindingDensity.add(styledLabel, JideBoxLayout.FIX);
		panelBindingDensity.add(spinnerBindingDensityMin, JideBoxLayout.FIX);
		panelBindingDensity.add(new JLabel("-"), JideBoxLayout.FIX);
		panelBindingDensity.add(spinnerBindingDensityMax, JideBoxLayout.FIX);
		panelBindingDensity.add(new JLabel("range"), JideBoxLayout.FIX);
		checkBoxBindingDensity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				enableComponentTree(checkBoxBindingDensity.isSelected(), panelBindingDensity, checkBoxBindingDensity);
			}
		});
		// positive linearity line
		panelPositiveLinearity = new JPanel();
		panelPositiveLinearity.setLayout(new JideBoxLayout(panelPositiveLinearity, JideBoxLayout.X_AXIS, 5));
		panelPositiveLinearity.add(checkBoxPositiveLinearity, JideBoxLayout.FIX);
		// The braces are styled-label markup that shows the 2 as a superscript.
		JLabel labelR2 = StyledLabelBuilder.createStyledLabel("Flag lanes when Positive Control R{2:sp} value is less than");
		panelPositiveLinearity.add(labelR2, JideBoxLayout.FIX);
		panelPositiveLinearity.add(spinnerPositiveLinearity, JideBoxLayout.FIX);
		checkBoxPositiveLinearity.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				enableComponentTree(checkBoxPositiveLinearity.isSelected(), panelPositiveLinearity, checkBoxPositiveLinearity);
			}
		});
		// LOD line
		JPanel panelLodFirstLine = new JPanel();
		panelLodFirstLine.setLayout(new JideBoxLayout(panelLodFirstLine, JideBoxLayout.X_AXIS, 5));
		panelLodFirstLine.add(checkBoxLod, JideBoxLayout.FIX);
		JPanel panelLodSecondLine = new JPanel();
		panelLodSecondLine.setLayout(new JideBoxLayout(panelLodSecondLine, JideBoxLayout.X_AXIS, 5));
		panelLodSecondLine.setBorder(BorderFactory.createEmptyBorder(0, 35, 0, 0));
		panelLodSecondLine.add(new JLabel("Flag lanes when 0.5fM positive control is less than"), JideBoxLayout.FIX);
		panelLodSecondLine.add(spinnerLod, JideBoxLayout.FIX);
		panelLodSecondLine.add(new JLabel("standard deviations of the negative controls"), JideBoxLayout.FIX);
		// The LOD row spans two lines: the checkbox on top and an indented sentence with the
		// spinner below. The listener disables both lines through this outer panel.
		panelLod = new JPanel(new BorderLayout(4, 4));
		panelLod.add(panelLodFirstLine, BorderLayout.NORTH);
		panelLod.add(panelLodSecondLine, BorderLayout.SOUTH);
		checkBoxLod.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				enableComponentTree(checkBoxLod.isSelected(), panelLod, checkBoxLod);
			}
		});
		// layout
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);
		// Every row spans the same ten columns and stacks by gridy, with the left inset indenting
		// the rows under the heading.
		c.gridwidth = 10;
		c.gridx = 0;
		c.gridy = 0;
		add(enableTS, c);
		c.insets = new Insets(20, 22, 0, 0);
		c.gridx = 0;
		c.gridy = 1;
		add(labelMarkAsFailed, c);
		c.insets = new Insets(20, 30, 0, 0);
		c.gridy = 2;
		add(panelImagine, c);
		c.insets = new Insets(16, 30, 0, 0);
		c.gridy = 3;
		add(panelBindingDensity, c);
		c.gridy = 4;
		add(panelPositiveLinearity, c);
		c.gridy = 5;
		add(panelLod, c);

		// Fragmentation and invariant rows are laid out only for CNV. Their spinners exist for
		// every type, but getQcParameter reads them only for CNV.
		if (codesetType == CodesetType.CNV) {
			// fragmentation line
			JPanel panelFragmentation = new JPanel();
			panelFragmentation.setLayout(new JideBoxLayout(panelFragmentation, JideBoxLayout.X_AXIS, 5));
			panelFragmentation.add(checkBoxFragmentation, JideBoxLayout.FIX);
			panelFragmentation.add(new JLabel("Flag lanes when fragmentation control ratio is less than"), JideBoxLayout.FIX);
			panelFragmentation.add(spinnerFragmentation, JideBoxLayout.FIX);
			checkBoxFragmentation.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					enableComponentTree(checkBoxFragmentation.isSelected(), panelFragmentation, checkBoxFragmentation);
				}
			});
			// invariant line
			JPanel panelInvariant = new JPanel();
			panelInvariant.setLayout(new JideBoxLayout(panelInvariant, JideBoxLayout.X_AXIS, 5));
			panelInvariant.add(checkBoxInvariant, JideBoxLayout.FIX);
			panelInvariant.add(new JLabel("Flag lanes when average of invariant controls is less than"), JideBoxLayout.FIX);
			panelInvariant.add(spinnerInvariant, JideBoxLayout.FIX);
			checkBoxInvariant.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					enableComponentTree(checkBoxInvariant.isSelected(), panelInvariant, checkBoxInvariant);
				}
			});
			c.gridy = 6;
			add(panelFragmentation, c);
			c.gridy = 7;
			add(panelInvariant, c);
		}
		// The note is empty unless this panel is not used for import and the type is miRNA. The
		// label is still added either way.
		String noteText = "";
		if (!isImport && codesetType == CodesetType.miRNA) {
			noteText = "* Note: For miRNA Assays" +
				", the background subtraction denoted with" +
				" '+++' in the RCC and RLF files was automatically performed during data import.";
		}
		// add the note to the bottom of the panel
		c.insets = new Insets(30, 36, 20, 30);
		c.gridwidth = 10;
		c.gridheight = 10;
		c.gridx = 0;
		// The note sits at gridy 10, below the last row (7). Its weights of 1.0 let it take up the
		// spare space, and the SOUTHWEST anchor keeps its text at the bottom left.
		c.gridy = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.SOUTHWEST;
		MultilineLabel noteLabel = new MultilineLabel(noteText);
		add(noteLabel, c);
		allMultiplexed = this.codesetType == CodesetType.GX || this.codesetType == CodesetType.CNV;
		if (allMultiplexed) {
			applyMultiplexedState();
		}
		// handle OTHER assay type
		if (CodesetType.Other.equals(codesetType)) {
			// disable all by default
			enableComponentTree(false, this, checkBoxEnableAll);
		} else {
			// or select all by default
			selectCheckBoxes(this);
		}
	}

	/**
	 * Unticks and disables the two rows when the flag is true, and ticks and enables them when it
	 * is false. Only the children of each panel change, not the panel itself.
	 */
	private void applyMultiplexedState() {
		checkBoxPositiveLinearity.setSelected(!allMultiplexed);
		enableComponentTree(!allMultiplexed, panelPositiveLinearity, null);
		checkBoxLod.setSelected(!allMultiplexed);
		enableComponentTree(!allMultiplexed, panelLod, null);
	}

	/**
	 * Does nothing when the value is unchanged. The field is assigned before applyMultiplexedState
	 * runs, because that method reads it.
	 */
	public void setAllMultiplexed(boolean allMultiplexed) {
		if (this.allMultiplexed != allMultiplexed) {
			this.allMultiplexed = allMultiplexed;
			applyMultiplexedState();
		}
	}

	/**
	 * Walks depth-first, ticking only components whose class is exactly JCheckBox and that are
	 * enabled. Disabled boxes, such as the multiplexed rows, stay as they are.
	 */
	private static void selectCheckBoxes(JComponent root) {
		for (Component component : root.getComponents()) {
			selectCheckBoxes((JComponent) component);
			if (component.getClass() == JCheckBox.class && component.isEnabled()) {
				((JCheckBox) component).setSelected(true);
			}
		}
	}

	/**
	 * Recursively enables or disables all components below the given root.
	 * Disabled checkboxes are also deselected. When all codesets are multiplexed,
	 * the positive linearity and LOD panels are left untouched.
	 *
	 * @param enable whether to enable or disable the components
	 * @param root the component whose children are processed
	 * @param toSkip a component that keeps its state, may be null
	 */
	private void enableComponentTree(boolean enable, JComponent root, JComponent toSkip) {
		// The two rows are skipped only when they are direct children of root, for example root
		// being this panel. Calls made on those panels themselves still change their children.
		for (Component component : root.getComponents()) {
			if (allMultiplexed && (component.equals(panelPositiveLinearity) || component.equals(panelLod))) {
				continue;
			}
			// Children are handled before their parent, so a nested checkbox is unticked and
			// disabled even when its container is not.
			enableComponentTree(enable, (JComponent) component, toSkip);
			if (!component.equals(toSkip)) {
				if (!enable && component.getClass() == JCheckBox.class) {
					((JCheckBox) component).setSelected(false);
				}
				component.setEnabled(enable);
			}
		}
	}

	/**
	 * Each unticked row yields null for its fields. Only the minimum binding density field is
	 * null-checked when loading, so the two range fields are always set or cleared together.
	 */
	public QCParameter getQcParameter() {
		if (!checkBoxEnableAll.isSelected()) {
			return null;
		}
		QCParameter result = new QCParameter();
		// imagine field
		if (checkBoxImagine.isSelected()) {
			// Cast to Number because the models return Integer or Double depending on how they
			// were built.
			Number number = (Number) spinnerImagine.getValue();
			result.setFovThreshold(number.doubleValue() / 100);
		} else {
			result.setFovThreshold(null);
		}
		// binding density
		if (checkBoxBindingDensity.isSelected()) {
			Number number = (Number) spinnerBindingDensityMin.getValue();
			result.setMinDensityRange(number.doubleValue());
			number = (Number) spinnerBindingDensityMax.getValue();
			result.setMaxDensityRange(number.doubleValue());
		} else {
			result.setMinDensityRange(null);
			result.setMaxDensityRange(null);
		}
		// positive linearity
		if (checkBoxPositiveLinearity.isSelected()) {
			Number number = (Number) spinnerPositiveLinearity.getValue();
			result.setPosControlThreshold(number.doubleValue());
		} else {
			result.setPosControlThreshold(null);
		}
		// lod
		if (checkBoxLod.isSelected()) {
			Number number = (Number) spinnerLod.getValue();
			result.setDetectFmThreshold(number.doubleValue());
		} else {
			result.setDetectFmThreshold(null);
		}
		if (codesetType == CodesetType.CNV) {
			// fragmentation
			if (checkBoxFragmentation.isSelected()) {
				Number number = (Number) spinnerFragmentation.getValue();
				result.setFragmentationThreshold(number.doubleValue());
			} else {
				result.setFragmentationThreshold(null);
			}
			// invariant
			if (checkBoxInvariant.isSelected()) {
				Number number = (Number) spinnerInvariant.getValue();
				result.setInvThreshold(number.doubleValue());
			} else {
				result.setInvThreshold(null);
			}
		} else {
			result.setFragmentationThreshold(null);
			result.setInvThreshold(null);
		}
		// reuse old if not changed
		if (qcParameter != null && qcParameter.compareValues(result)) {
			result = qcParameter;
		}
		return result;
	}

	/**
	 * The argument must not be null, because its getters are called directly. The master box is
	 * ticked here only for Other; for other types its state is left alone.
	 */
	public void setQcParameter(QCParameter qcParameter) {
		this.qcParameter = qcParameter;
		if (CodesetType.Other.equals(codesetType)) {
			checkBoxEnableAll.setSelected(true);
			// Enables the rows before the values below are loaded, so the restored ticks sit on
			// usable controls.
			enableComponentTree(true, this, checkBoxEnableAll);
		}
		// imagine
		if (qcParameter.getFovThreshold() != null) {
			checkBoxImagine.setSelected(true);
			// Stored as a fraction and shown as a rounded percent, for example 0.753 becomes 75.3
			// and then 75. The int cast matches the Integer model.
			spinnerImagine.setValue((int) Math.round(qcParameter.getFovThreshold() * 100));
		} else {
			checkBoxImagine.setSelected(false);
		}
		// binding density
		if (qcParameter.getMinDensityRange() != null) {
			checkBoxBindingDensity.setSelected(true);
			spinnerBindingDensityMin.setValue(qcParameter.getMinDensityRange());
			spinnerBindingDensityMax.setValue(qcParameter.getMaxDensityRange());
		} else {
			checkBoxBindingDensity.setSelected(false);
		}
		// positive control linearity
		if (qcParameter.getPosControlThreshold() != null && !allMultiplexed) {
			checkBoxPositiveLinearity.setSelected(true);
			spinnerPositiveLinearity.setValue(qcParameter.getPosControlThreshold());
		} else {
			checkBoxPositiveLinearity.setSelected(false);
		}
		// LOD
		if (qcParameter.getDetectFmThreshold() != null && !allMultiplexed) {
			checkBoxLod.setSelected(true);
			// Rounded to an int for the integer LOD model, for example 2.4 shows as 2.
			spinnerLod.setValue((int) Math.round(qcParameter.getDetectFmThreshold()));
		} else {
			checkBoxLod.setSelected(false);
		}
		// Fragmentation
		if (qcParameter.getFragmentationThreshold() != null) {
			checkBoxFragmentation.setSelected(true);
			spinnerFragmentation.setValue((int) Math.round(qcParameter.getFragmentationThreshold()));
		} else {
			checkBoxFragmentation.setSelected(false);
		}
		// Invariant
		if (qcParameter.getInvThreshold() != null) {
			checkBoxInvariant.setSelected(true);
			spinnerInvariant.setValue((int) Math.round(qcParameter.getInvThreshold()));
		} else {
			checkBoxInvariant.setSelected(false);
		}
	}
}
