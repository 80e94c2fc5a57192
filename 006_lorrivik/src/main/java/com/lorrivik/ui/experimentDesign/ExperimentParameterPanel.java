/*
 * Base for a per-set parameter panel that remembers the model, the index of the set it edits and
 * the codeset that was current when it was built. Subclasses write their edits back in
 * updateModel.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.ui.UIConstants;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public abstract class ExperimentParameterPanel extends JPanel implements UIConstants {

	// constants
	static final Dimension SPINNER_DIMENSION = new Dimension(48, 21);
	/**
	 * The shared round border, padded by 8 pixels on each side.
	 */
	static final CompoundBorder EMPTY_ROUND_BORDER = 
			BorderFactory.createCompoundBorder((Border) ROUND_BORDER, BorderFactory.createEmptyBorder(8, 8, 8, 8));

	// framework
	private final ExperimentDesignModel model;
	private final int setIndex;
	private final Codeset codeset;
	
	protected ExperimentParameterPanel(ExperimentDesignModel model, int setIndex) {
		this.model = model;
		this.setIndex = setIndex;
		codeset = model.getCodeset();
	}

	protected ExperimentDesignModel getModel() {
		return model;
	}

	protected int getSetIndex() {
		return setIndex;
	}
	
	public Codeset getCodeset() {
		return codeset;
	}
	
	/**
	 * Compares with equals against the model's current codeset, so a panel can tell that it was
	 * built for a codeset that has since been replaced.
	 */
	public boolean isCodesetChanged() {
		return !codeset.equals(model.getCodeset());
	}
	
	public boolean isPanelValid() {
		return true;
	}

	public abstract void updateModel();
}
