/*
 * Chooses and builds the table model for one kind of expression data. createModel collects the ids
 * of the selected items through getDataId and wraps them with the experiment container and the
 * kind's name, then switches on the kind. Raw lane data is loaded straight from the expression
 * data service into its own model, and ratio kinds get a dedicated ratio model. The other listed
 * kinds get a matching configuration object wrapped in the generic ExpressionTableModel. The data
 * array must hold Lane objects for the lane kinds and ProbeGeneLevelsDataHolder objects for the
 * rest, since both paths cast each element.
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
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.gene.GeneCombinedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.gene.GeneNormalizedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.gene.GeneRatioTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.probe.ProbeCombinedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.probe.ProbeLaneSampleTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.probe.ProbeNormalizedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.probe.ProbeRatioTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.record.RecordCombinedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.record.RecordLaneSamplesTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.record.RecordNormalizedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.record.RecordRatioTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.variant.VariantCombinedTableModelConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.variant.VariantNormalizedTableModelConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Factory for create expression data table model by ExpressionDataKind.
 *
 */
public class ExpressionTableModelFactory {

    /**
     * Create TableModel by dataKind
     */
    public ExpressionTableModel createModel(ExpressionDataKind dataKind, ExperimentDataContainer experimentContainer,
            Object[] data, List<Long> blankLaneIds) {
        // The container is built before the switch, so getDataId runs and casts the data for every
        // kind, including RAW_LANES, whose model does not use the container.
        TableModelDataContainer container = new TableModelDataContainer(experimentContainer,
                getDataId(data, dataKind), dataKind.name());
        TableModelConfiguration tableModelConfiguration = null;
        switch (dataKind) {
            case RAW_LANES:
                // Flattens all lanes' samples into one list, in lane order and then in each lane's
                // sample order.
                List<LaneSample> laneSets = new ArrayList<>();
                for (Object lane : data)
                    laneSets.addAll(((Lane) lane).getLaneSamples());
                LaneSample[] arrLaneSample = laneSets.toArray(new LaneSample[laneSets.size()]);
                ExpressionDataService service = ServiceFactory.getInstance().createExpressionDataService();
                // Expression values for all flattened samples are fetched in one service call.
                ExpressionData[][] expressionData = service.getExpressionData(arrLaneSample);
                // Only the first sample's codeset is read and preloaded, so this branch needs at
                // least one lane with at least one sample and uses that codeset for the whole
                // table.
                Codeset codeset = arrLaneSample[0].getCodesetSample().getCodeset();
                codeset = service.preloadCodesetData(new Codeset[] { codeset })[0];
                return new Raw2LaneSamplesTableModel(arrLaneSample, expressionData, codeset);
            case RECORD_LANES:
                // Lane and normalized configurations receive blankLaneIds, while combined and
                // ratio configurations are built from the container alone.
                tableModelConfiguration = new RecordLaneSamplesTableModelConfiguration(container, blankLaneIds);
                break;
            case RECORD_NORMALIZED:
                tableModelConfiguration = new RecordNormalizedTableModelConfiguration(container, blankLaneIds);
                break;
            case RECORD_COMBINED:
                tableModelConfiguration = new RecordCombinedTableModelConfiguration(container);
                break;
            case RECORD_RATIO:
                // Ratio kinds return at once with their own model subclass instead of reaching the
                // generic model below; records and probes share Codeset2RatioTableModel with
                // different configurations.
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
            case VARIANT_NORMALIZED:
                tableModelConfiguration = new VariantNormalizedTableModelConfiguration(container, blankLaneIds);
                break;
            case VARIANT_COMBINED:
                tableModelConfiguration = new VariantCombinedTableModelConfiguration(container);
                break;
        }

        // Reached by the kinds that leave the switch through break with a configuration set.
        return new ExpressionTableModel(tableModelConfiguration);
    }

    /**
     * For the three lane kinds each element is a Lane and the ids are those of its lane samples;
     * for all other kinds each element is a ProbeGeneLevelsDataHolder and its own id is used.
     */
    private Set<Long> getDataId(Object[] dataHolders, ExpressionDataKind dataKind) {
        // LinkedHashSet drops repeated ids but keeps first-seen order, so lanes with samples 3, 4
        // and 4, 5 yield 3, 4, 5.
        Set<Long> result = new LinkedHashSet<>();
        if (dataKind == ExpressionDataKind.PROBE_LANES || dataKind == ExpressionDataKind.RECORD_LANES
                || dataKind == ExpressionDataKind.RAW_LANES) {
            for (Object combData : dataHolders) {
                for (LaneSample laneSample : ((Lane) combData).getLaneSamples())
                    result.add(laneSample.getId());
            }
        } else {
            for (Object combData : dataHolders) {
                result.add(((ProbeGeneLevelsDataHolder) combData).getId());
            }
        }

        return result;
    }

}
