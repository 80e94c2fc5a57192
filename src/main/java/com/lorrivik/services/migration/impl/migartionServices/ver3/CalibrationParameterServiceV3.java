/*
 * Turns each old subcode normalization parameter into a sample-reference calibration parameter in
 * the current database. migrate loads all old parameters through the temporary-database session.
 * It maps their experiment and lane samples through old-id-to-new-entity maps, translates the
 * subcode number, and saves the results in one transaction. Parameters whose experiment has no
 * mapped counterpart are skipped. The source session is cleared and closed and the caches are
 * reset afterwards, even on failure.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.model.migration.ver3.entity.SubcodeNormalizationParameterV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.Session;

public class CalibrationParameterServiceV3 extends AbstractMigrationServiceVer3<CalibrationParameter> {

	public CalibrationParameterServiceV3(ProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void migrate(MigrationModel model) throws MigrationException {

		File dataSource = model.getTempDBFolder();
		Session sourceSession = this.getSession(dataSource);

		try {
			GenericDao<SubcodeNormalizationParameterV3> genericDao = new GenericDao<>(sourceSession, SubcodeNormalizationParameterV3.class);
			List<SubcodeNormalizationParameterV3> subcodeNormalizationParameterV3s = genericDao.findAll();
			// Map<old ID, new Entity>
			Map<Long, Entity> laneSampleLikenMap = likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
			Map<Long, Entity> experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
			
			DB_SERVICE.wrapWithTransaction(session -> {

				for (SubcodeNormalizationParameterV3 subcodeParameter : subcodeNormalizationParameterV3s) {

					// The object is created before the experiment check, so a skipped parameter's
					// instance is just discarded unsaved.
					CalibrationParameter calibrationParameter = new CalibrationParameter();

					Experiment experiment = (Experiment)experimentLikenMap.get(subcodeParameter.getExperiment().getId());
					if(experiment == null){
						continue;
					}
					List<LaneSampleV3> oldLaneSamples = subcodeParameter.getLanes();
					ArrayList<LaneSample> laneSamples = new ArrayList<>();
					for(LaneSampleV3 oldLaneSAmple : oldLaneSamples) {
						laneSamples.add((LaneSample) laneSampleLikenMap.get(oldLaneSAmple.getId()));
					}
					List<CodesetV3> oldCodesets = subcodeParameter.getExperiment().getCodeset();
					
					// With several codesets, the old subcode number holds an old codeset id. Its
					// position in the old experiment's codeset list picks the new codeset id at
					// the same position in the new experiment's list, so both lists must be in
					// matching order. For example, old [11, 12] and new [40, 41] turn subcode 12
					// into index 1, giving 41. An id that is not in the old list gives indexOf -1,
					// and get(-1) throws IndexOutOfBoundsException.
					if (oldCodesets.size() > 1) {
						
						ArrayList<Long> oldSubcodeNumbers = new ArrayList<>();
						ArrayList<Long> subcodeNumbers = new ArrayList<>();
						
						oldSubcodeNumbers.addAll(oldCodesets.stream().map(CodesetV3::getId).collect(Collectors.toList()));
						subcodeNumbers.addAll(experiment.getCodesets().stream().map(Codeset::getId).collect(Collectors.toList()));
						calibrationParameter.setSubcodeNumber(subcodeNumbers.get(oldSubcodeNumbers.indexOf(subcodeParameter.getSubcodeNumber())));
						
					} else {
						// With one codeset, the number is copied unchanged.
						calibrationParameter.setSubcodeNumber(subcodeParameter.getSubcodeNumber());
					}
					
					calibrationParameter.setBaselineFlag(subcodeParameter.isBaselineFlag());
					// Migrated parameters always start with the batch baseline flag off.
					calibrationParameter.setBatchBaselineFlag(false);
					calibrationParameter.setEnabled(subcodeParameter.isEnabled());
					calibrationParameter.setExperiment(experiment);
					calibrationParameter.setLanes(laneSamples);
					// Every migrated parameter gets the same calibration type, whatever the old
					// settings were.
					calibrationParameter.setCalibrationType(CalibrationType.SAMPLE_REFERENCE_CALIBRATION);

					session.save(calibrationParameter);
				}
			});
		} finally {
			sourceSession.clear();
			sourceSession.close();
			this.clearCaches();
		}
	}
}
