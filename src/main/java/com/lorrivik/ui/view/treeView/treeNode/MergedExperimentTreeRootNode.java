/*
 * Root "Experiments" node that lists experiments as flat children titled with their codeset type.
 * Its entity returns this node's own list, which keeps every experiment passed in, including those
 * filtered out of the tree.
 */
package com.lorrivik.ui.view.treeView.treeNode;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;

import java.util.ArrayList;
import java.util.List;

public class MergedExperimentTreeRootNode extends EntityTreeNode implements Texts {

	private final List<Experiment> experiments = new ArrayList<Experiment>();

	public MergedExperimentTreeRootNode() {
		super("Experiments");
		setEntity(new MergedExperimentTreeRootEntity() {
			@Override
			public List<Experiment> getExperiments() {
				return experiments;
			}
		});
	}

	public void loadExperiments(List<Experiment> experiments, CodesetType filter, Boolean nPlexing) {
		this.experiments.clear();
		this.experiments.addAll(experiments);
		removeAllChildren();
		for (Experiment experiment : this.experiments) {
			// nPlexing is consulted only together with a type filter, and each experiment must
			// have a single codeset for both the filter and the title.
			if (filter != null) {
				if (experiment.getSingleCodeset().getCodesetType() != filter
						|| (nPlexing != null && experiment.isMultiplexed() != nPlexing)) {
					continue;
				}
			}
			// The title is the trimmed name followed by the single codeset's type in parentheses.
			String title = experiment.getName().trim() + " (" + experiment.getSingleCodeset().getCodesetType() + ")";
			EntityTreeNode experimentNode = new EntityTreeNode(experiment, title);
			add(experimentNode);
		}
	}

}
