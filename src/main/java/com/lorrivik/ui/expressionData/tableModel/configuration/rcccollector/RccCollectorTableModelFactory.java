/*
 * Turns an expression data kind plus the selected items into a table model. Every kind except raw
 * lanes wraps the experiment container and the ids of the selected items into a
 * TableModelDataContainer. That container feeds a kind-specific configuration. Raw lanes skips the
 * configuration path entirely and builds its model from expression data fetched through the
 * expression data service. The three ratio kinds each return a dedicated ratio table model. All
 * other handled kinds share the generic ExpressionTableModel.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.ui.expressionData.tableModel.Codeset2RatioTableModel;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.Gene2RatioTableModel;
import com.lorrivik.ui.expressionData.tableModel.Raw2LaneSamplesTableModel;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RccCollectorTableModelFactory {

    public ExpressionTableModel createModel(ExpressionDataKind dataKind, ExperimentDataContainer experimentContainer, Object[] data) {
        // The container is built before the switch, so getDataId runs for every kind, including
        // raw lanes, whose model never uses it.
        TableModelDataContainer container = new TableModelDataContainer(experimentContainer, getDataId(data, dataKind), dataKind.name());
        TableModelConfiguration tableModelConfiguration = null;
        switch (dataKind) {
            case RAW_LANES:
                List<LaneSample> laneSets = new ArrayList<>();
                // Each element is cast to LaneSample, so any other object in data throws
                // ClassCastException before the service is called.
                for (Object laneSample : data) {
                    laneSets.add((LaneSample) laneSample);
                }
                LaneSample[] arrLaneSample = laneSets.toArray(new LaneSample[laneSets.size()]);
                ExpressionDataService service = ServiceFactory.getInstance().createExpressionDataService();
                ExpressionData expressionData[][] = service.getExpressionData(arrLaneSample);
                // The codeset of the first lane sample stands for the whole selection, so data
                // must hold at least one lane sample; an empty array fails at index 0.
                Codeset codeset = arrLaneSample[0].getCodesetSample().getCodeset();
                // The codeset is replaced by the one returned from preloadCodesetData, so later
                // steps work on the preloaded record data rather than the original entity.
                codeset = service.preloadCodesetData(new Codeset[]{codeset})[0];

                // Class names of the preloaded records are cleaned in place before the model reads
                // them.
                CodesetRecordUtil.cleanClassNameWithNumber(codeset.getRecords());

                return new Raw2LaneSamplesTableModel(arrLaneSample, expressionData, codeset);
            case RECORD_LANES:
                tableModelConfiguration = new RecordLaneSamplesTableModelConfiguration(container);
                break;
            case RECORD_NORMALIZED:
                tableModelConfiguration = new RecordNormalizedTableModelConfiguration(container);
                break;
            case RECORD_COMBINED:
                tableModelConfiguration = new RecordCombinedTableModelConfiguration(container);
                break;
            case RECORD_RATIO:
                // Ratio kinds return at once with a ratio-specific model, bypassing the shared
                // ExpressionTableModel at the end.
                return new Codeset2RatioTableModel(new RecordRatioTableModelConfiguration(container));
            case PROBE_LANES:
                tableModelConfiguration = new ProbeLaneSampleTableModelConfiguration(container);
                break;
            case PROBE_NORMALIZED:
                tableModelConfiguration = new ProbeNormalizedTableModelConfiguration(container);
                break;
            case PROBE_COMBINED:
                tableModelConfiguration = new ProbeCombinedTableModelConfiguration(container);
                break;
            case PROBE_RATIO:
                return new Codeset2RatioTableModel(new ProbeRatioTableModelConfiguration(container));
            case GENE_NORMALIZED:
                tableModelConfiguration = new GeneNormalizedTableModelConfiguration(container);
                break;
            case GENE_COMBINED:
                tableModelConfiguration = new GeneCombinedTableModelConfiguration(container);
                break;
            case GENE_RATIO:
                return new Gene2RatioTableModel(new GeneRatioTableModelConfiguration(container));
            case VARIANT_NORMALIZED:
                tableModelConfiguration = new VariantNormalizedTableModelConfiguration(container);
                break;
            case VARIANT_COMBINED:
                tableModelConfiguration = new VariantCombinedTableModelConfiguration(container);
                break;
            // A kind not listed here reaches the shared return with tableModelConfiguration still
            // null.
            default:
                break;
        }
        return new ExpressionTableModel(tableModelConfiguration);
    }

    /**
     * Collects the id of each selected item, cast by kind, into a LinkedHashSet. The set keeps
     * first-seen order and drops repeats: ids 5, 3, 5 give [5, 3].
     */
    private Set<Long> getDataId(Object[] dataHolders, ExpressionDataKind dataKind) {
        Set<Long> result = new LinkedHashSet<>();
        // The three lane kinds expect a LaneSample[] and every other kind a
        // ProbeGeneLevelsDataHolder[]. The array's runtime type must match, because a plain
        // Object[] fails the cast even when its elements are of the right class.
        if (dataKind != ExpressionDataKind.PROBE_LANES && dataKind != ExpressionDataKind.RECORD_LANES && dataKind != ExpressionDataKind.RAW_LANES) {
            for (ProbeGeneLevelsDataHolder combData : (ProbeGeneLevelsDataHolder[]) dataHolders) {
                result.add(combData.getId());
            }
        } else {
            for (LaneSample combData : (LaneSample[]) dataHolders) {
                result.add(combData.getId());
            }
        }
        return result;
    }

}
