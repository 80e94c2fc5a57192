package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentDataContainer;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Contains all data needed for table model initialisation.
 */
public class TableModelDataContainer {

    private final ExperimentDataContainer container;
    private final Set<Long> ids;
    private final String dataKind;

    /**
     * Default constructor from container, ids of requested samples, data kind.
     * @param container sage experiment data container
     * @param ids requested sample ids
     * @param dataKind data kind
     */
    public TableModelDataContainer(ExperimentDataContainer container, Set<Long> ids, String dataKind) {
        this.container = container;
        this.ids = ids;
        this.dataKind = dataKind;
    }

    public ExperimentDataContainer getContainer() {
        return container;
    }

    public List<Long> getIds() {
        // Returns a fresh list on each call, so callers may modify it without touching the stored
        // set; iteration order follows the set's.
        return new LinkedList<Long>(ids);
    }

    public String getDataKind() {
        return dataKind;
    }

    public Experiment getExperiment() {
        return container.getExperiment();
    }
}
