/*
 * Positive-control sub-panel that lets the user choose individual positive control records from a
 * table that also shows average counts. initialize picks the positive records out of the cached
 * System list and fills them with statistics from the model's lanes. It then marks the parameter's
 * chosen records and sets the mean type and range. updateModel replaces the parameter's record
 * list with the table selection; verify rejects an enabled panel with no selected records, and
 * also a lower bound above the upper one.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.positive;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.component.custom.VerifyingStatus;
import com.lorrivik.ui.component.tableModel.CodesetRecordSelectionTableModelWithAvgCount;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SystemPositiveNormalizationSubPanel extends AbstractPositiveNormalizationSubPanel {
	/**
	 * Created in createContent during construction and filled in initialize; its selection becomes
	 * the parameter's record list.
	 */
	private CodesetRecordSelectionTableModelWithAvgCount tableModel;

	public SystemPositiveNormalizationSubPanel(ExperimentDesignModel model, AnalyteType analyteType) {
		super(model, analyteType);
	}

	@Override
	public JComponent createContent() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
		// narrower preferred width on Windows
		mainPanel.setPreferredSize(new Dimension(SystemInfo.isWindowsOS() ? 245 : 320, 100));

		tableModel = new CodesetRecordSelectionTableModelWithAvgCount();
		// The table is added as VARY and takes the spare height, while the mean and range rows
		// below it keep their preferred size.
		mainPanel.add(tableModel.createTable(), JideBoxLayout.VARY);

		mainPanel.add(createPositiveComputingMeanPanel(), JideBoxLayout.FIX);
		mainPanel.add(createPositiveRemovePanel(), JideBoxLayout.FIX);

		return mainPanel;
	}

	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter,
						   PreferenceNormalizationProperties properties) {
		super.initialize(analyteTypeDetails, parameter, properties);

		List<CodesetRecord> positiveCodesetRecords = AnalyteTypeDetailsUtil.getPositiveCodesetRecords(analyteTypeDetails.getAnalyteType(),
				codesetRecordsCache.get(analyteTypeDetails).get(NormalizationParameter.HousekeepingGenesOption.System));

		// The selection comes from the parameter's own record list, so records saved earlier show
		// as selected.
		List<CodesetRecord> selectedRecords = parameter.getCodesetRecords();
		// Statistics are added to the records before setData, so the table's average count column
		// has values to show.
		CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), positiveCodesetRecords);
		tableModel.setData(positiveCodesetRecords, selectedRecords);

		if (properties != null) {
			// Persisted parameters keep their own saved range and mean type.
			if (parameter.isPersisted()) {
				comboBoxMean.setSelectedItem(parameter.getMeanType());
				spinnerMin.setValue(parameter.getNormRangeMin());
				spinnerMax.setValue(parameter.getNormRangeMax());
			} else {
				MeanType meanType = properties.getPositiveNormalizationMeanType();
				if (meanType != null) {
					comboBoxMean.setSelectedItem(meanType);
				} else {
					comboBoxMean.setSelectedItem(parameter.getMeanType());
				}
			}
		} else {
			comboBoxMean.setSelectedItem(parameter.getMeanType());
			spinnerMin.setValue(parameter.getNormRangeMin());
			spinnerMax.setValue(parameter.getNormRangeMax());
		}
	}

	@Override
	public void updateModel() {
		// Clearing before addAll leaves the parameter holding exactly the current selection, with
		// no records left from an earlier save.
		parameter.getCodesetRecords().clear();
		parameter.getCodesetRecords().addAll(tableModel.getSelectedRecords());
		parameter.setMeanType((MeanType) comboBoxMean.getSelectedItem());
		parameter.setNormRangeMin(((Number) spinnerMin.getValue()).doubleValue());
		parameter.setNormRangeMax(((Number) spinnerMax.getValue()).doubleValue());
		parameter.setEnabled(isEnabled());
	}

	@Override
	public VerifyingStatus verify() {
		// An empty selection only matters while the panel is enabled; a disabled panel passes with
		// no records.
		if (isEnabled() && tableModel.getSelectedRecords().isEmpty()) {
			return new VerifyingStatus(false, "No Positive Control Codes Selected", "Positive codes list cannot be empty.");
		}

		// Equal bounds pass; only a minimum strictly above the maximum fails, for example 3
		// against 0.3.
		if (((Number) spinnerMin.getValue()).doubleValue() > ((Number) spinnerMax.getValue()).doubleValue()) {
			return new VerifyingStatus(false, "Wrong Factor Range", "Maximum factor value must exceed the minimum factor value.");
		}

		return new VerifyingStatus(true);
	}
}
