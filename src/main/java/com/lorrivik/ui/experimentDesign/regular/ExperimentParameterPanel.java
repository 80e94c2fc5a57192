/*
 * Base class for the wizard's parameter panels. At construction it copies the model's codesets and
 * lane samples into its own lists, so later model changes can be detected against that snapshot.
 * Subclasses write their edits back through updateModel.
 */
package com.lorrivik.ui.experimentDesign.regular;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.UIConstants;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public abstract class ExperimentParameterPanel extends JPanel implements UIConstants {

    /**
     * Fixed 48 by 21 pixel size for spinners.
     */
    public static final Dimension SPINNER_DIMENSION = new Dimension(48, 21);

    /**
     * ROUND_BORDER with 8 pixels of empty padding on each side inside it.
     */
    public static final CompoundBorder EMPTY_ROUND_BORDER =
            BorderFactory.createCompoundBorder(ROUND_BORDER, BorderFactory.createEmptyBorder(8, 8, 8, 8));

    protected ExperimentDesignModel model;

    protected List<Codeset> codesets;

    protected List<LaneSample> laneSamples;

    protected ExperimentParameterPanel(ExperimentDesignModel model) {
        this.model = model;
        // New lists, so later changes to the model's lists do not alter the snapshot; the elements
        // themselves are shared.
        codesets = new ArrayList<Codeset>(model.getCodesets());
        laneSamples = new ArrayList<LaneSample>(model.getLaneSamples());
    }

    protected ExperimentDesignModel getModel() {
        return model;
    }


    public abstract void updateModel();

    /**
     * Changed when the sizes differ or the snapshot lacks any model codeset. Snapshot [A,B]
     * against model [A,C] gives true. Snapshot [A,B] against model [A,A] has equal sizes and
     * contains A, so it gives false.
     */
    public boolean isCodesetChanged() {
        return codesets.size() != model.getCodesets().size() ||
                !codesets.containsAll(model.getCodesets());
    }

    /**
     * Replaces the snapshot with a copy of the given list, so the next isCodesetChanged compares
     * against it.
     */
    public void setCodesets(List<Codeset> codesets) {
        this.codesets = new ArrayList<Codeset>(codesets);
    }

    public void instantiateOnStartUp() {

    }

    public boolean isPanelValid() {
        return true;
    }


    public boolean isActive() {
        return true;
    }
}
