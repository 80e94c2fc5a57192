/*
 * Collapses a probe-level data cube into a gene-level one inside a transaction. It keeps one
 * annotation per gene id among endogenous, housekeeping and invariant rows, and averages every
 * input row sharing that gene id, column by column. It then builds a new cube whose rows are
 * GeneRow entries, carrying over the input's column annotations and attributes and setting the row
 * type attribute to gene. Matrix rows follow the ascending gene id list, so the annotation list
 * must be in that same order for rows and labels to match.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.annotation.AnalyteTypeAnnotation;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

public class GeneSqueezeAlgorithm extends BaseAlgorithm {
  private final static Logger LOGGER = Logger.getLogger(GeneSqueezeAlgorithm.class);
  public static final String ID = "geneSqueeze";
  @Override
  public String getId() {
    return ID;
  }

  @Override
  public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
    long startTime = System.currentTimeMillis();
    return wrapExecutionWithTransaction(session -> {
      session.refresh(experiment);
      DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
      // Reads the default sheet as a row-by-column float array, in which row k lines up with
      // rowsInfo entity k; the averaging loop relies on this.
      float[][] normalizedData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());

      List<Long> geneIDs = new ArrayLongList();
      List<RowAnnotation> filteredAnnotationsByGeneId = new ArrayList<>();
      // search gene ids in rowsInfo
      for (RowAnnotation rowAnnotation : rowsInfo.getEntities()) {
        String className = rowAnnotation.getClassName();
        ClassCode classCode = ClassCode.getClassCode(className);
        // Keeps only the first qualifying row seen for each gene id. A gene id whose first row has
        // another class can still be added later by a row with one of the three codes.
        if (!geneIDs.contains(rowAnnotation.getGeneId()) && (classCode == ClassCode.ENDOGENOUS || classCode == ClassCode.HOUSEKEEPING || classCode == ClassCode.INVARIANT) ) {
          geneIDs.add(rowAnnotation.getGeneId());
          filteredAnnotationsByGeneId.add(rowAnnotation);
        }
      }
      // sort
      Collections.sort(geneIDs);
      sortRowAnnotationsByGeneId(filteredAnnotationsByGeneId);
      // One result row per kept gene id and one column per input column.
      float[][] resultNormalizeData = new float[geneIDs.size()][dataCube.getColumnCount()];
      for(int i = 0; i < dataCube.getColumnCount(); i++) {
        for(int j = 0; j < geneIDs.size(); j++){
          long geneId = geneIDs.get(j);
          float sum = 0;
          int size = 0;
          for(int k = 0; k < dataCube.getRowCount(); k++) {
        	  RowAnnotation rowAnnotation = rowsInfo.getEntity(k);
	          if(rowAnnotation.getGeneId() == geneId) {
	            sum += normalizedData[k][i];
	            size ++;
	          }
	          // The cell is rewritten after every row k, so the value left is the mean over all
	          // input rows with this gene id, of any class; e.g. values 2 and 4 for gene 7 in
	          // column 0 give 3.
	          resultNormalizeData[j][i] = sum / size;
	        }
        }
      }
      DataContainer<GeneRow> resultRowsInfo = new IdentityDataContainer<>();
      
      for (RowAnnotation rowAnnotation : filteredAnnotationsByGeneId) {
    	GeneRow geneRow = new GeneRow(rowAnnotation.getGeneId(), rowAnnotation.getProbeId(), rowAnnotation.getCodeClassId(), getRegionCoordinates(rowsInfo.getEntities(), rowAnnotation.getGeneId()),
                getNumberOfProbes(rowsInfo.getEntities(), rowAnnotation.getGeneId()));
    	geneRow.setChromosome(rowAnnotation.getChromosome());
    	geneRow.setAccessionNumber(rowAnnotation.getAccessionNumber());
    	geneRow.setClassName(rowAnnotation.getClassName());
    	// Each row annotation must also be an AnalyteTypeAnnotation, or this cast throws
    	// ClassCastException.
    	geneRow.setAnalyteType(((AnalyteTypeAnnotation) rowAnnotation).getAnalyteType());
        resultRowsInfo.addEntity(geneRow);
      }
      
      DataCube<GeneRow, NormalizeColumn> geneDataCube = new DataCube<>(Matrix.factory(resultNormalizeData), resultRowsInfo, dataCube.getColumnsInfo());
      DataCubeService.copyAttributes(dataCube, geneDataCube);
      geneDataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), RowType.GENE);
      geneDataCube.setRowsDataType(LineDataType.Features);
      geneDataCube.setColumnsDataType(LineDataType.Samples);
      LOGGER.info(TimeMeasuringUtil.measureAndGet("GeneSqueezeAlgorithm.execute(DataCube dataCube)", startTime));
      return geneDataCube;
    });
  }
}
