/*
 * Creates a new NormalizationParameter for each ver1 parameter whose experiment has a migrated
 * counterpart, skipping the rest. For each one it rebuilds the codeset-record list by old id
 * through the BobtailedCodesetRecord liken map and chooses a single analyte type. It copies flags,
 * ranges and enums, the enums by constant name. The interface type is fixed to REGULAR and sharing
 * between analyte types is turned off. All saves run in one transaction, and the finally block
 * closes the source session and clears caches.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.InterfaceType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.CodesetType;
import com.lorrivik.model.migration.ver1.entity.CodesetRecordV1;
import com.lorrivik.model.migration.ver1.entity.NormalizationParameterV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.BobtailedCodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class NormalizationParameterMigrationServiceV1 extends AbstractMigrationServiceVer1<NormalizationParameter> {


    public NormalizationParameterMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        final Session sourceSession = getSession(dataSource);
        try {
            final GenericDao<NormalizationParameterV1> normalizationParameterOldGenericDaoOld = new GenericDao<>(sourceSession, NormalizationParameterV1.class);

            List<NormalizationParameterV1> oldNormalizationParameters = normalizationParameterOldGenericDaoOld.findAll();

            final Map<Long, Object> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
            // This map holds BobtailedCodesetRecord values rather than CodesetRecord entities;
            // only their ids are used below.
            final Map<Long, Object> codesetRecordLikenMap = likenEntitiesMapFactory.getMap(BobtailedCodesetRecord.class, dataSource);

            DB_SERVICE.wrapWithTransaction(session -> {
                for (NormalizationParameterV1 oldNormalizationParameter : oldNormalizationParameters) {
                    Experiment experiment = (Experiment) experimentLikenMap.get(oldNormalizationParameter.getExperiment().getId());
                    if (experiment == null){
                        continue; //the experiment of this parameter was not migrated
                    }
                    final NormalizationParameter normalizationParameter = new NormalizationParameter();

                    // These are the analyte types of the migrated experiment. The list is passed
                    // through excludeSystemAnalyteType before getAnalyteType chooses from it.
                    List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);


                    List<CodesetRecordV1> oldCodesetRecords = oldNormalizationParameter.getCodesetRecords();
                    ArrayList<CodesetRecord> codesetRecords = new ArrayList<>();
                    for (CodesetRecordV1 oldCodesetRecord : oldCodesetRecords) {
                        BobtailedCodesetRecord bobtailedCodesetRecord = (BobtailedCodesetRecord) codesetRecordLikenMap.get(oldCodesetRecord.getId());
                        // The liken value only supplies an id. Hibernate's session.load returns a
                        // CodesetRecord reference for that id in the new-database session, and
                        // that reference is what the parameter stores.
                        codesetRecords.add(session.load(CodesetRecord.class, bobtailedCodesetRecord.getId()));
                    }
                    normalizationParameter.setAnalyteType(getAnalyteType(AnalyteTypeUtil.excludeSystemAnalyteType(analyteTypes), oldNormalizationParameter));
                    normalizationParameter.setSharedBetweenSomeAnalyteTypes(false);
                    normalizationParameter.setCodesetRecords(codesetRecords);
                    normalizationParameter.setEnabled(oldNormalizationParameter.isEnabled());

                    // Enums here are converted between old and new types by constant name. A name
                    // the new enum lacks makes valueOf throw IllegalArgumentException and aborts
                    // the transaction's work.
                    normalizationParameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.
                            valueOf(oldNormalizationParameter.getHousekeepingGenesOption().name()));

                    normalizationParameter.setExperiment(experiment);
                    normalizationParameter.setInterfaceType(InterfaceType.REGULAR);

                    normalizationParameter.setMeanType(MeanType.valueOf(oldNormalizationParameter.getMeanType().name()));

                    normalizationParameter.setNormalizationType(NormalizationType.valueOf(oldNormalizationParameter.getNormalizationType().name()));
                    normalizationParameter.setNormRangeMax(oldNormalizationParameter.getNormRangeMax());
                    normalizationParameter.setNormRangeMin(oldNormalizationParameter.getNormRangeMin());
                    normalizationParameter.setRemoveNotInRangeFlag(oldNormalizationParameter.isRemoveNotInRangeFlag());
                    normalizationParameter.setScalingAvgBrightness(oldNormalizationParameter.getScalingAvgBrightness());
                    // The old set number is stored as a long through longValue.
                    normalizationParameter.setSetNumber(oldNormalizationParameter.getSetNumber().longValue());
                    normalizationParameter.setUseScaling(oldNormalizationParameter.isUseScaling());

                    session.save(normalizationParameter);
                }
            });

        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

    /**
     * Chooses one analyte type for a parameter. When the old experiment's codeset type is miRGE,
     * the set number decides: set 0 gives mRNA, and any other set, for example 1, gives miRNA.
     * Otherwise the first entry of the given list is returned, so that list must then be
     * non-empty.
     */
    private AnalyteType getAnalyteType(List<AnalyteType> analyteTypes, NormalizationParameterV1 oldNormalizationParameter){
        if (oldNormalizationParameter.getExperiment().getCodeset().getCodesetType() == CodesetType.miRGE){
            return oldNormalizationParameter.getSetNumber().intValue() == 0 ? AnalyteType.mRNA : AnalyteType.miRNA;
        }
        return analyteTypes.get(0);
    }
}
