/*
 * Copies every old clustering parameter row into the current database field by field, inside one
 * transaction, with no filtering by experiment or other lookup. Each new entity is registered in
 * ClusteringParametersLikenService under the old id once it is saved. The temporary-database
 * session is cleared and closed and the caches are reset in a finally block.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.ClusteringParametersV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.ClusteringParametersLikenService;

import java.io.File;
import java.util.List;

import org.hibernate.Session;

public class ClusteringParametersMigrationServiceV3 extends AbstractMigrationServiceVer3<ClusteringParameters> {

	public ClusteringParametersMigrationServiceV3(ProgressMonitor monitor) {
		super(monitor);
	}

	@Override
	public void migrate(MigrationModel model) throws MigrationException {

		File dataSource = model.getTempDBFolder();
		Session sourceSession = this.getSession(dataSource);

		try {
			GenericDao<ClusteringParametersV3> clusteringParametersV3OldGenericDaoOld = new GenericDao<>(sourceSession, ClusteringParametersV3.class);
			List<ClusteringParametersV3> oldClusteringParametersV3 = clusteringParametersV3OldGenericDaoOld.findAll();
			DB_SERVICE.wrapWithTransaction(session -> {

				for (ClusteringParametersV3 oldClusteringParameters : oldClusteringParametersV3) {

					ClusteringParameters clusteringParameters = new ClusteringParameters();

					clusteringParameters.setFeatureAnnotations(oldClusteringParameters.getFeatureAnnotations());
					clusteringParameters.setLinkageType(oldClusteringParameters.getLinkageType());
					clusteringParameters.setMetricType(oldClusteringParameters.getMetricType());
					clusteringParameters.setSampleAnnotations(oldClusteringParameters.getSampleAnnotations());
					clusteringParameters.setUseClusterSortingForGeneData(oldClusteringParameters.getUseClusterSortingForGeneData());
					clusteringParameters.setUseClusterSortingForNormalizedData(oldClusteringParameters.getUseClusterSortingForNormalizedData());
					clusteringParameters.setUseProbeLevel(oldClusteringParameters.getUseProbeLevel());
					clusteringParameters.setZScoreType(oldClusteringParameters.getZScoreType());
					// The entity is saved before it is registered, so the map holds an entity that
					// is already persistent in the target session.
					session.save(clusteringParameters);

					// The map entry links the old id to the new entity, so other code can
					// translate references to this row.
					ClusteringParametersLikenService.addToMap(oldClusteringParameters.getId(), clusteringParameters);
				}
			});
		} finally {
			sourceSession.clear();
			sourceSession.close();
			this.clearCaches();
		}
	}
}
