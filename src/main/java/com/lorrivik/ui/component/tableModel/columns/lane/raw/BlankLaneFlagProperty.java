/*
 * Marks each lane as a blank lane or not for one experiment, giving a YES/NO QCFlag column that is
 * registered only for the EXPERIMENT lanes view area. The experiment is fixed at construction.
 * Each cell lookup asks ExperimentUtil for that experiment's blank-lane IDs and checks whether the
 * lane's ID is among them.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lane.LanePropertyFlag;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.EnumSet;
import java.util.List;

public class BlankLaneFlagProperty extends LanePropertyFlag {

	/**
	 * Kept for the column's lifetime; blank-lane IDs are read from it on every lookup, not cached
	 * here.
	 */
	private final Experiment experiment;

	public BlankLaneFlagProperty(Application application, LaneProvider laneProvider, Experiment experiment) {
		super(ColumnName.BLANK_LANE_FLAG.getLabel(), application, laneProvider, EnumSet.of(LanesViewArea.EXPERIMENT));
		this.experiment = experiment;
	}

	@Override
	public Object getLaneProperty(Lane lane) {
		// This is a linear scan, and an empty list yields NO. Example: with IDs [3, 7], a lane
		// with ID 7 returns YES on the second comparison.
		List<Long> blankLaneColumnIDs = ExperimentUtil.getBlankLaneColumnIDs(experiment);
		for (Long blankLaneColumnID : blankLaneColumnIDs) {
			// The Long is unboxed with longValue(), so IDs match by numeric value rather than by
			// object identity.
			if (lane.getId() == blankLaneColumnID.longValue()) {
				return QCFlag.YES;
			}
		}
		return QCFlag.NO;
	}
}
