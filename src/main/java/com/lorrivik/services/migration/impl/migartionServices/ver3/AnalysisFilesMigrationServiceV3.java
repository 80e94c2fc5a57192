/*
 * Copies analysis files from the unpacked version 3 data folder to the paths of the new analyses
 * and rewrites the ids stored inside each data cube. migrate selects analyses with the same rule
 * as AnalysisMigrationServiceV3 and fetches the new Analysis for each from the Analysis liken map.
 * For each one it copies the cluster or R files, then reads both cubes through readAndConvert,
 * which swaps old ids for new ones using the liken maps. It persists the cubes at new paths and
 * saves the updated analysis; an analysis whose cube holds an unmapped id is deleted instead. The
 * dataSource field is shared by every helper and is set only at the start of migrate.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.LocalDataCubePersister;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.CodesetType;
import com.lorrivik.model.migration.ver3.entity.AnalysisV3;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.analysis.impl.PathGenerator;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.BobtailedCodesetRecord;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.hibernate.Session;

public class AnalysisFilesMigrationServiceV3 extends AbstractMigrationServiceVer3<Analysis> {

    /**
     * Maps a column name in a cube's columns info to the entity class whose liken map converts
     * that column's ids; readAndConvert also builds keys for this map from the columnType
     * attribute plus "Id".
     */
    private static final Map<String, Class> stringToEntityClass = new HashMap<>();

    static {
        stringToEntityClass.put("ratioId", RatioData.class);
        stringToEntityClass.put("codesetSamplePatternId", CodesetSamplePattern.class);
        stringToEntityClass.put("laneSampleId", LaneSample.class);
        stringToEntityClass.put("laneId", Lane.class);
        stringToEntityClass.put("conditionId", Condition.class);
        stringToEntityClass.put("normalizeId", NormalizedData.class);
        stringToEntityClass.put("combineId", CombinedData.class);
    }

    /**
     * Names of cube attributes (rowType, columnType) and of the row info columns that
     * readAndConvert rewrites.
     */
    private static final String ROW_TYPE = "rowType";
    private static final String COLUMN_TYPE = "columnType";
    private static final String CODE_CLASS_ID = "codeClassId";
    private static final String CODESET_ID = "codesetId";
    private static final String CODESET_RECORD_ID = "codesetRecordId";
    /**
     * Set by migrate and read by readAndConvert and getNewId, so those helpers depend on migrate
     * having run first.
     */
    private File dataSource;

    public AnalysisFilesMigrationServiceV3(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(final MigrationModel model) throws MigrationException {

        dataSource = model.getTempDBFolder();
        // Clears these three maps before the getMap calls below load them for this data source.
        likenEntitiesMapFactory.clearMap(NormalizedData.class);
        likenEntitiesMapFactory.clearMap(Lane.class);
        likenEntitiesMapFactory.clearMap(LaneSample.class);
        // Loads the maps up front; readAndConvert and getNewId later ask the factory for them
        // again by class.
        likenEntitiesMapFactory.getMap(NormalizedData.class, dataSource);
        likenEntitiesMapFactory.getMap(Lane.class, dataSource);
        likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
        likenEntitiesMapFactory.getMap(CodesetSamplePattern.class, dataSource);
        likenEntitiesMapFactory.getMap(RatioData.class, dataSource);
        // Source session used only to list old analyses; it is cleared and closed in finally,
        // together with the caches.
        final Session sourceSession = getSession(dataSource);
        try {
            monitor.setMessage("Migrating analysis data files");
            final GenericDao<AnalysisV3> analysisOldGenericDaoOld = new GenericDao<>(sourceSession, AnalysisV3.class);
            final List<AnalysisV3> oldAnalysis = analysisOldGenericDaoOld.findAll();
            final Map<Long, Entity> analysisLikenMap = likenEntitiesMapFactory.getMap(Analysis.class, dataSource);
            final Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);

            // All analyses are updated in one transaction on the target session.
            DB_SERVICE.wrapWithTransaction(session -> {
                for (AnalysisV3 oldAnalyse : oldAnalysis) {
                    boolean isTypeOther = false;
                    // The flag stays set once any codeset's type is Other. The same rule is used
                    // in AnalysisMigrationServiceV3, so both services pick the same analyses.
                    for (CodesetV3 codesetV3 : oldAnalyse.getExperiment().getCodeset()) {
                        isTypeOther = isTypeOther || codesetV3.getCodesetType() == CodesetType.Other;
                    }
                    // Null when the old experiment was not migrated, and a null here skips the
                    // analysis.
                    Experiment experiment = (Experiment) experimentLikenMap.get(oldAnalyse.getExperiment().getId());

                    if (experiment != null && model.getExperimentsToBuild().contains(experiment) && !isTypeOther) {

                        // Dereferenced without a null check below, so every selected old analysis
                        // needs an entry in this map.
                        Analysis analysis = (Analysis) analysisLikenMap.get(oldAnalyse.getId());
                        File sourceActualFile = getTargetActualFile(oldAnalyse.getPathToClusterFiles(), dataSource);
                        String clusterOutDir, clusterFilesName;
                        // For advanced analyses the stored path names a file: its parent folder is
                        // copied into the R files folder, and the file name is appended to the new
                        // path. For example, /a/b/plot.R copies dataSource/data/a/b and stores the
                        // R path + /plot.R. Other types copy the whole cluster folder.
                        if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
                            clusterOutDir = PathGenerator.getPathToRFiles(analysis);
                            clusterFilesName = File.separator + sourceActualFile.getName();
                            sourceActualFile = sourceActualFile.getParentFile();
                        } else {
                            clusterOutDir = PathGenerator.getPathToClusterFiles(analysis);
                            clusterFilesName = "";
                        }
                        // A missing source folder skips the copy, but the new path is still
                        // stored.
                        if (sourceActualFile.exists()) {
                            FileUtil.copyDirectory(sourceActualFile, FileUtil.getActualFile(clusterOutDir), true);
                        }
                        analysis.setPathToClusterFiles(clusterOutDir + clusterFilesName);

                        String dataCubeOutDir, InitialDataCubeOutDir;
                        dataCubeOutDir = PathGenerator.getPathToDataCube(analysis);
                        InitialDataCubeOutDir = PathGenerator.getPathToInitialDataCube(analysis);

                        DataCube dataCube = readAndConvert(oldAnalyse.getPathToDataCube(), analysis, session);
                        DataCube initialDataCube = readAndConvert(oldAnalyse.getPathToInitialDataCube(), analysis, session);
                        // If either cube has an id with no mapping, the new analysis is deleted
                        // and no cube is written; any files already copied above stay in place.
                        if (dataCube == null || initialDataCube == null) {
                            skipAnalysis(analysis,session);
                            continue;
                        }
                        // Both cubes are written under the new analysis's own paths, which are
                        // then stored on it.
                        LocalDataCubePersister localDataCubePersister = new LocalDataCubePersister(FileUtil.getActualFile(dataCubeOutDir));
                        LocalDataCubePersister localInitialDataCubePersister = new LocalDataCubePersister(FileUtil.getActualFile(InitialDataCubeOutDir));
                        localDataCubePersister.persist(dataCube);
                        localInitialDataCubePersister.persist(initialDataCube);
                        analysis.setPathToDataCube(dataCubeOutDir);
                        analysis.setPathToInitialDataCube(InitialDataCubeOutDir);
                        // Runs after the cube conversion and reads the experiment type that was
                        // copied earlier.
                        analysis.setIdSampleXAxis(getIdSampleXAxis(analysis));
                        session.saveOrUpdate(analysis);
                    }
                }
            });
        } finally {
            // Runs even when a step fails, so the source session is always closed and the caches
            // cleared.
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }

    }
    /**
     * Deletes the analysis in the target session, so no migrated analysis remains without its data
     * cubes.
     */
    private void skipAnalysis(Analysis analysis, Session session) {
            session.delete(analysis);
    }
    /**
     * Returns null when any id in the known columns or in the column id column has no mapping. A
     * missing codeset record mapping in the row ids instead fails with a NullPointerException.
     */
    private DataCube readAndConvert(String targetPath, Analysis analysis, Session session) {
        // Loads the whole cube from the old data folder; the cube is changed in place and then
        // returned.
        File targetFolder = getTargetActualFile(targetPath, dataSource);
        LocalDataCubePersister localDataCubePersister = new LocalDataCubePersister(targetFolder);
        DataCube dataCube = localDataCubePersister.readAll();
        SortedMap attributes = dataCube.getAttributes();
        DataContainer columnsInfo = dataCube.getColumnsInfo();
        DataContainer rowsInfo = dataCube.getRowsInfo();

        // Each known id column present in the columns info is converted with the class its name
        // selects; columns that are absent are skipped.
        for (String name : stringToEntityClass.keySet()) {
            final DataColumn dataColumn = columnsInfo.getColumn(name);
            if (dataColumn == null) {
                continue;
            }
            for (int i = 0; i < dataColumn.getData().size(); i++) {
                // For example, a laneId value of 12 is looked up in the Lane map and replaced by
                // that Lane's new id.
                final Entity entity = likenEntitiesMapFactory.getMap((stringToEntityClass.get(name)), dataSource).get(dataColumn.getData().get(i));
                if (entity == null) {
                    return null;
                }
                final Object result = entity.getId();
                // Set by position: a search by value could find an already converted new id
                // that equals this old id.
                dataColumn.getData().set(i, result);
            }
        }
        // Column ids are of the kind named by the columnType attribute; for example, columnType
        // laneSample gives the key laneSampleId and so the LaneSample map.
        for (int i = 0; i < columnsInfo.getIdColumn().size(); i++) {
            final Entity entity = likenEntitiesMapFactory.getMap((stringToEntityClass.get(attributes.get(COLUMN_TYPE) + "Id"
            )), dataSource).get(columnsInfo.getIdColumn().get(i));
            if (entity == null) {
                return null;
            }
            final Object result = entity.getId();
            columnsInfo.getIdColumn().set(i, result);
        }
        // Row ids are converted through codeset records instead of through stringToEntityClass.
        Map<Long, Entity> codesetRecordsLikenMap = likenEntitiesMapFactory.getMap(BobtailedCodesetRecord.class, dataSource);
        for (int i = 0; i < rowsInfo.getIdColumn().size(); i++) {
            BobtailedCodesetRecord codesetRecord;

            // When the rows are codeset records, the row id is itself an old record id and becomes
            // the new record id. Otherwise, the codesetRecordId column supplies the record: the
            // row id becomes its probe id and that column gets the new record id.
            if ((attributes.get(ROW_TYPE) + "Id").equals(CODESET_RECORD_ID)) {
                codesetRecord = (BobtailedCodesetRecord) codesetRecordsLikenMap.get(rowsInfo.getIdColumn().get(i));
                rowsInfo.getIdColumn().set(i, codesetRecord.getId());
            } else {
                codesetRecord = (BobtailedCodesetRecord) codesetRecordsLikenMap.get(rowsInfo.getColumn(CODESET_RECORD_ID).getData().get(i));
                rowsInfo.getIdColumn().set(i, codesetRecord.getProbeId());
                rowsInfo.getColumn(CODESET_RECORD_ID).getData().set(i, codesetRecord.getId());
            }
            // Both branches fill the codeset and code class columns from the record, so rowsInfo
            // must contain those columns.
            rowsInfo.getColumn(CODESET_ID).getData().set(i, codesetRecord.getCodesetId());
            rowsInfo.getColumn(CODE_CLASS_ID).getData().set(i, codesetRecord.getCodesetClassId());
        }

        // Replaces the analyte types with those of the new experiment, read in this session, and
        // drops the old codeset type attribute.
        dataCube.setAttribute(DataCubeAttribute.ANALYTE_TYPES.toString(), AnalyteTypeUtil.toJSON(ExperimentUtil.getAnalyteTypes(analysis.getExperiment(), session)));
        dataCube.removeAttribute(DataCubeAttribute.CODESET_TYPE.toString());
        return dataCube;
    }

    /**
     * The old path is appended straight to "data", so it needs a leading separator; for example,
     * /x gives dataSource/data/x.
     */
    private File getTargetActualFile(String fileName, File dataSource) {
        return new File(dataSource, "data" + fileName);
    }

    private Long getIdSampleXAxis(Analysis analysis) {
        // The id is looked up in the map of the analysis's experiment type. When that lookup
        // misses, the old id is kept unchanged.
        if (analysis.getIdSampleXAxis() == null) {
            // A null id stays null.
            return analysis.getIdSampleXAxis();
        } else {
            ExperimentDataKind experimentType = analysis.getExperimentType();
            switch (experimentType) {
                case RAW:
                    return getNewId(LaneSample.class, analysis.getIdSampleXAxis());
                case NORMALIZED:
                    return getNewId(NormalizedData.class, analysis.getIdSampleXAxis());
                case COMBINED:
                    return getNewId(CombinedData.class, analysis.getIdSampleXAxis());
                case RATIO:
                    return getNewId(RatioData.class, analysis.getIdSampleXAxis());
            }
            // Experiment types without a case above keep the old id.
            return analysis.getIdSampleXAxis();
        }
    }

    /**
     * This single fallback serves all four cases in getIdSampleXAxis.
     */
    private Long getNewId(Class entityClass, Long oldId) {
        final Entity entity = likenEntitiesMapFactory.getMap(entityClass, dataSource).get(oldId);
        return entity == null ? oldId : entity.getId();
    }
}
