/*
 * Root "Studies" node that rebuilds a study, experiment and data-kind tree from a list of studies.
 * Its entity returns this node's own study list, so after a load the entity reports the same
 * studies. loadExperimentsData replaces that list, clears the old children, sorts each study's
 * experiments and adds experiment nodes that pass the codeset-type filter.
 */
package com.lorrivik.ui.view.treeView.treeNode;

import com.jidesoft.comparator.AlphanumComparator;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExperimentsTreeRootNode extends EntityTreeNode implements Texts {

	/**
	 * The list instance is shared with the anonymous root entity, so changes made here are visible
	 * through getStudies.
	 */
	private final List<Study> studies = new ArrayList<Study>();

	public ExperimentsTreeRootNode() {
		super("Studies");
		setEntity(new ExperimentsTreeRootEntity() {
			@Override
			public List<Study> getStudies() {
				return studies;
			}
		});
	}

	public void loadExperimentsData(List<Study> studies, CodesetType filter, ExperimentsSortingMode experimentsSortingMode, boolean loadSubTree, boolean appendAssayType) {
		this.studies.clear();
		this.studies.addAll(studies);
		removeAllChildren();
		for (Study study : this.studies) {
			DefaultMutableTreeNode studyNode = new EntityTreeNode(study);
			List<Experiment> experiments = study.getExperiments();
			// Sorts the study's own experiment list in place.
			sortExperiments(experiments, experimentsSortingMode);
			for (Experiment experiment : experiments) {
				DefaultMutableTreeNode experimentNode;
				if(appendAssayType) {
					// Merged experiments show every codeset type through CollectionUtil, and other
					// experiments show their single codeset type in parentheses after the trimmed
					// name.
					String title = experiment.getName().trim() + " (" + (experiment.isMerged() ? CollectionUtil.toStingWithoutBrackets(experiment.getCodesetTypes()) : experiment.getCodesetType()) + ")";
					experimentNode = new EntityTreeNode(experiment, title); 
				} else {
					experimentNode = new EntityTreeNode(experiment);
				}
				// Data-kind children are added only for built experiments and only when
				// loadSubTree is set; merged experiments receive every kind except RAW.
				if (experiment.isBuild() && loadSubTree) {
					for (ExperimentDataKind kind : ExperimentDataKind.values()) {
						if (experiment.isMerged()) {
							if (kind != ExperimentDataKind.RAW) {
								experimentNode.add(new ExperimentDataTreeNode(new ExperimentData(experiment, kind)));
							}
						} else
							experimentNode.add(new ExperimentDataTreeNode(new ExperimentData(experiment, kind)));

					}
				}
				// An experiment passes the filter when its primary codeset type or any of its
				// codeset types matches. A study node is added even when none of its experiments
				// pass.
				if (filter != null) {
					if (experiment.getCodesetType() == filter || experiment.getCodesetTypes().contains(filter)) {
						studyNode.add(experimentNode);
					}
				} else
					studyNode.add(experimentNode);
			}
			add(studyNode);
		}
	}

	private void sortExperiments(List<Experiment> experiments, ExperimentsSortingMode experimentsSortingMode) {
		Comparator<Experiment> comparator;
		// ALPHABETIC compares names with alphanumeric ordering, so "Exp2" sorts before "Exp10";
		// every other mode sorts by creation date, oldest first.
		switch (experimentsSortingMode) {
		case ALPHABETIC:
			comparator = new Comparator<Experiment>() {
				@Override
				public int compare(Experiment o1, Experiment o2) {
					AlphanumComparator comparator = new AlphanumComparator();
					return comparator.compare(o1.getExperimentName(),o2.getExperimentName());
				}
			};
			break;
		default:
			comparator = new Comparator<Experiment>() {
				@Override
				public int compare(Experiment o1, Experiment o2) {
					return o1.getCreateDate().compareTo(o2.getCreateDate());
				}
			};
		}
		Collections.sort(experiments, comparator);
	}

}
