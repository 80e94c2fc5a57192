/*
 * Builds the table model for one kind of expression data selected in the UI. createModel first
 * collects the ids of the selected items through getDataId and wraps them, with the experiment
 * container and the kind's name, in a TableModelDataContainer. It then picks a configuration by
 * kind. Raw lane data skips that container: it loads the matrix and codeset through the expression
 * service and builds a Raw2LaneSamplesTableModel. The three ratio kinds return their own ratio
 * models, and the other listed kinds wrap their configuration in a plain ExpressionTableModel. The
 * lane kinds expect Lane objects in data and every other kind expects ProbeGeneLevelsDataHolder
 * objects, so a mismatch fails in Class.cast with a ClassCastException.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.ui.expressionData.tableModel.configuration.GeneCombinedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.GeneNormalizedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.GeneRatioTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.ProbeCombinedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.ProbeLaneSampleTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.ProbeNormalizedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.ProbeRatioTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RecordCombinedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RecordLaneSamplesTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RecordNormalizedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RecordRatioTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ExpressionTableModelFactory {

    public ExpressionTableModel createModel(ExpressionDataKind dataKind, ExperimentDataContainer experimentContainer,
                                            Object[] data, List<Long> blankLaneIds) {
        // getDataId runs before the switch for every kind, including RAW_LANES, so the
        // element-type rule on data applies even where the container goes unused.
        TableModelDataContainer container = new TableModelDataContainer(experimentContainer, getDataId(data, dataKind), dataKind.name());
        TableModelConfiguration tableModelConfiguration = null;
        switch (dataKind) {
            case RAW_LANES:
                // Flattens the lane samples of all lanes in lane order, so the data columns of the
                // raw model follow the order in which the lanes were selected.
                final List<LaneSample> laneSets = new ArrayList<LaneSample>();
                for (Object lane : data) {
                    laneSets.addAll((Lane.class.cast(lane)).getLaneSamples());
                }
                final LaneSample[] arrLaneSample = laneSets.toArray(new LaneSample[laneSets.size()]);
                final ExpressionDataService service = ServiceFactory.getInstance().createExpressionDataService();
                final ExpressionData[][] expressionData = service.getExpressionData(null, arrLaneSample);
                // The codeset of the first lane sample is used for every column. With no lanes, or
                // lanes without lane samples, index 0 throws.
                Codeset codeset = arrLaneSample[0].getCodesetSample().getCodeset();
                // preloadCodesetData returns an array, and its first element replaces the codeset
                // that was passed in.
                codeset = service.preloadCodesetData(codeset)[0];
                return new Raw2LaneSamplesTableModel(arrLaneSample, expressionData, codeset);
            case RECORD_LANES:
                // Only the lane and normalized configurations receive blankLaneIds. The combined
                // and ratio configurations are built from the container alone.
                tableModelConfiguration = new RecordLaneSamplesTableModelConfiguration(container, blankLaneIds);
                break;
            case RECORD_NORMALIZED:
                tableModelConfiguration = new RecordNormalizedTableModelConfiguration(container, blankLaneIds);
                break;
            case RECORD_COMBINED:
                tableModelConfiguration = new RecordCombinedTableModelConfiguration(container);
                break;
            case RECORD_RATIO:
                return new Codeset2RatioTableModel(new RecordRatioTableModelConfiguration(container));
            case PROBE_LANES:
                tableModelConfiguration = new ProbeLaneSampleTableModelConfiguration(container, blankLaneIds);
                break;
            case PROBE_NORMALIZED:
                tableModelConfiguration = new ProbeNormalizedTableModelConfiguration(container, blankLaneIds);
                break;
            case PROBE_COMBINED:
                tableModelConfiguration = new ProbeCombinedTableModelConfiguration(container);
                break;
            case PROBE_RATIO:
                return new Codeset2RatioTableModel(new ProbeRatioTableModelConfiguration(container));
            case GENE_NORMALIZED:
                tableModelConfiguration = new GeneNormalizedTableModelConfiguration(container, blankLaneIds);
                break;
            case GENE_COMBINED:
                tableModelConfiguration = new GeneCombinedTableModelConfiguration(container);
                break;
            case GENE_RATIO:
                return new Gene2RatioTableModel(new GeneRatioTableModelConfiguration(container));
        }
        // If dataKind matches none of the cases above, the configuration stays null and the base
        // model is built with null.
        return new ExpressionTableModel(tableModelConfiguration);
    }


    /**
     * For the three lane kinds it gathers the id of every lane sample of every Lane. For other
     * kinds it takes each holder's own id. The LinkedHashSet keeps first-seen order and drops
     * repeats, so two lanes both listing lane sample 7 give a single 7.
     */
    private Set<Long> getDataId(Object[] dataHolders, ExpressionDataKind dataKind) {
        Set<Long> result = new LinkedHashSet<Long>();
        if (dataKind == ExpressionDataKind.PROBE_LANES ||
                dataKind == ExpressionDataKind.RECORD_LANES ||
                dataKind == ExpressionDataKind.RAW_LANES) {
            for (Object combData : dataHolders) {
                for (LaneSample laneSample : Lane.class.cast(combData).getLaneSamples()) {
                    result.add(laneSample.getId());
                }
            }
        } else {
            for (Object combData : dataHolders) {
                result.add(ProbeGeneLevelsDataHolder.class.cast(combData).getId());
            }
        }
        return result;
    }
}
