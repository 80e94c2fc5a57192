/*
 * Base configuration for the variant tables. The data comes from the experiment's probe data cube,
 * and the cube is cut down to the rows classed as SNV_VAR. Seven fixed annotation columns are
 * always added, and the rows are never re-sorted. Subclasses supply the matrix filter, the column
 * customizer, the matrix union and the table configuration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.variant;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public abstract class VariantTableModelConfiguration extends TableModelConfiguration {

    public VariantTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer experimentDataContainer) {
        // Variant tables read the probe-level cube rather than another cube path on the container.
        return experimentDataContainer.getProbeDataCubePath();
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transf) {
        // The columns are added in this order, from probe name through end position, so the table
        // lists them in the same sequence.
        ConfigurationUtil.addConfigurationColumn(transf, ColumnNames.PROBE_NAME_CNV);
        ConfigurationUtil.addConfigurationColumn(transf, ColumnNames.CLASS_NAME);
        ConfigurationUtil.addConfigurationColumn(transf, ColumnNames.GENOME_STRAND);
        ConfigurationUtil.addConfigurationColumn(transf, ColumnNames.GENOME_BUILD);
        ConfigurationUtil.addConfigurationColumn(transf, ColumnNames.CHROMOSOME);
        ConfigurationUtil.addConfigurationColumn(transf, ColumnNames.START_POSITION);
        ConfigurationUtil.addConfigurationColumn(transf, ColumnNames.END_POSITION);
    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        // Returns the cube unchanged, so rows keep the order they have in the cube after trimming.
        return dataCube;
    }

    @Override
    protected DataCube getActualDataCube(ExperimentDataContainer experimentDataContainer) {
        Experiment experiment = experimentDataContainer.getExperiment();
        // The cube kind depends on the experiment data kind. For an ANALYSIS kind the container's
        // data cube type is used, and for any other kind the kind itself is passed.
        DataCube dataCube =
                DataCubeService.readDataCube(
                        FileUtil.getActualFile(getDataCubePath(experimentDataContainer)),
                        experiment,
                        experimentDataContainer.getExperimentDataKind() == ExperimentDataKind.ANALYSIS ?
                                experimentDataContainer.getDataCubeType() :
                                experimentDataContainer.getExperimentDataKind());
        // Collects the id of every row classed as SNV_VAR, so that the later trim drops every
        // other class.
        List<Long> ids = new ArrayLongList();
        int[] rows = DataCubeUtil.getRowsByClassCodes(dataCube, ClassCode.SNV_VAR);
        // getRowsByClassCodes returns row indices, which this id column turns into row ids. The
        // cast requires the id column to be an ArrayLongList.
        ArrayLongList rowIds = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        for (int row : rows) {
            ids.add(rowIds.get(row));
        }
        // Trims by the gathered ids. When the cube has no SNV_VAR rows, the id list passed here is
        // empty.
        return dataCube.trimByRowIds(ids);
    }
}
