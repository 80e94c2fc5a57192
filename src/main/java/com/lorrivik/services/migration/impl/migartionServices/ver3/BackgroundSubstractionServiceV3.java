/*
 * Copies every background-subtraction parameter from the old-format temporary database into the
 * current database. migrate reads all old parameters through a source session. It resolves each
 * parameter's experiment, lanes and codeset records through old-id-to-new-entity maps from
 * likenEntitiesMapFactory, and saves one new parameter per old one inside a single transaction.
 * Parameters whose experiment has no mapped counterpart are skipped. fillAnalyteType decides, from
 * the old background type and the type of the old experiment's first codeset, whether the new
 * parameter is shared between analyte types and which ones. The source session is cleared and
 * closed and the caches are reset in a finally block, so this happens even when migration throws.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.google.common.collect.Lists;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.BackgroundType;
import com.lorrivik.model.migration.ver3.CodesetType;
import com.lorrivik.model.migration.ver3.entity.BackgroundParameterV3;
import com.lorrivik.model.migration.ver3.entity.CodesetRecordV3;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.BobtailedCodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

public class BackgroundSubstractionServiceV3 extends AbstractMigrationServiceVer3 {

	public BackgroundSubstractionServiceV3(ProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void migrate(MigrationModel model) throws MigrationException {

		// The old data lives in the temporary database folder, and this session reads it; the new
		// entities are written through the session handed to the transaction lambda.
		File dataSource = model.getTempDBFolder();
		Session sourceSession = this.getSession(dataSource);

		try {

			GenericDao<BackgroundParameterV3> oldBackgroundParameterGenericDao = new GenericDao<>(sourceSession, BackgroundParameterV3.class);
			List<BackgroundParameterV3> oldBackgroundParameters = oldBackgroundParameterGenericDao.findAll();
			// old Id as key and new entity
			Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
			// Values in this map are BobtailedCodesetRecord, not CodesetRecord; only their id is
			// used, to load the real record in the target session below.
			Map<Long, Entity> codesetRecordLikenMap = likenEntitiesMapFactory.getMap(BobtailedCodesetRecord.class, dataSource);
			Map<Long, Entity> laneLikenMap = likenEntitiesMapFactory.getMap(Lane.class, dataSource);
			
			// All new parameters are saved in one transaction, using the session passed to the
			// lambda rather than sourceSession.
			DB_SERVICE.wrapWithTransaction(session -> {

				for (BackgroundParameterV3 oldBackgroundParameter : oldBackgroundParameters) {

					Experiment experiment = (Experiment) experimentLikenMap.get(oldBackgroundParameter.getExperiment().getId());
					if(experiment == null){
						continue;
					}
					
					ArrayList<Lane> lanes = new ArrayList<>();
					HashSet<CodesetRecord> codesetRecords = new HashSet<>();
					List<LaneV3> oldLanes = oldBackgroundParameter.getLanes();
					Set<CodesetRecordV3> oldCodesetRecords = oldBackgroundParameter.getCodesetRecords();
					
					for(LaneV3 oldLane : oldLanes) {
						lanes.add((Lane) laneLikenMap.get(oldLane.getId()));
					}
					for (CodesetRecordV3 oldCodesetRecord : oldCodesetRecords) {
						BobtailedCodesetRecord bobtailedCodesetRecord = (BobtailedCodesetRecord) codesetRecordLikenMap.get(oldCodesetRecord.getId());
						// session.load gives a CodesetRecord reference tied to the target session,
						// so the saved parameter points at a record of that session instead of the
						// bobtailed copy.
						codesetRecords.add(session.load(CodesetRecord.class, bobtailedCodesetRecord.getId()));
					}
					
					BackgroundParameter backgroundParameter = new BackgroundParameter();
					
					
					// The analyte fields are set first and are then left untouched by the setters
					// below.
					fillAnalyteType(oldBackgroundParameter, backgroundParameter, experiment);

					backgroundParameter.setLanes(lanes);
					backgroundParameter.setCodesetRecords(codesetRecords);
					backgroundParameter.setExperiment(experiment);
					// The type is mapped by enum constant name; every old background type has a
					// same-named new one.
					backgroundParameter.setEnabled(oldBackgroundParameter.isEnabled());
					backgroundParameter.setType(com.lorrivik.model.BackgroundType.valueOf(oldBackgroundParameter.getType().name()));
					backgroundParameter.setUserDefinableValue(oldBackgroundParameter.getUserDefinableValue());
					backgroundParameter.setUserDefinedStdv(oldBackgroundParameter.getUserDefinedStdv());
					// The calculation type is converted by constant name as well; Enum.valueOf
					// throws IllegalArgumentException for a name with no new constant.
					backgroundParameter.setCalculationType(BackgroundCalculationType.valueOf(oldBackgroundParameter.getCalculationType().name()));
					backgroundParameter.setUserDefinableMultiplier(oldBackgroundParameter.getUserDefinableMultiplier());
					
					session.save(backgroundParameter);
				}
			});
		} finally {
			// Clearing before closing drops every old entity loaded from the temporary database;
			// clearCaches then resets the service's cached state.
			sourceSession.clear();
			sourceSession.close();
			this.clearCaches();
		}
	}

	/**
	 * Sets the sharing flag and analyte types on the new parameter. BlankLine and
	 * UserDefinableValue parameters only get sharing set to false. Every other parameter depends
	 * on the old experiment's first codeset: miRGE gives a SYSTEM parameter shared by mRNA and
	 * miRNA. GeneProtein makes the old parameter with the highest id a non-shared PROTEIN
	 * parameter and every other one SYSTEM shared by mRNA; for example, with old ids 5 and 9, id 9
	 * becomes PROTEIN and id 5 becomes mRNA-shared. Any other codeset type shares SYSTEM across
	 * the experiment's non-system analyte types.
	 */
	private void fillAnalyteType(BackgroundParameterV3 oldBackgroundParameter, BackgroundParameter backgroundParameter, Experiment experiment) {
		
		List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);
		// System analyte types are removed so the shared list names only real analytes; this list
		// is used only by the final fallback branch.
		analyteTypes = AnalyteTypeUtil.excludeSystemAnalyteType(analyteTypes);
		final ExperimentV3 oldExperimnet = oldBackgroundParameter.getExperiment();
		
		if (oldBackgroundParameter.getType() != BackgroundType.BlankLine &&
				oldBackgroundParameter.getType() != BackgroundType.UserDefinableValue) {
			
			// Only the first codeset is examined, so the old experiment must have at least one
			// codeset or get(0) throws.
			if (oldExperimnet.getCodeset().get(0).getCodesetType() == CodesetType.miRGE) {
				
				backgroundParameter.setSharedBetweenSomeAnalyteTypes(true);
				backgroundParameter.setAnalyteType(AnalyteType.SYSTEM);
				backgroundParameter.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(Lists.newArrayList(AnalyteType.mRNA, AnalyteType.miRNA)));
				
			} else if (oldExperimnet.getCodeset().get(0).getCodesetType() == CodesetType.GeneProtein){
				
				// This is the old experiment's own list, so the sort below reorders it in place.
				List<BackgroundParameterV3> oldExperimentBP = oldExperimnet.getBackgroundParameterV3s();
				// highest id first
				oldExperimentBP.sort((o1, o2) -> Long.compare(o2.getId(), o1.getId()));
				// After the descending sort, index 0 holds the highest id, so exactly one
				// parameter per GeneProtein experiment takes the PROTEIN branch.
				if (oldExperimentBP.get(0).getId() == oldBackgroundParameter.getId()) {
					
					backgroundParameter.setSharedBetweenSomeAnalyteTypes(false);
					backgroundParameter.setAnalyteType(AnalyteType.PROTEIN);
					
				} else {
					
					backgroundParameter.setSharedBetweenSomeAnalyteTypes(true);
					backgroundParameter.setAnalyteType(AnalyteType.SYSTEM);
					backgroundParameter.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(Lists.newArrayList(AnalyteType.mRNA)));
				}
			} else {
				backgroundParameter.setSharedBetweenSomeAnalyteTypes(true);
				backgroundParameter.setAnalyteType(AnalyteType.SYSTEM);
				backgroundParameter.setAnalyteTypesAsString(AnalyteTypeUtil.toJSON(Lists.newArrayList(analyteTypes)));
			}
		} else {
			// No analyte type or analyte list is set on this path.
			backgroundParameter.setSharedBetweenSomeAnalyteTypes(false);
		}
	}
}
