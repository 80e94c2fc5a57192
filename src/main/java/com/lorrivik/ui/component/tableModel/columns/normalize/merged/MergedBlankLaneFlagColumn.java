/*
 * Flags whether a row's lane is a blank lane of the experiment given at construction, showing YES
 * or NO through the QC flag renderer. An ExperimentData tree node is first unwrapped to its
 * underlying experiment, and that experiment's blank lane IDs are then compared with the lane ID
 * of the row itself or, for merged rows, of the merged entry whose experiment is named in
 * parentheses in this column's name.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public class MergedBlankLaneFlagColumn extends NormalizedDataColumn {
	
	/**
	 * May be null; then every row reads NO, except merged rows with no matching entry, which read
	 * null.
	 */
	private Experiment selectedExperiment; 
	public MergedBlankLaneFlagColumn(Experiment experiment) {
		super("Blank Lane Flag", QCFlag.class);
		this.selectedExperiment = experiment;
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())			
		{	
			Experiment exp = selectedExperiment;
			// Tree nodes wrap an experiment, so the wrapped one is used to look up blank lanes.
			if(selectedExperiment != null && selectedExperiment instanceof ExperimentData) {
				exp = ((ExperimentData)selectedExperiment).getExperiment();
			}
			if(exp != null) {
				List<Long> blankIds = ExperimentUtil.getBlankLaneColumnIDs(exp);
				for(Long id : blankIds) {
					if(nd.getLane().getLane().getId() == id)
						return QCFlag.YES;
				}
			}
			return QCFlag.NO;
		}
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					Experiment exp = selectedExperiment;
					if(selectedExperiment != null && selectedExperiment instanceof ExperimentData) {
						exp = ((ExperimentData)selectedExperiment).getExperiment();
					}
					if(exp != null) {
						// Blank lane IDs always come from the selected experiment, not from the
						// matched entry's own experiment.
						List<Long> blankIds = ExperimentUtil.getBlankLaneColumnIDs(exp);
						for(Long id : blankIds) {
							if(normalizedData.getLane().getLane().getId() == id)
								return QCFlag.YES;
						}
					}
					return QCFlag.NO;
				}
			}
			// Null rather than NO when no merged entry belongs to this column's experiment.
			return null;
		}
	}
	
	@Override
	protected TableCellRenderer getRenderer() {
		return RENDERER_QC_FLAG;
	}
}
