/*
 * Collapses a probe-level cube into a gene-level cube with one row per distinct gene ID among rows
 * whose class name starts with Endogenous, Housekeeping or Invariant. Each cell is the mean of the
 * default sheet's values over every row carrying that gene ID, in that column. The result has only
 * that averaged matrix, gene rows built from the first row seen for each gene, the input's column
 * info and attributes, and a gene row type.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.services.util.DataCubeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

public class GeneSqueezeAlgorithm extends BaseAlgorithm {
    private static final Logger logger = Logger.getLogger(GeneSqueezeAlgorithm.class);
    public static final String ID = "geneSqueeze";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
        long startTime = System.currentTimeMillis();
        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        float[][] normalizedData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        // The first qualifying row per gene ID is kept as its representative. Later rows with the
        // same ID are skipped here but still count in the averages.
        ArrayLongList geneIDs = new ArrayLongList();
        List<RowAnnotation> filteredAnnotationsByGeneId = new ArrayList<>();
        for (RowAnnotation rowAnnotation : rowsInfo.getEntities()) {
            if (!geneIDs.contains(rowAnnotation.getGeneId()) && (
                    rowAnnotation.getClassName().startsWith("Endogenous") ||
                    rowAnnotation.getClassName().startsWith("Housekeeping") ||
                    rowAnnotation.getClassName().startsWith("Invariant"))) {
                geneIDs.add(rowAnnotation.getGeneId());
                filteredAnnotationsByGeneId.add(rowAnnotation);
            }
        }
        // Matrix rows follow geneIDs order and container rows follow the annotation list, so both
        // must sort the same way.
        Collections.sort(geneIDs);
        sortRowAnnotationsByGeneId(filteredAnnotationsByGeneId);
        float[][] resultNormalizeData = new float[geneIDs.size()][dataCube.getColumnCount()];
        // The loops run column first, then gene, then every probe row. Each cell costs a full scan
        // of the rows.
        for(int i = 0; i < dataCube.getColumnCount(); i++) {
            for (int j = 0; j < geneIDs.size(); j++) {
                long geneId = geneIDs.getLong(j);
                float sum = 0;
                int size = 0;
                for (int k = 0; k < dataCube.getRowCount() ; k++) {
                    RowAnnotation rowAnnotation = rowsInfo.getEntity(k);
                    if (rowAnnotation.getGeneId() == geneId) {
                        sum += normalizedData[k][i];
                        size++;
                    }
                    // The cell is rewritten on each row pass, and only the value left after the
                    // last row remains. That value is the mean over all rows with the gene ID, so
                    // values 4 and 6 give 5.
                    resultNormalizeData[j][i] = sum/size;
                }
            }
        }
        // Gene rows keep the representative probe's IDs. Region coordinates and probe count span
        // all rows of the gene.
        DataContainer<GeneRow> container = new IdentityDataContainer<>();
        for (RowAnnotation rowAnnotation : filteredAnnotationsByGeneId) {
            GeneRow geneRow = new GeneRow(rowAnnotation.getGeneId(), rowAnnotation.getProbeId(),
                    rowAnnotation.getCodeClassId(), getRegionCoordinates(rowsInfo.getEntities(), rowAnnotation.getGeneId()),
                    getNumberOfProbes(rowsInfo.getEntities(), rowAnnotation.getGeneId()).intValue());
            geneRow.setChromosome(rowAnnotation.getChromosome());
            geneRow.setAccessionNumber(rowAnnotation.getAccessionNumber());
            geneRow.setClassName(rowAnnotation.getClassName());
            container.addEntity(geneRow);
        }
        // Only the averaged matrix is placed in the new cube, and other sheets of the input are
        // not carried over.
        DataCube<GeneRow, NormalizeColumn> geneDataCube = new DataCube<>(Matrix.factory(resultNormalizeData), container, dataCube.getColumnsInfo());
        // ROW_TYPE is set after the copy, so it overrides the input's value.
        DataCubeService.copyAttributes(dataCube, geneDataCube);
        geneDataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), RowType.GENE);
        geneDataCube.setRowsDataType(LineDataType.Features);
        geneDataCube.setColumnsDataType(LineDataType.Samples);

        long endTime = System.currentTimeMillis();
        logger.info("---Time--- Gene squeeze algorithm: " + (endTime - startTime) + "ms");
        return geneDataCube;
    }

}
