/*
 * Builds the reference-sample selector for one subcode set and batch in the multiplexed lot-to-lot
 * calibration step. initReferenceTable takes the model's subcode samples for that set and batch.
 * It attaches to each sample the factor levels of its condition and wraps the samples as rows of a
 * dual table, which has an original table of candidates and a selected table. Lanes already named
 * by calibration parameters of the same subcode are preselected. Both sides are then customised
 * through the inherited customizeLaneTable.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.QCDetailsUtil;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.calibration.LaneRow;
import com.lorrivik.ui.experimentDesign.regular.calibration.LanesTableModelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

public abstract class AbstractMultiplexedLotToLotCalibrationParametersPanel
        extends AbstractCalibrationParametersPanel {

    /**
     * Package-private, so subclasses must sit in this package; the concrete subclass fixes the
     * calibration and analyte types.
     */
    AbstractMultiplexedLotToLotCalibrationParametersPanel(ExperimentDesignModel model, CalibrationType calibrationType,
                                                          AnalyteType analyteType) {
        super(model, calibrationType, analyteType);
    }

    protected DualTable initReferenceTable(ExperimentDesignModel model, int setIndex,
                                           String batchId) {
        List<LaneSample> laneSamples = LaneSampleUtil.getSubcodeSamples(model.getLaneSamples(), setIndex, batchId);
        List<Factor> factors = model.getFactors(false);
        List<LaneSampleProperty> properties = LaneSampleProperty.createProperties(null, false, false,
                model.containsSNVAnalyteType());
        List<LaneRow> rows = new ArrayList<>();

        // Maps each lane sample to the factor values of its condition. One map is created per
        // condition and shared by all of that condition's lanes, so filling it after the lanes are
        // registered still reaches every one of them. A lane listed under two conditions ends up
        // with the later condition's map, and a lane in no condition gets null below.
        Map<LaneSample, Map<Factor, Object>> mapLaneSamples = new HashMap<>();
        for (Condition condition : model.getConditions()) {
            Map<Factor, Object> mapFactor = new HashMap<>();

            for (LaneSample laneSample : condition.getLanes()) {
                mapLaneSamples.put(laneSample, mapFactor);
            }
            for (Level level : condition.getLevels()) {
                Factor factor = level.getFactor();
                FactorType factorType = factor.getFactorType();
                // Converts the level's text name to a value of the factor's type, so the row holds
                // a typed value rather than the raw string.
                mapFactor.put(factor, FactorType.getCastedValue(level.getLevelName(), factorType));
            }
        }

        for (LaneSample laneSample : laneSamples) {
            // Each row records whether the QC details of the lane holding the sample include an
            // SNV-specific flag.
            boolean snvSpecificQCFlagged = QCDetailsUtil.isSNVSpecificQCFlagged(
                    LaneUtil.getQCDetailsList(laneSample.getLane()));
            rows.add(
                    new LaneRow(laneSample, factors, mapLaneSamples.get(laneSample), properties,
                            snvSpecificQCFlagged));
        }

        LanesTableModelAdapter tableModelAdapter = new LanesTableModelAdapter(factors, properties);
        DualTable tableReference = new CustomDualTable(rows, tableModelAdapter);

        // Only the four buttons named here are hidden; any other buttons the dual table provides
        // stay visible.
        tableReference.setButtonVisible("moveUp", false);
        tableReference.setButtonVisible("moveDown", false);
        tableReference.setButtonVisible("moveToTop", false);
        tableReference.setButtonVisible("moveToBottom", false);
        tableReference.setBorder(new EmptyBorder(10, 10, 10, 10));

        // Only the first codeset is passed to the table customisation, so the model must hold at
        // least one codeset or get(0) throws.
        Codeset codeset = model.getCodesets().get(0);

        List<LaneSample> referenceLaneSamples = new ArrayList<>();
        // Collects the lanes of every calibration parameter whose subcode number equals setIndex;
        // duplicates across parameters are kept.
        for (CalibrationParameter calibrationParameter : calibrationParameters) {
            if (calibrationParameter.getSubcodeNumber() == setIndex) {
                referenceLaneSamples.addAll(CalibrationParameterUtil.getLaneSamples(calibrationParameter));
            }
        }

        // Selects each reference lane by its position in laneSamples, which is also the row order,
        // so the index matches the row built for that lane; a reference lane third in laneSamples
        // selects interval 2..2.
        for (LaneSample lane : referenceLaneSamples) {
            int index = laneSamples.indexOf(lane);
            tableReference.getModel().addSelectionInterval(index, index);
        }

        // Both sides get the same customisation except for the group name: the subcode group name
        // for the original table, the selected group name for the selected table.
        SortableTable originalTable = (SortableTable) tableReference.getOriginalTable();
        customizeLaneTable(tableReference, originalTable, factors, properties,
                getSubcodeTableGroupName(false), codeset);

        SortableTable sortableTable = (SortableTable) tableReference.getSelectedTable();
        customizeLaneTable(tableReference, sortableTable, factors, properties,
                getSelectedTableGroupName(false), codeset);

        // Pads the top of the dual table's second child by 100 pixels; the lookup and cast need
        // that child to exist at index 1 and be a JComponent.
        JComponent comp = (JComponent) tableReference.getComponent(1);
        comp.setBorder(new EmptyBorder(100, 0, 0, 0));

        return tableReference;
    }
}
