/*
 * Builds the table model for one expression data kind and experiment. The kind picks a record,
 * probe or gene configuration that reads from a shared TableModelDataContainer, while raw lanes
 * skip configurations and load expression data directly through the service layer. Ratio kinds
 * wrap their configuration in a ratio-specific model, and the other configured kinds go into a
 * plain ExpressionTableModel.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.expression.ExpressionDataService;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.services.util.LaneUtil;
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

  public ExpressionTableModel createModel(
      ExpressionDataKind dataKind, ExperimentDataContainer experimentContainer, Object[] data) {
    // The container is built before the switch for every kind, so getDataId runs even for
    // RAW_LANES, whose branch never uses the container; the kind's enum name is passed along as a
    // string.
    TableModelDataContainer container =
        new TableModelDataContainer(
            experimentContainer, getDataId(data, dataKind), dataKind.name());
    TableModelConfiguration tableModelConfiguration = null;
    switch (dataKind) {
      case RAW_LANES:
        {
          // Copies each element into a typed list; an element that is not a LaneSample makes the
          // cast throw ClassCastException.
          List<LaneSample> laneSets = new ArrayList<>();
          for (Object laneSample : data) {
            laneSets.add((LaneSample) laneSample);
          }
          LaneSample[] arrLaneSample = laneSets.toArray(new LaneSample[laneSets.size()]);

          ExpressionDataService service =
              ServiceFactory.getInstance().createExpressionDataService();
          // Fetches expression values for all given lanes in one service call; the returned
          // two-dimensional array goes to the model as is.
          ExpressionData[][] expressionData = service.getExpressionData(null, arrLaneSample);
          // The codeset comes from the first lane only, so data must hold at least one lane, and
          // every lane is shown against that one codeset.
          Codeset codeset = arrLaneSample[0].getCodesetSample().getCodeset();
          // preloadCodesetData returns an array and only its first element is kept, so the records
          // handed to the next call are those of the preloaded codeset.
          codeset = service.preloadCodesetData(codeset)[0];
          LaneUtil.cleanNumberWithClassName(codeset.getRecords());
          return new Raw2LaneSamplesTableModel(arrLaneSample, expressionData, codeset);
        }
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
        // Ratio kinds return here with their own model class instead of reaching the generic
        // ExpressionTableModel below; PROBE_RATIO and GENE_RATIO do the same.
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
    }
    return new ExpressionTableModel(tableModelConfiguration);
  }

  /**
   * Casts the whole array by kind: lane kinds need a LaneSample[] and all others a
   * ProbeGeneLevelsDataHolder[], and the array's runtime type must match, not just its elements.
   */
  private Set<Long> getDataId(Object[] dataHolders, ExpressionDataKind dataKind) {
    // LinkedHashSet keeps first-seen order and drops repeats, so ids 7, 3, 7 give the set {7, 3}.
    Set<Long> result = new LinkedHashSet<>();
    if (dataKind == ExpressionDataKind.PROBE_LANES
        || dataKind == ExpressionDataKind.RECORD_LANES
        || dataKind == ExpressionDataKind.RAW_LANES) {
      for (LaneSample combData : (LaneSample[]) dataHolders) {
        result.add(combData.getId());
      }
    } else {
      for (ProbeGeneLevelsDataHolder combData : (ProbeGeneLevelsDataHolder[]) dataHolders) {
        result.add(combData.getId());
      }
    }
    return result;
  }
}
