/*
 * Base for the per-set parameter panels. The constructor takes a snapshot of the model's codesets
 * and lane samples as sets. The change checks compare the model's current lists against that
 * snapshot, which lets the owning page decide whether to rebuild its panels. Subclasses write
 * their values back through updateModel.
 */
package com.lorrivik.ui.experimentDesign;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.UIConstants;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public abstract class ExperimentParameterPanel extends JPanel implements UIConstants {

    public final static Dimension SPINNER_DIMENSION = new Dimension(48, 21);
    public final static CompoundBorder EMPTY_ROUND_BORDER = BorderFactory.createCompoundBorder(ROUND_BORDER,
            BorderFactory.createEmptyBorder(8, 8, 8, 8));

    private final ExperimentDesignModel model;
    private final int setIndex;

    private final Set<Codeset> codesets;
    private final Set<LaneSample> laneSamples;

    protected ExperimentParameterPanel(ExperimentDesignModel model, int setIndex) {
        this.model = model;
        this.setIndex = setIndex;
        codesets = new HashSet<Codeset>(model.getCodeset());
        laneSamples = new HashSet<LaneSample>(model.getLaneSamples());
    }

    protected ExperimentDesignModel getModel() {
        return model;
    }

    protected int getSetIndex() {
        return setIndex;
    }

    public CodesetType getCodesetType() {
        // Returns the type of whichever codeset the HashSet yields first, an order that is not
        // defined, so it is meaningful only when all codesets share one type. An empty snapshot
        // makes the iterator's next throw NoSuchElementException.
        return codesets.iterator().next().getCodesetType();
    }

    /**
     * Reports a change when the sizes differ or when any current codeset is missing from the
     * snapshot. Duplicates count as a change: the list [a, a] snapshots to a set of size 1 against
     * a list of size 2.
     */
    public boolean isCodesetChanged() {
        if (codesets.size() != model.getCodeset().size()) {
            return true;
        }
        for (Codeset codeset : model.getCodeset()) {
            if (!codesets.contains(codeset)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same test as isCodesetChanged, applied to the lane samples.
     */
    public boolean isLaneSamplesChanged() {
        if (laneSamples.size() != model.getLaneSamples().size()) {
            return true;
        }
        for (LaneSample laneSample : model.getLaneSamples()) {
            if (!laneSamples.contains(laneSample)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPanelValid() {
        return true;
    }

    public abstract void updateModel();
}
