package com.lorrivik.ui.export;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.QCFlagAware;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.AnalyteTypeUtil;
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
import java.util.Optional;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Export wizard model.
 */
public class ExportWizardModel<E extends Entity> {
  /** Main application. */
  private Application application;

  /** Main wizard. */
  private ExportWizard wizard;

  /** Entity type. */
  private ExpressionDataKind dataKind;

  /** Entity objects to export. */
  private E[] data;

  /** Selected rows in view. */
  private int[] selectedRows;
  /**
   * Table model built by the last call to createDataTableModel; null until that method has run at
   * least once.
   */
  private ExpressionTableModel model;

  private ScaleDataType scaleType;

  /**
   * Index passed in by the creator and only handed back through getTupleIndex; nothing in this
   * class reads it.
   */
  private int tupleIndex=0;

  /** Account QC flags during the export. */
  private boolean removeQcFlaggedRecords = false;

  /** Selected export type. */
  private ExportTypeProvider exportTypeProvider;

  /**
   * Create export model.
   *
   * @param application   main application
   * @param wizard        main wizard
   * @param dataKind      entity type
   * @param data          entity objects
   * @param selectedRows  selected rows
   * @param scaleType     scale type
   * @param tupleDataIndex tuple index
   */
  public ExportWizardModel(Application application, ExportWizard wizard,
                           ExpressionDataKind dataKind, E[] data, int[] selectedRows,
                           ScaleDataType scaleType, int tupleDataIndex) {
    // Arrays are kept by reference, so later changes the caller makes to data or selectedRows show
    // through the getters.
    this.application = application;
    this.wizard = wizard;
    this.dataKind = dataKind;
    this.data = data;
    this.selectedRows = selectedRows;
    this.scaleType = scaleType;
    this.tupleIndex=tupleDataIndex;
  }

  /**
   * Account QC flags during the export.
   *
   * @return <code>true</code> - flagged rows are not exported
   */
  public boolean isRemoveQcFlaggedRecords() {
    return removeQcFlaggedRecords;
  }

  /**
   * Set exclude QC flagged records attribute.
   *
   * @param removeQcFlaggedRecords exclude QC flagged records attribute.
   */
  public void setRemoveQcFlaggedRecords(boolean removeQcFlaggedRecords) {
    this.removeQcFlaggedRecords = removeQcFlaggedRecords;
  }

  /**
   * Return experiment for export.
   *
   * @return experiment for export
   */
  public Optional<Experiment> getExperiment() {
    return application.getSelection().getExperiment();
  }

  /**
   * Return study for export.
   *
   * @return study for export
   */
  public Study getStudy() {
    // The tree selection may be an experiment, a study or something else; only the first two yield
    // a study, anything else gives null.
    Entity entity = application.getSelection().getExperimentTreeSelection().getSelected();
    return entity instanceof Experiment ? ((Experiment) entity).getStudy() :
           entity instanceof Study ? (Study) entity : null;
  }

  /**
   * Check are selected rows supplied for export.
   *
   * @return <code>true</code> - selected rows are supplied
   */
  public boolean isSelectedRowsSupplied() {
    return selectedRows != null && selectedRows.length > 0;
  }

  /**
   * Return indexes of selected rows.
   *
   * @return indexes of selected rows
   */
  public int[] getSelectedRows() {
    // Callers must check isSelectedRowsSupplied first, because both a null and an empty array
    // throw here.
    if (!isSelectedRowsSupplied()) {
      throw new IllegalStateException("Selected rows do not supplied.");
    }
    return selectedRows;
  }

  /**
   * Return main application.
   *
   * @return main application
   */
  public Application getApplication() {
    return application;
  }

  /**
   * Return main wizard.
   *
   * @return main wizard
   */
  public ExportWizard getWizard() {
    return wizard;
  }

  /**
   * Return entity type.
   *
   * @return entity type
   */
  public ExpressionDataKind getDataKind() {
    return dataKind;
  }

  /**
   * Return entity objects to export.
   *
   * @return entity objects to export
   */
  public List<E> getData() {
    // Without filtering, the returned list is a fixed-size view over the backing array, so add and
    // remove throw while set writes through.
    if (!removeQcFlaggedRecords) {
      return Arrays.asList(data);
    }
    List<E> filtered = new ArrayList<>();
    for (E item : data) {
      // With filtering on, every element must implement QCFlagAware, otherwise this cast throws
      // ClassCastException.
      QCFlagAware flagAware = (QCFlagAware) item;
      if (!QCFlag.isFlagUp(flagAware.getQcFlag())) {
        filtered.add(item);
      }
    }
    // A new list that may be empty when every record is flagged; the select page checks for that
    // case.
    return filtered;
  }

