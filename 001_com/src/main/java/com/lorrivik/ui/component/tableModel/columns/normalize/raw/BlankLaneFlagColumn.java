/*
 * Table column that marks a normalized-data row YES when its lane is one of the experiment's blank
 * lanes, and NO otherwise. It reads the experiment captured at construction and draws with
 * RENDERER_QC_FLAG.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

import javax.swing.table.TableCellRenderer;

/**
 * Blank Lane Flag
 *
 */
public class BlankLaneFlagColumn extends NormalizedDataColumn {

	/**
	 * Experiment given at construction. When it is null, every row reads NO.
	 */
	private Experiment selectedExperiment;

	public BlankLaneFlagColumn(final Experiment experiment) {
		// Call NormalizedDataColumn with the header name and associated class
		// type
		super("Blank Lane Flag", QCFlag.class);

		this.selectedExperiment = experiment;
	}

	@Override
	protected Object getValue(final NormalizedData normalizedData) {

		Experiment tempExperiment = this.selectedExperiment;
		// When the held experiment is an ExperimentData, the experiment it wraps is the one whose
		// blank lanes are read.
		if ((this.selectedExperiment != null) && (this.selectedExperiment instanceof ExperimentData)) {
			tempExperiment = ((ExperimentData) this.selectedExperiment).getExperiment();
		}

		if (tempExperiment != null) {

			// The blank lanes are looked up on every call
			final List<Long> blankLaneColumnIDs = ExperimentUtil.getBlankLaneColumnIDs(tempExperiment);
			for (final Long columnID : blankLaneColumnIDs) {
				// Compares the lane id as a long. The first equal id ends the search with YES, so
				// duplicate ids change nothing.
				if (normalizedData.getLane().getLane().getId() == columnID.longValue()) {
					return QCFlag.YES;
				}
			}
		}

		return QCFlag.NO;
	}

	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_QC_FLAG;
	}
}
