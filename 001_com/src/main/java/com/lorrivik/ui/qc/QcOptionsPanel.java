/*
 * Builds a Swing form for choosing quality-control thresholds for one codeset type, and converts
 * it to and from a QCParameter. A master checkbox in the title separator enables or disables the
 * whole form. Each criterion row has its own checkbox that enables only that row's spinner and
 * labels; both kinds of switch go through enableComponentTree, which walks the component tree and
 * also unticks checkboxes when disabling. getQcParameter reads the form into a new QCParameter,
 * writing null for any unchecked criterion, and setQcParameter pushes stored values back into the
 * checkboxes and spinners. setMultiplexed32 and setSystemType adjust the form after construction,
 * and the multiplexed flag is reapplied whenever the master checkbox is turned back on.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.MultilineLabel;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.swing.TitledSeparator;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.SystemType;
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

public class QcOptionsPanel extends JPanel
{
	
	/**
	 * Parameter last passed to setQcParameter; getQcParameter hands this same object back when the
	 * form still matches it.
	 */
	private QCParameter qcParameter;
	private final CodesetType codesetType;
	
	/**
	 * Master switch: when it is unselected getQcParameter returns null, and it is the component
	 * skipped by the whole-panel enableComponentTree calls.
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
	private StyledLabel posLinearityLabel;
	private final JLabel lodLabel1;
	private final JLabel lodLabel2;
	private JPanel panelPositiveLinearity;
	private JPanel panelLod;
	/**
	 * Set only by setMultiplexed32(true) and never cleared; the master checkbox listener reads it
	 * to disable the linearity and LOD rows again after re-enabling the form.
	 */
	private boolean multiplexed32;
	
	public QcOptionsPanel(CodesetType codesetType, boolean isImport)
	{	
		super(new GridBagLayout());
		this.codesetType = codesetType;
		
		this.checkBoxEnableAll = new JCheckBox("Execute QC on " + codesetType.name() + " files");
		
		final JLabel labelMarkAsFailed = StyledLabelBuilder.createStyledLabel("Flag lanes/samples where ANY of the following criteria are met:");

		final Font labelMarkFont = labelMarkAsFailed.getFont();
		labelMarkAsFailed.setFont(labelMarkFont.deriveFont(labelMarkFont.getSize() + 2.0f));
		
		checkBoxEnableAll.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				boolean enableAll = checkBoxEnableAll.isSelected();
				// Enables or disables every descendant except the master checkbox itself; when
				// turning off, every plain checkbox is also unticked.
				enableComponentTree(enableAll, QcOptionsPanel.this, checkBoxEnableAll);
				// Order matters here: the multiplexed rows are disabled before selectCheckBoxes
				// runs, and because that method only ticks enabled checkboxes, the linearity and
				// LOD checkboxes stay unticked.
				if (enableAll && multiplexed32)
					setMultiplexed32(true);
				if (enableAll)
					selectCheckBoxes(QcOptionsPanel.this);
			}
		});
		TitledSeparator enableTS = new TitledSeparator(checkBoxEnableAll, 0, 2, 0);
        
        Dimension spinnerSize = new Dimension(48, 21);
        
        this.checkBoxImagine = new JCheckBox("Imaging QC:");
        this.checkBoxImagine.setFont(this.checkBoxImagine.getFont().deriveFont(Font.BOLD));
        // Percent value from 0 to 100; getQcParameter divides it by 100, so the default 75 is
        // stored as a FOV threshold of 0.75.
        this.spinnerImagine = new JSpinner(new SpinnerNumberModel(75, 0, 100, 1));
        this.spinnerImagine.setPreferredSize(spinnerSize);
        
        this.checkBoxBindingDensity = new JCheckBox("Binding Density QC:");
        this.checkBoxBindingDensity.setFont(this.checkBoxBindingDensity.getFont().deriveFont(Font.BOLD));

        // The min and max bounds of the binding density range get separate models with step 0.01,
        // and their defaults give the range 0.05 to 2.25.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0.05, 0.0, 100.0, 0.01);
        this.spinnerBindingDensityMin = new JSpinner(spinnerModel);
        this.spinnerBindingDensityMin.setPreferredSize(spinnerSize);
        spinnerModel = new SpinnerNumberModel(2.25, 0.0, 100.0, 0.01);
        this.spinnerBindingDensityMax = new JSpinner(spinnerModel);
        this.spinnerBindingDensityMax.setPreferredSize(spinnerSize);
        
        this.checkBoxPositiveLinearity = new JCheckBox("Positive Control Linearity QC:");
        this.checkBoxPositiveLinearity.setFont(this.checkBoxPositiveLinearity.getFont().deriveFont(Font.BOLD));
        // The linearity threshold is kept within 0.0 to 1.0, with a default of 0.95.
        spinnerModel = new SpinnerNumberModel(0.95, 0.0, 1.0, 0.01);
        this.spinnerPositiveLinearity = new JSpinner(spinnerModel);
        this.spinnerPositiveLinearity.setPreferredSize(spinnerSize);
        
        this.checkBoxLod = new JCheckBox("Positive Control Limit of Detection QC:");
        this.checkBoxLod.setFont(this.checkBoxLod.getFont().deriveFont(Font.BOLD));
        // The default LOD threshold is 0 for miRNA codesets and 2 for every other type.
        this.spinnerLod = new JSpinner(new SpinnerNumberModel((codesetType == CodesetType.miRNA) ? 0 : 2, 0, 100,1 ));
        this.spinnerLod.setPreferredSize(spinnerSize);

        this.checkBoxFragmentation = new JCheckBox("Fragmentation QC:");
        this.checkBoxFragmentation.setFont(this.checkBoxFragmentation.getFont().deriveFont(Font.BOLD));
        this.spinnerFragmentation = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
        this.spinnerFragmentation.setPreferredSize(spinnerSize);
        
        this.checkBoxInvariant = new JCheckBox("Invariant Control QC:");
        this.checkBoxInvariant.setFont(this.checkBoxInvariant.getFont().deriveFont(Font.BOLD));
        // The invariant threshold allows values up to 999, unlike the cap of 100 on the other
        // integer spinners.
        this.spinnerInvariant = new JSpinner(new SpinnerNumberModel(100, 0, 999, 1));
        this.spinnerInvariant.setPreferredSize(spinnerSize);
        
        JPanel panelImagine = new JPanel();
        panelImagine.setLayout(new JideBoxLayout(panelImagine, JideBoxLayout.X_AXIS, 5));
        panelImagine.add(this.checkBoxImagine, JideBoxLayout.FIX);
        panelImagine.add(new JLabel("Flag lanes when percent FOV registration is less than"), JideBoxLayout.FIX);
        panelImagine.add(this.spinnerImagine, JideBoxLayout.FIX);
        
        this.checkBoxImagine.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Each row checkbox toggles only its own row panel and is skipped itself, so it
				// stays enabled and the row can be switched back on.
				enableComponentTree(QcOptionsPanel.this.checkBoxImagine.isSelected(), panelImagine, QcOptionsPanel.this.checkBoxImagine);
			}
		});
        
        JPanel panelBindingDensity = new JPanel();
        panelBindingDensity.setLayout(new JideBoxLayout(panelBindingDensity, JideBoxLayout.X_AXIS, 5));
        panelBindingDensity.add(this.checkBoxBindingDensity, JideBoxLayout.FIX);
        JLabel bindingDensityLabel = new JLabel("Flag lanes when binding density is outside of");
        bindingDensityLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
        panelBindingDensity.add(bindingDensityLabel, JideBoxLayout.FIX);
        panelBindingDensity.add(this.spinnerBindingDensityMin, JideBoxLayout.FIX);
        panelBindingDensity.add(new JLabel("-"), JideBoxLayout.FIX);
        panelBindingDensity.add(this.spinnerBindingDensityMax, JideBoxLayout.FIX);
        panelBindingDensity.add(new JLabel("range"), JideBoxLayout.FIX);
        
        this.checkBoxBindingDensity.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				enableComponentTree(QcOptionsPanel.this.checkBoxBindingDensity.isSelected(), panelBindingDensity, QcOptionsPanel.this.checkBoxBindingDensity);
			}
		});
        
		// All rows share one constraints object; GridBagLayout copies the constraints on each add,
		// so later changes to insets or gridy affect only the rows added after them.
		GridBagConstraints c = new GridBagConstraints();
		
		c.anchor = GridBagConstraints.WEST; 
        c.fill = GridBagConstraints.HORIZONTAL;  
        c.insets = new Insets(0,0,0,0);

        // A gridwidth of 10 lets each row span the same columns as the note row added last.
        c.gridwidth = 10;
        c.gridx = 0;
        c.gridy = 0;
		
		this.add(enableTS, c);

		c.insets = new Insets(20,22,0,0);
        c.gridx = 0;
        c.gridy = 1;
        this.add(labelMarkAsFailed, c);

		c.insets = new Insets(20,30,0,0);
        c.gridy = 2;
        this.add(panelImagine, c);
        
		c.insets = new Insets(16,30,0,0);
        c.gridy = 3;
        this.add(panelBindingDensity, c);
        
        this.panelPositiveLinearity = new JPanel();
        this.panelPositiveLinearity.setLayout(new JideBoxLayout(this.panelPositiveLinearity, JideBoxLayout.X_AXIS, 5));
        this.panelPositiveLinearity.add(this.checkBoxPositiveLinearity, JideBoxLayout.FIX);
        // The {2:sp} markup renders the 2 as superscript, so the label reads R squared.
        this.posLinearityLabel = StyledLabelBuilder.createStyledLabel("Flag lanes when Positive Control R{2:sp} value is less than");
        this.panelPositiveLinearity.add(this.posLinearityLabel,JideBoxLayout.FIX);
        this.panelPositiveLinearity.add(this.spinnerPositiveLinearity, JideBoxLayout.FIX);
        
        this.checkBoxPositiveLinearity.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				enableComponentTree(checkBoxPositiveLinearity.isSelected(), panelPositiveLinearity, checkBoxPositiveLinearity);	
			}
		});
        
        //LOD components. Vertical.
        JPanel panelLodFirstLine = new JPanel();
        panelLodFirstLine.setLayout(new JideBoxLayout(panelLodFirstLine, JideBoxLayout.X_AXIS, 5));
        panelLodFirstLine.add(this.checkBoxLod, JideBoxLayout.FIX);
        
        JPanel panelLodSecondLine = new JPanel();
        panelLodSecondLine.setLayout(new JideBoxLayout(panelLodSecondLine, JideBoxLayout.X_AXIS, 5));
        // The left inset of 35 indents the explanation line under the LOD checkbox.
        panelLodSecondLine.setBorder(BorderFactory.createEmptyBorder(0, 35, 0, 0));
        lodLabel1 = new JLabel("Flag lanes when .5fM positive control is less than or equal to"); 
        panelLodSecondLine.add(lodLabel1, JideBoxLayout.FIX);
        panelLodSecondLine.add(this.spinnerLod, JideBoxLayout.FIX);
        lodLabel2 = new JLabel("<html>standard deviations above the mean of <br> the negative controls.</html>");
        panelLodSecondLine.add(lodLabel2, JideBoxLayout.FIX);

        // BorderLayout stacks the checkbox line above the explanation line, so the LOD checkbox
        // listener can disable both through panelLod.
        panelLod = new JPanel(new BorderLayout(4,4));
        panelLod.add(panelLodFirstLine, BorderLayout.NORTH);
        panelLod.add(panelLodSecondLine, BorderLayout.SOUTH);
        
        
        this.checkBoxLod.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				enableComponentTree(QcOptionsPanel.this.checkBoxLod.isSelected(), panelLod, QcOptionsPanel.this.checkBoxLod);
			}
		});
        
		c.gridy = 4;
        this.add(panelPositiveLinearity, c);

		c.gridy = 5;
        this.add(panelLod, c);
        
        // Fragmentation and invariant rows are added only for CNV; for other types these
        // checkboxes never appear, and getQcParameter writes null for both values.
        if (codesetType == CodesetType.CNV)
        {
			JPanel panelFragmentation = new JPanel();
			panelFragmentation.setLayout(new JideBoxLayout(panelFragmentation, JideBoxLayout.X_AXIS, 5));
			panelFragmentation.add(this.checkBoxFragmentation, JideBoxLayout.FIX);
			panelFragmentation.add(new JLabel("Flag lanes when fragmentation control ratio is less than"), JideBoxLayout.FIX);
			panelFragmentation.add(this.spinnerFragmentation, JideBoxLayout.FIX);
			
			this.checkBoxFragmentation.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					enableComponentTree(QcOptionsPanel.this.checkBoxFragmentation.isSelected(), panelFragmentation, QcOptionsPanel.this.checkBoxFragmentation);
				}
			});

	        JPanel panelInvariant = new JPanel();
	        panelInvariant.setLayout(new JideBoxLayout(panelInvariant, JideBoxLayout.X_AXIS, 5));
	        panelInvariant.add(this.checkBoxInvariant, JideBoxLayout.FIX);
	        panelInvariant.add(new JLabel("Flag lanes when average of invariant controls is less than"), JideBoxLayout.FIX);
	        panelInvariant.add(this.spinnerInvariant, JideBoxLayout.FIX);
	        
	        this.checkBoxInvariant.addActionListener(new ActionListener()
	        {
				@Override
				public void actionPerformed(ActionEvent e)
				{
					enableComponentTree(QcOptionsPanel.this.checkBoxInvariant.isSelected(), panelInvariant, QcOptionsPanel.this.checkBoxInvariant);	
				}
			});

			// Rows 6 and 7 are used only by these CNV rows.
			c.gridy = 6;
			add(panelFragmentation, c);
	        
			c.gridy = 7;
	        add(panelInvariant, c);
        }
        
		// The note stays empty except for miRNA when not importing; the label is added either way.
		String noteText = "";
		if (!isImport && codesetType == CodesetType.miRNA)
			noteText = "* Note: For miRNA Assays, the background subtraction denoted with '+++' in the RCC and RLF files was automatically performed during data import.";
		
		c.insets = new Insets(30, 36, 20, 30);
		c.gridwidth = 10;
        c.gridheight = 10;
        c.gridx = 0;
        // Row 10 with weighty 1.0 and a SOUTHWEST anchor places the note below all criterion rows
        // and lets it take the spare vertical space, so it sits at the bottom.
        c.gridy = 10;
        c.fill =GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.SOUTHWEST;
		MultilineLabel noteLabel = new MultilineLabel(noteText); 
        this.add(noteLabel, c);
        
        // Codeset Other starts fully disabled, with every criterion unticked and the master
        // unselected until setQcParameter turns it on; other types start with every checkbox
        // ticked, the master included.
        if (codesetType == CodesetType.Other)
        {
    		enableComponentTree(false, QcOptionsPanel.this, checkBoxEnableAll);
        }
        else
        {
    		selectCheckBoxes(this);
        }
    }
	
	/**
	 * Recursively ticks every enabled component whose exact class is JCheckBox, visiting children
	 * first; subclasses are not matched, and the cast requires every descendant to be a
	 * JComponent. For example, after setMultiplexed32(true) the linearity and LOD checkboxes are
	 * disabled, so this leaves them unticked.
	 */
	private static void selectCheckBoxes(JComponent root)
	{
		for (Component component : root.getComponents())
		{
			selectCheckBoxes((JComponent)component);
			if (component.getClass() == JCheckBox.class && component.isEnabled())
				((JCheckBox)component).setSelected(true);
		}	
	}
	
	/**
	 * Depth-first walk that sets the enabled state of every descendant of root except toSkip,
	 * whose children are still visited. When disabling it also unticks plain JCheckBox instances,
	 * so turning a section off discards its selections, and re-enabling needs selectCheckBoxes or
	 * setQcParameter to tick them again.
	 */
	private void enableComponentTree(boolean enable, JComponent root, JComponent toSkip)
	{
		for (Component component : root.getComponents())
		{
			enableComponentTree(enable, (JComponent)component, toSkip);
			if (!component.equals(toSkip))
			{
				if (!enable && component.getClass() == JCheckBox.class)
					((JCheckBox)component).setSelected(false);
				component.setEnabled(enable);
			}
		}	
	}
	
	/**
	 * Returns null when the master checkbox is off. Otherwise each criterion yields its spinner
	 * value as a double, or null when its checkbox is unticked.
	 */
	public QCParameter getQcParameter()
	{
		if (!this.checkBoxEnableAll.isSelected())
		{
			return null;
		}
		else
		{
			QCParameter result = new QCParameter();
			if (this.checkBoxImagine.isSelected())
			{
				Number number = (Number)this.spinnerImagine.getValue();
				// Converts the percentage back to a fraction, e.g. a spinner value of 75 gives
				// 0.75.
				result.setFovThreshold(number.doubleValue() / 100.0);
			}
			else
			{
				result.setFovThreshold(null);
			}
			
			if (this.checkBoxBindingDensity.isSelected())
			{
				Number number = (Number)this.spinnerBindingDensityMin.getValue();
				result.setMinDensityRange(number.doubleValue());
	
				number = (Number)this.spinnerBindingDensityMax.getValue();
				result.setMaxDensityRange(number.doubleValue());
			}
			else
			{
				result.setMinDensityRange(null);
				result.setMaxDensityRange(null);
			}

			if (this.checkBoxPositiveLinearity.isSelected())
			{
				Number number = (Number)this.spinnerPositiveLinearity.getValue();
				result.setPosControlThreshold(number.doubleValue());
			}
			else
			{
				result.setPosControlThreshold(null);
			}

			if (this.checkBoxLod.isSelected())
			{
				Number number = (Number)this.spinnerLod.getValue();
				result.setDetectFmThreshold(number.doubleValue());
			}
			else
			{
				result.setDetectFmThreshold(null);
			}
			
			// Non-CNV codesets never report fragmentation or invariant thresholds, whatever their
			// unshown checkboxes hold.
			if (this.codesetType == CodesetType.CNV)
			{
				if (this.checkBoxFragmentation.isSelected())
				{
					Number number = (Number)this.spinnerFragmentation.getValue();
					result.setFragmentationThreshold(number.doubleValue());
				}
				else
				{
					result.setFragmentationThreshold(null);
				}
				
				if (this.checkBoxInvariant.isSelected())
				{
					Number number = (Number)this.spinnerInvariant.getValue();
					result.setInvThreshold(number.doubleValue());
				}
				else
				{
					result.setInvThreshold(null);
				}
			}
			else
			{
				result.setFragmentationThreshold(null);
				result.setInvThreshold(null);
			}
			// When compareValues reports that the stored parameter matches the freshly read
			// values, the stored instance is returned instead of the new one, so callers keep the
			// same object when nothing changed.
			if (this.qcParameter != null && this.qcParameter.compareValues(result))
				return this.qcParameter;
			return result;
		}
	}
	
	/**
	 * Requires a non-null parameter because its getters are called directly. setSelected does not
	 * fire ActionEvents, so the row panels keep their current enabled state; only the Other
	 * codeset re-enables the whole form here.
	 */
	public void setQcParameter(QCParameter qcParameter)
	{
		this.qcParameter = qcParameter;
		
        if (this.codesetType == CodesetType.Other)
        {
        	this.checkBoxEnableAll.setSelected(true);
        	enableComponentTree(true, this, this.checkBoxEnableAll);
        }

		if (qcParameter.getFovThreshold() != null)
		{
			this.checkBoxImagine.setSelected(true);
			// The stored fraction is shown as a percent, e.g. 0.75 becomes 75.
			this.spinnerImagine.setValue(qcParameter.getFovThreshold() * 100.0);
		}
		else
			this.checkBoxImagine.setSelected(false);
		
		// Only the minimum decides whether the binding density row is ticked; the maximum is
		// copied alongside it.
		if (qcParameter.getMinDensityRange() != null)
		{
			this.checkBoxBindingDensity.setSelected(true);
			this.spinnerBindingDensityMin.setValue(qcParameter.getMinDensityRange());
			this.spinnerBindingDensityMax.setValue(qcParameter.getMaxDensityRange());
		}
		else
			this.checkBoxBindingDensity.setSelected(false);
		
		if (qcParameter.getPosControlThreshold() != null)
		{
			this.checkBoxPositiveLinearity.setSelected(true);
			this.spinnerPositiveLinearity.setValue(qcParameter.getPosControlThreshold());
		}
		else
			this.checkBoxPositiveLinearity.setSelected(false);

		if (qcParameter.getDetectFmThreshold() != null)
		{
			this.checkBoxLod.setSelected(true);
			this.spinnerLod.setValue(qcParameter.getDetectFmThreshold());
		}
		else
			this.checkBoxLod.setSelected(false);

		// Fragmentation and invariant values are applied for every codeset, though their rows are
		// only shown for CNV.
		if (qcParameter.getFragmentationThreshold() != null)
		{
			this.checkBoxFragmentation.setSelected(true);
			this.spinnerFragmentation.setValue(qcParameter.getFragmentationThreshold());
		}
		else
			this.checkBoxFragmentation.setSelected(false);

		if (qcParameter.getInvThreshold() != null)
		{
			this.checkBoxInvariant.setSelected(true);
			this.spinnerInvariant.setValue(qcParameter.getInvThreshold());
		}
		else
			this.checkBoxInvariant.setSelected(false);
	}
	
	/**
	 * Unticks and disables the positive linearity and LOD rows, their labels included; passing
	 * false leaves both the panel and the stored flag unchanged.
	 */
	public void setMultiplexed32(boolean multiplexed32)
	{
		if (multiplexed32)
		{
			this.multiplexed32 = true;
			this.checkBoxPositiveLinearity.setSelected(false);
			this.checkBoxLod.setSelected(false);
			this.checkBoxPositiveLinearity.setEnabled(false);
			this.checkBoxLod.setEnabled(false);
			this.spinnerPositiveLinearity.setEnabled(false);
			this.spinnerLod.setEnabled(false);
			this.posLinearityLabel.setEnabled(false);
			lodLabel1.setEnabled(false);
			lodLabel2.setEnabled(false);
		}
	}
	
	/**
	 * GEN3 gets a fresh max binding density model with a default of 1.8 instead of 2.25, which
	 * also replaces the current value; other system types keep the existing model.
	 */
	public void setSystemType(SystemType systemType)
	{
		if (systemType == SystemType.GEN3)
		{
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1.8, 0.0, 100.0, 0.01);
			this.spinnerBindingDensityMax.setModel(spinnerModel);
		}
	}

}
