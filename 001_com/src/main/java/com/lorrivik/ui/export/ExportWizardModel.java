/*
 * Holds the state of one export wizard run: the fixed input rows and data kind, the user's format
 * choice and QC exclusion, and the table model built from them. Pages read and set this state.
 * createExportTypeProviders offers the formats that fit the current experiment and data kind.
 * createDataTableModel turns the data, filtered or not, into a table model, and export hands the
 * event to the chosen provider. getTableModel returns null until createDataTableModel has run, and
 * export needs setExportTypeProvider to have been called first.
 */
package com.lorrivik.ui.export;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.export.advaita.AdvaitaExportProvider;
import com.lorrivik.ui.export.biodiscovery.BioDiscoveryExportProvider;
import com.lorrivik.ui.export.customText.CustomTextExportProvider;
import com.lorrivik.ui.export.ingenuity.IngenuityExportProvider;
import com.lorrivik.ui.export.partek.PartekExportProvider;
import com.lorrivik.ui.export.rccCollector.RccCollectorExportProvider;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModelFactory;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class ExportWizardModel<E extends Entity> {

	private final Application application;
	private final ExportWizard wizard;
	private final ExpressionDataKind dataKind;
	private final E[] data;
	private final int[] selectedRows;
	/**
	 * Set only by createDataTableModel and replaced on each call.
	 */
	private ExpressionTableModel model;
	private ScaleDataType scaleType;
	private int tupleIndex = 0;
	private boolean removeQcFlaggedRecords = false;
	/**
	 * Null until a page picks a format; export dereferences it.
	 */
	private ExportTypeProvider exportTypeProvider;

	public ExportWizardModel(Application application, ExportWizard wizard, ExpressionDataKind dataKind, E[] data, int[] selectedRows, ScaleDataType scaleType, int tupleIndex) {
		this.application = application;
		this.wizard = wizard;
		this.dataKind = dataKind;
		this.data = data;
		this.selectedRows = selectedRows;
		this.scaleType = scaleType;
		this.tupleIndex = tupleIndex;
	}

	public boolean isRemoveQcFlaggedRecords() {
		return removeQcFlaggedRecords;
	}

	public void setRemoveQcFlaggedRecords(boolean removeQcFlaggedRecords) {
		this.removeQcFlaggedRecords = removeQcFlaggedRecords;
	}

	public Experiment getExperiment() {
		return application.getSelection().getExperiment();
	}

	/**
	 * Resolves the study from the tree selection. An Experiment yields its own study, a Study
	 * yields itself, and anything else, or no selection, yields null.
	 */
	public Study getStudy() {
		Entity entity = application.getSelection().getExperimentTreeSelection().getSelected();
		return (entity instanceof Experiment) ? ((Experiment) entity).getStudy() : ((entity instanceof Study) ? (Study) entity : null);
	}

	/**
	 * Both null and an empty array count as no selection, so getSelectedRows throws for either.
	 */
	public boolean isSelectedRowsSupplied() {
		return selectedRows != null && selectedRows.length > 0;
	}

	public int[] getSelectedRows() {
		if (!isSelectedRowsSupplied()) {
			throw new IllegalStateException("Selected rows do not supplied.");
		}
		return selectedRows;
	}

	public Application getApplication() {
		return application;
	}

	public ExportWizard getWizard() {
		return wizard;
	}

	public ExpressionDataKind getDataKind() {
		return dataKind;
	}

	/**
	 * Without exclusion the result is a fixed-size list view over the original array. With
	 * exclusion, every element is cast to QCFlagAware, so entity types lacking it fail with
	 * ClassCastException. A new list then keeps only the elements whose flag is not up; for
	 * example, four lanes with one flagged give three. The filter reruns on every call, so it
	 * follows the current exclusion setting.
	 */
	public List<E> getData() {
		if (!removeQcFlaggedRecords) {
			return Arrays.asList(data);
		}

		List<E> filtered = new ArrayList<E>();
		for (E d : data) {
			QCFlagAware flagAware = (QCFlagAware) d;
			if (!QCFlag.isFlagUp(flagAware.getQCFlag())) {
				filtered.add(d);
			}
		}
		return filtered;
	}

	public ExportTypeProvider getExportTypeProvider() {
		return exportTypeProvider;
	}

	public void setExportTypeProvider(ExportTypeProvider exportTypeProvider) {
		this.exportTypeProvider = exportTypeProvider;
	}

	/**
	 * The selected tree node is taken as ExperimentData, and with no selection a RAW container is
	 * made. For analysis data the first selected analysis supplies the data cube path, so that
	 * list must hold at least one entry or get(0) throws.
	 */
	public ExpressionTableModel createDataTableModel() {
		ExperimentData data = (ExperimentData) application.getSelection().getExperimentTreeSelection().getSelected();
		ExperimentDataContainer experimentDataContainer;
		if (data != null) {
			experimentDataContainer = data.getExperimentDataContainer();
			if (experimentDataContainer != null && experimentDataContainer.getExperimentDataKind() == ExperimentDataKind.ANALYSIS) {
				AppSelection selection = application.getSelection();
				AppListSelectionModel<Analysis> analysisListSelection = selection.getAnalysisDataListSelection();
				Analysis analysis = analysisListSelection.getSelected().get(0);
				experimentDataContainer.setProbeDataCubePath(analysis.getPathToDataCube());
			}
		} else {
			experimentDataContainer = new ExperimentDataContainer(ExperimentDataKind.RAW);
		}
		List<E> dataList = getData();
		List<Long> blankLaneIDs = new ArrayLongList();
		Experiment experiment = getExperiment();
		if (experiment != null) {
			blankLaneIDs.addAll((ExperimentUtil.getBlankLaneColumnIDs(((ExperimentData) experiment).getExperiment())));
		}

		// The scale type is applied and all rows are shown before returning, and the result is
		// kept for getTableModel.
		model = new ExpressionTableModelFactory().createModel(dataKind, experimentDataContainer, dataList.toArray(), blankLaneIDs);
		model.setScaleType(scaleType);
		model.showAll();
		return model;
	}

	/**
	 * Four providers are always offered, in list order. BioDiscovery is added when the experiment,
	 * or any experiment merged into it, uses a CNV codeset and the data is record or probe ratio.
	 * Advaita is added when a GX codeset is present and the data is any of the three ratio kinds.
	 * For example, a GX experiment with a merged CNV part, viewed as PROBE_RATIO, yields six
	 * providers.
	 */
	public ExportTypeProvider[] createExportTypeProviders() {
		List<ExportTypeProvider> resultList = new ArrayList<ExportTypeProvider>();
		resultList.add(new CustomTextExportProvider(this, application));
		resultList.add(new RccCollectorExportProvider(this));
		resultList.add(new IngenuityExportProvider(this));
		resultList.add(new PartekExportProvider(this));

		Experiment experiment = application.getSelection().getExperiment();
		if (experiment != null) {
			CodesetType codesetType = experiment.getCodesetType();
			List<CodesetType> codesetTypes = new ArrayList<CodesetType>();
			// Codeset types of the merged parts are collected without duplicates, so a mixed merge
			// can qualify for either extra provider.
			if (((ExperimentData) experiment).getExperiment().isMerged()) {
				for (Experiment mergedExperiment : ((ExperimentData) experiment).getExperiment().getMergedExperiments())
				{
					CodesetType mergedCodesetType = mergedExperiment.getCodesetType();
					if (!codesetTypes.contains(mergedCodesetType)) {
						codesetTypes.add(mergedCodesetType);
					}
				}
			}

			if ((codesetType == CodesetType.CNV || codesetTypes.contains(CodesetType.CNV))
					&& (dataKind == ExpressionDataKind.RECORD_RATIO || dataKind == ExpressionDataKind.PROBE_RATIO)) {
				resultList.add(new BioDiscoveryExportProvider(this));
			}
			if ((codesetType == CodesetType.GX || codesetTypes.contains(CodesetType.GX))
					&& (dataKind == ExpressionDataKind.RECORD_RATIO || dataKind == ExpressionDataKind.PROBE_RATIO || dataKind == ExpressionDataKind.GENE_RATIO)) {
				resultList.add(new AdvaitaExportProvider(this));
			}
		}
		ExportTypeProvider[] result = new ExportTypeProvider[resultList.size()];
		resultList.toArray(result);
		return result;
	}

	public void export(ActionEvent event) {
		exportTypeProvider.doExport(event);
	}

	public int getTupleIndex() {
		return tupleIndex;
	}

	public ExpressionTableModel getTableModel() {
		return model;
	}

	public ScaleDataType getScaleType() {
		return scaleType;
	}
}
