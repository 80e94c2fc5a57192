/*
 * Builds the experiments tree under a "Studies" root. It adds one node per study, with that
 * study's experiments sorted by name or by creation date. Each built experiment can also get one
 * child node per data kind. The root's entity is an anonymous ExperimentsTreeRootEntity whose
 * getStudies returns this node's live studies list, so it always reflects the latest load.
 * loadExperimentsData fills the tree, and each call discards the previous children.
 */
package com.lorrivik.ui.view.treeView.treeNode;

import com.jidesoft.comparator.AlphanumComparator;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The Class ExperimentsTreeRootNode.
 */
public class ExperimentsTreeRootNode extends EntityTreeNode implements Texts {

    /**
     * Shared with the root entity, so it is cleared and refilled in place rather than replaced.
     */
    private final List<Study> studies = new ArrayList<>();

    /**
     * Instantiates a new experiments tree root node.
     */
    public ExperimentsTreeRootNode() {
        super("Studies");
        // Set after the super call because the anonymous entity reads the studies field, which
        // cannot be referenced inside the super call itself.
        setEntity(new ExperimentsTreeRootEntity() {
            @Override
            public List<Study> getStudies() {
                return studies;
            }
        });
    }

    /**
     * Load experiments data.
     *
     * @param studyList       the study list
     * @param filter          the analyteType
     * @param sortingMode     the sorting mode
     * @param loadSubTree     the load sub tree
     * @param appendAssayType the append assay type
     */
    public void loadExperimentsData(List<Study> studyList, AnalyteType filter,
                                    ExperimentsSortingMode sortingMode,
                                    boolean loadSubTree,
                                    boolean appendAssayType) {
        studies.clear();
        studies.addAll(studyList);

        removeAllChildren();

        for (Study study : studies) {
            DefaultMutableTreeNode studyNode = new EntityTreeNode(study);

            List<Experiment> experiments = study.getExperiments();
            // Sorts the list returned by study.getExperiments() in place, so that list keeps the
            // new order after this call.
            sortExperiments(experiments, sortingMode);

            for (Experiment experiment : experiments) {
                DefaultMutableTreeNode experimentNode;
                if (appendAssayType) {
                    // The name is trimmed before the panel text is appended; for example, "  Exp A
                    // " becomes "Exp A (" + panel name + ")".
                    String title = experiment.getName().trim()
                            + " (" + AnalyteTypeUtil.getPanelNameExceptControl(ExperimentUtil.getAnalyteTypes(experiment)) + ")";
                    experimentNode = new EntityTreeNode(experiment, title);
                } else {
                    experimentNode = new EntityTreeNode(experiment);
                }

                // Only built experiments get data-kind children, and only when loadSubTree is set.
                // Merged experiments get every kind except RAW, while other experiments get all
                // kinds.
                if (experiment.isBuild() && loadSubTree) {
                    for (ExperimentDataKind kind : ExperimentDataKind.values()) {
                        // Merged experiments get no raw data node
                        if (ExperimentUtil.isMerged(experiment)) {
                            if (kind != ExperimentDataKind.RAW) {
                                experimentNode.add(new ExperimentDataTreeNode(
                                        new ExperimentData(experiment, kind)));
                            }
                        } else {
                            experimentNode.add(new ExperimentDataTreeNode(
                                    new ExperimentData(experiment, kind)));
                        }
                    }
                }

                if (filter != null) {
                    // With a filter, only experiments whose analyte types include that type are
                    // attached to the study node.
                    if (AnalyteTypeUtil.containsAnyAnalyteType(ExperimentUtil.getAnalyteTypes(experiment),
                            new AnalyteType[]{filter})) {
                        studyNode.add(experimentNode);
                    }
                } else {
                    studyNode.add(experimentNode);
                }
            }

            // A study node is added even when the filter left it with no experiments.
            add(studyNode);
        }
    }

    private void sortExperiments(List<Experiment> experiments, ExperimentsSortingMode sortingMode) {
        Comparator<Experiment> comparator;
        switch (sortingMode) {
            case ALPHABETIC:
                comparator = (Experiment o1, Experiment o2) -> {
                    // AlphanumComparator compares digit runs by numeric value, so "Exp2" sorts
                    // before "Exp10".
                    return new AlphanumComparator().compare(o1.getName(), o2.getName());
                };
                break;
            case DATE:
            // Any mode other than ALPHABETIC sorts by creation date, oldest first. A null
            // sortingMode throws NullPointerException at the switch.
            default:
                // ascending sort
                comparator = (Experiment o1, Experiment o2) -> {
                    return o1.getCreateDate().compareTo(o2.getCreateDate());
                };
                break;
        }
        Collections.sort(experiments, comparator);
    }

}
