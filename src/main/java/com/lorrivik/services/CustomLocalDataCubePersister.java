/*
 * Extends the database-backed data cube persister so that each persist also writes a JSON sidecar,
 * dc_description.json, into the same target folder. The sidecar holds a DataCubeDescription built
 * from the cube's sheet names and selected attributes and is serialized with Gson.
 * readDataCubeDescription reads it back without loading the cube itself. I/O failures in both
 * directions are rethrown as unchecked exceptions.
 */
package com.lorrivik.services;

import com.google.gson.Gson;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.DBLocalDataCubePersister;
import com.lanteno.datacube.internal.impl.db.DatabasePersistenceConfiguration;
import com.lorrivik.services.pipeline.algorithm.ColumnType;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.AnalyteTypeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;
import java.util.SortedMap;

public class CustomLocalDataCubePersister extends DBLocalDataCubePersister {
    private static final String DC_DESCRIPTION_JSON = "dc_description.json";
    /**
     * One Gson instance serves both writing and reading the sidecar.
     */
    private Gson gson = new Gson();
    private File targetFolder;

    public CustomLocalDataCubePersister(File targetFolder, DatabasePersistenceConfiguration configuration) {
        super(targetFolder, configuration);
        this.targetFolder = targetFolder;
    }

    public CustomLocalDataCubePersister(File targetFolder) {
        super(targetFolder, new DatabasePersistenceConfiguration(null, null, null));
        this.targetFolder = targetFolder;
    }

    @Override
    public void persist(DataCube dataCube) {
        // The parent runs first, so if it throws no sidecar is written; a successful run
        // overwrites any earlier sidecar.
        super.persist(dataCube);
        File dcDescriptionJSON = new File(targetFolder, DC_DESCRIPTION_JSON);

        try (FileWriter fw = new FileWriter(dcDescriptionJSON)) {
            DataCubeDescription dcDescription = createDataCubeDescription(dataCube);
            fw.write(gson.toJson(dcDescription));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public Optional<DataCubeDescription> readDataCubeDescription() {
        File dcDescriptionJSON = new File(targetFolder, DC_DESCRIPTION_JSON);
        if (dcDescriptionJSON.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(dcDescriptionJSON))) {
                // Only the first line is read, which works because Gson's toJson writes compact
                // single-line JSON by default.
                return Optional.of(gson.fromJson(br.readLine(), DataCubeDescription.class));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Each optional attribute is copied only when its key is present, so absent ones leave the
     * description's fields null or false. Values are turned into strings and parsed:
     * Boolean.valueOf gives true only for "true" in any case, so "TRUE" yields true and "yes"
     * yields false.
     */
    private DataCubeDescription createDataCubeDescription(DataCube dataCube) {
        DataCubeDescription dcDescription = new DataCubeDescription();
        dcDescription.setMatrices(new ArrayList<>(dataCube.getSheetNames()));
        // Raw map keyed by the attribute enums' toString values.
        SortedMap attributes = dataCube.getAttributes();
        if (attributes.containsKey(DataCubeAttribute.ANALYTE_TYPES.toString())) {
            dcDescription.setAnalyteTypes(AnalyteTypeUtil.fromJSON(attributes.get(DataCubeAttribute.ANALYTE_TYPES.toString()).toString()));
        }
        if (attributes.containsKey(DataCubeAttribute.ROW_TYPE.toString())) {
            dcDescription.setRowType(RowType.getEnum(attributes.get(DataCubeAttribute.ROW_TYPE.toString()).toString()));
        }
        if (attributes.containsKey(DataCubeAttribute.COLUMN_TYPE.toString())) {
            dcDescription.setColumnType(ColumnType.getEnum(attributes.get(DataCubeAttribute.COLUMN_TYPE.toString()).toString()));
        }
        if (attributes.containsKey(DataCubeAttribute.CODESET_MULTIPLEXED.toString())) {
            dcDescription.setMultiplexed(Boolean.valueOf(attributes.get(DataCubeAttribute.CODESET_MULTIPLEXED.toString()).toString()));
        }
        if (attributes.containsKey(DataCubeAttribute.CODESET_MULTIPLEXED_32.toString())) {
            dcDescription.setMultiplexed32(Boolean.valueOf(attributes.get(DataCubeAttribute.CODESET_MULTIPLEXED_32.toString()).toString()));
        }
        if (attributes.containsKey(DataCubeAttribute.CODESET_CROSS_RLF.toString())) {
            dcDescription.setCrossRlf(Boolean.valueOf(attributes.get(DataCubeAttribute.CODESET_CROSS_RLF.toString()).toString()));
        }
        if (attributes.containsKey(DataCubeAttribute.CODESET_MULTI_RLF.toString())) {
            dcDescription.setMultiRlf(Boolean.valueOf(attributes.get(DataCubeAttribute.CODESET_MULTI_RLF.toString()).toString()));
        }

        return dcDescription;

    }


}
