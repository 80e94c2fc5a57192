/*
 * Marks each row YES or NO according to whether its lane is one of the blank lanes found for the
 * experiment given to the constructor, and renders the result with the QC flag renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.raw;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

import java.util.List;

import javax.swing.table.TableCellRenderer;

public class BlankLaneFlagColumn extends NormalizedDataColumn {

    /**
     * Lane ids that count as blank for the experiment passed to the constructor, fetched once
     * there.
     */
    private List<Long> blankLaneColumnIDs;

    public BlankLaneFlagColumn(Experiment experiment) {
        super("Blank Lane Flag", QCFlag.class);
        blankLaneColumnIDs = ExperimentUtil.getBlankLaneColumnIDs(experiment);
    }

    @Override
    protected Object getValue(NormalizedData normalizedData) {
        // The lane's id is tested for membership, so this column never yields null, only YES or
        // NO.
        if (blankLaneColumnIDs.contains(normalizedData.getLane().getLane().getId())) {
            return QCFlag.YES;
        } else {
            return QCFlag.NO;
        }
    }

    @Override
    protected TableCellRenderer getRenderer() {
        return RENDERER_QC_FLAG;
    }
}