  /**
   * Returns export type selected.
   *
   * @return export type selected.
   */
  public ExportTypeProvider getExportTypeProvider() {
    return exportTypeProvider;
  }

  /**
   * Set export type selected.
   *
   * @param exportTypeProvider export type selected
   */
  public void setExportTypeProvider(ExportTypeProvider exportTypeProvider) {
    this.exportTypeProvider = exportTypeProvider;
  }

  /** Create data table model for export. */
  public ExpressionTableModel createDataTableModel() {
    ExperimentDataContainer experimentDataContainer;

    AppSelection selection = application.getSelection();
    // The tree selection is cast without a check, so selecting a node of another type throws
    // ClassCastException here.
    ExperimentData experiment = (ExperimentData) selection.getExperimentTreeSelection().getSelected();

    if (experiment != null) {
      experimentDataContainer = experiment.getExperimentDataContainer();
      // For analysis data the container is pointed at the data cube of the first selected
      // analysis, which throws if no analysis is selected.
      if (experimentDataContainer != null && experimentDataContainer.getExperimentDataKind() == ExperimentDataKind.ANALYSIS) {
        AppListSelectionModel<Analysis> analysisListSelection = selection.getAnalysisDataListSelection();
        Analysis analysis = analysisListSelection.getSelected().get(0);
        experimentDataContainer.setProbeDataCubePath(analysis.getPathToDataCube());
        experimentDataContainer.setDataCubeType(analysis.getExperimentType());
      }
    } else {
      // With nothing selected in the tree, export falls back to a fresh container of raw data.
      experimentDataContainer = new ExperimentDataContainer(ExperimentDataKind.RAW);
    }

    // Goes through getData, so the QC exclusion setting applies to the table model as well.
    List<E> dataList = getData();
    List<Long> blankLaneIDs = new ArrayLongList();
    Optional<Experiment> selectedExperiment = getExperiment();
    if (selectedExperiment.isPresent()) {
      blankLaneIDs.addAll(ExperimentUtil.getBlankLaneColumnIDs(selectedExperiment.get()));
    }

    // Overwrites the cached model on every call; getTableModel returns the latest one.
    model = new ExpressionTableModelFactory().createModel(dataKind, experimentDataContainer,
            dataList.toArray(), blankLaneIDs);
    // Scale must be set before showAll so the rows shown use the requested scale.
    model.setScaleType(scaleType);
    model.showAll();
    return model;
  }

  /**
   * Create all supported export formats and provide them as an array.
   *
   * @return Array of export formats
   */
  public ExportTypeProvider[] createExportTypeProviders() {
    final List<ExportTypeProvider> resultList = new ArrayList<ExportTypeProvider>();
    resultList.add(new CustomTextExportProvider(this, application));
    // Variant data kinds get only the custom text export; every other format is left out for them.
    if (dataKind != ExpressionDataKind.VARIANT_NORMALIZED && dataKind != ExpressionDataKind.VARIANT_COMBINED) {
      resultList.add(new RccCollectorExportProvider(this));
      resultList.add(new IngenuityExportProvider(this));
      resultList.add(new PartekExportProvider(this));
      Optional<Experiment> selectedExperiment = getExperiment();
      if (selectedExperiment.isPresent()) {
        Experiment experiment = selectedExperiment.get();
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
        // BioDiscovery is offered only for CNV experiments viewed as record or probe ratios.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV})
                && (dataKind == ExpressionDataKind.RECORD_RATIO || dataKind == ExpressionDataKind.PROBE_RATIO)) {
          resultList.add(new BioDiscoveryExportProvider(this));
        }
        // Advaita is offered only for mRNA experiments viewed as record, probe or gene ratios.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.mRNA}) &&
                (dataKind == ExpressionDataKind.RECORD_RATIO || dataKind == ExpressionDataKind.PROBE_RATIO
                        || dataKind == ExpressionDataKind.GENE_RATIO)) {
          resultList.add(new AdvaitaExportProvider(this));
        }
      }
    }

    // The order of this array sets the order in the format list, so custom text always comes
    // first.
    ExportTypeProvider[] result = new ExportTypeProvider[resultList.size()];
    resultList.toArray(result);
    return result;
  }

  /**
   * Export data displayed.
   *
   * @param event calling event
   */
  public void export(ActionEvent event) {
    // Throws NullPointerException if no export type has been selected yet.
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
