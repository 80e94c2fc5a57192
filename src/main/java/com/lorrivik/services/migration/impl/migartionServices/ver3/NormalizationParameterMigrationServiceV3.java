/*
 * Copies normalization parameters from a version-3 source database into the current schema, one
 * new row for each old row that has a matching new experiment. Old rows are read through a session
 * opened on the model's temporary DB folder. The new rows are written inside one DB_SERVICE
 * transaction. Old experiment and codeset record ids are turned into new entities through maps
 * from likenEntitiesMapFactory. fillAnalyteType picks the analyte type from the old codeset type,
 * set number and normalization type. The source session is closed and caches cleared in the
 * finally block, whether or not writing fails.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.InterfaceType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.CodesetType;
import com.lorrivik.model.migration.ver3.entity.CodesetRecordV3;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.NormalizationParameterV3;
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

public class NormalizationParameterMigrationServiceV3
        extends AbstractMigrationServiceVer3<NormalizationParameter> {

    public NormalizationParameterMigrationServiceV3(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        final File dataSource = model.getTempDBFolder();

        // Both maps go from an old entity id to its new entity and are built before the source
        // session opens; codeset records are keyed by the BobtailedCodesetRecord type.
        final Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
        final Map<Long, Entity> codesetRecordLikenMap = likenEntitiesMapFactory.getMap(BobtailedCodesetRecord.class, dataSource);

        // This session stays open through the whole write transaction below and is closed only in
        // the finally block.
        Session sourceSession = getSession(dataSource);

        try {
            GenericDao<NormalizationParameterV3> normalizationParameterOldGenericDaoOld =
                    new GenericDao<NormalizationParameterV3>(sourceSession, NormalizationParameterV3.class);
            List<NormalizationParameterV3> oldNormalizationParameters = normalizationParameterOldGenericDaoOld.findAll();

            DB_SERVICE.wrapWithTransaction(session -> {
                for (NormalizationParameterV3 oldNormalizationParameter : oldNormalizationParameters) {
                    // Only the first codeset of the old experiment decides the codeset type. For a
                    // GeneProtein experiment, the positive parameter of set 1 is dropped, so the
                    // set-0 positive parameter is the only positive one kept; fillAnalyteType then
                    // turns it into a shared SYSTEM entry covering mRNA and PROTEIN.
                    if (oldNormalizationParameter.getExperiment().getCodeset().get(0).getCodesetType() == CodesetType.GeneProtein &&
                            oldNormalizationParameter.getNormalizationType() == NormalizationType.POSITIVE &&
                            oldNormalizationParameter.getSetNumber() == 1)
                        continue;

                    // Parameters whose experiment has no new counterpart in the map are skipped
                    // and are not migrated.
                    Experiment experiment = (Experiment) experimentLikenMap.get(oldNormalizationParameter.getExperiment().getId());

                    if (experiment == null)
                        continue;

                    NormalizationParameter normalizationParameter = new NormalizationParameter();

                    List<CodesetRecordV3> oldCodesetRecords = oldNormalizationParameter.getCodesetRecords();
                    ArrayList<CodesetRecord> codesetRecords = new ArrayList<>();
                    for(CodesetRecordV3 oldCodesetRecord : oldCodesetRecords){
                        // Each old codeset record id is looked up in the BobtailedCodesetRecord
                        // map, and the id of the entry found is then used to reference the new
                        // CodesetRecord.
                        BobtailedCodesetRecord bobtailedCodesetRecord = (BobtailedCodesetRecord)codesetRecordLikenMap.get(oldCodesetRecord.getId());
                        // Hibernate's load gives a reference by id without needing to fetch the
                        // row here; the list keeps the old record order.
                        codesetRecords.add(session.load(CodesetRecord.class, bobtailedCodesetRecord.getId()));
                    }

                    // Runs against the target session because it reads the new experiment's
                    // analyte types; it sets only the analyte and sharing fields.
                    fillAnalyteType(oldNormalizationParameter, normalizationParameter, experiment, session);

                    normalizationParameter.setCodesetRecords(codesetRecords);
                    normalizationParameter.setEnabled(oldNormalizationParameter.isEnabled());
                    // Enum values are carried across by constant name, so valueOf throws
                    // IllegalArgumentException if the new enum has no constant with the old name;
                    // the same holds for mean and normalization type.
                    normalizationParameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption
                            .valueOf(oldNormalizationParameter.getHousekeepingGenesOption().name()));
                    normalizationParameter.setExperiment(experiment);
                    // Every migrated parameter gets the REGULAR interface type, whatever the old
                    // row held.
                    normalizationParameter.setInterfaceType(InterfaceType.REGULAR);
                    normalizationParameter.setMeanType(MeanType.valueOf(oldNormalizationParameter.getMeanType().name()));
                    normalizationParameter.setNormalizationType(NormalizationType.valueOf
                            (oldNormalizationParameter.getNormalizationType().name()));
                    normalizationParameter.setNormRangeMax(oldNormalizationParameter.getNormRangeMax());
                    normalizationParameter.setNormRangeMin(oldNormalizationParameter.getNormRangeMin());
                    normalizationParameter.setRemoveNotInRangeFlag(oldNormalizationParameter.isRemoveNotInRangeFlag());
                    normalizationParameter.setScalingAvgBrightness(oldNormalizationParameter.getScalingAvgBrightness());
                    normalizationParameter.setSetNumber(oldNormalizationParameter.getSetNumber());
                    normalizationParameter.setUseScaling(oldNormalizationParameter.isUseScaling());

                    session.save(normalizationParameter);

                    // Flushing writes each insert at once, and clearing stops the persistence
                    // context from growing across the loop.
                    session.flush();
                    session.clear();
                }
            });
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }

    /**
     * Uses a decision table. For a miRGE codeset, set 0 is mRNA, except that its positive
     * parameter becomes SYSTEM shared with mRNA; any other set is miRNA. For GeneProtein, a
     * positive parameter becomes SYSTEM shared with mRNA and PROTEIN; otherwise set 0 is PROTEIN
     * and the other sets are mRNA. Any other codeset type falls back to the new experiment's own
     * analyte types.
     */
    private void fillAnalyteType(NormalizationParameterV3 oldNormalizationParameter, NormalizationParameter normalizationParameter, Experiment experiment, Session session) {
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment, session);
        // The non-system list is used only in the fallback branch at the end; the miRGE and
        // GeneProtein branches name their types directly.
        analyteTypes = AnalyteTypeUtil.excludeSystemAnalyteType(analyteTypes);

        ExperimentV3 oldExperimnet = oldNormalizationParameter.getExperiment();

        if(oldExperimnet.getCodeset().get(0).getCodesetType() == CodesetType.miRGE) {
            // set 0 belongs to mRNA, any other set to miRNA
            if (oldNormalizationParameter.getSetNumber() == 0) {
                if (oldNormalizationParameter.getNormalizationType() == NormalizationType.POSITIVE) {
                    // sharedWithSystem
                    normalizationParameter.setSharedBetweenSomeAnalyteTypes(true);
                    normalizationParameter.setAnalyteType(AnalyteType.SYSTEM);
                    // Example: in a miRGE experiment, POSITIVE in set 0 gives analyte type SYSTEM,
                    // the shared flag true and a JSON list holding mRNA only; POSITIVE in set 2
                    // gives miRNA with the flag false.
                    normalizationParameter.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(Lists.newArrayList(AnalyteType.mRNA)));
                } else {
                    // not sharedWithSystem
                    normalizationParameter.setSharedBetweenSomeAnalyteTypes(false);
                    normalizationParameter.setAnalyteType(AnalyteType.mRNA);
                }
            } else {
                normalizationParameter.setSharedBetweenSomeAnalyteTypes(false);
                normalizationParameter.setAnalyteType(AnalyteType.miRNA);
            }
        } else if(oldExperimnet.getCodeset().get(0).getCodesetType() == CodesetType.GeneProtein) {
            if (oldNormalizationParameter.getNormalizationType() == NormalizationType.POSITIVE) {
                // sharedWithSystem
                normalizationParameter.setSharedBetweenSomeAnalyteTypes(true);
                normalizationParameter.setAnalyteType(AnalyteType.SYSTEM);
                normalizationParameter.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(Lists.newArrayList(AnalyteType.mRNA, AnalyteType.PROTEIN)));
            } else {
                // not sharedWithSystem
                normalizationParameter.setSharedBetweenSomeAnalyteTypes(false);
                // Example: in a GeneProtein experiment, a non-positive parameter in set 0 becomes
                // PROTEIN, and in set 1 it becomes mRNA.
                if(oldNormalizationParameter.getSetNumber() == 0) {
                    normalizationParameter.setAnalyteType(AnalyteType.PROTEIN);
                } else {
                    normalizationParameter.setAnalyteType(AnalyteType.mRNA);
                }
            }
        } else {
            if(oldNormalizationParameter.getSetNumber() == 0 && oldNormalizationParameter.getNormalizationType() == NormalizationType.POSITIVE) {
                normalizationParameter.setSharedBetweenSomeAnalyteTypes(true);
                normalizationParameter.setAnalyteType(AnalyteType.SYSTEM);
                // The shared SYSTEM entry lists every non-system analyte type of the new
                // experiment, copied into a fresh list before being converted to JSON.
                normalizationParameter.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(Lists.newArrayList(analyteTypes)));
            } else {
                normalizationParameter.setSharedBetweenSomeAnalyteTypes(false);
                // Takes the first non-system type, so the experiment must have at least one; every
                // parameter except the set-0 positive one lands on that same type.
                normalizationParameter.setAnalyteType(analyteTypes.get(0));
            }
        }


    }
}
