/*
 * Reads and deletes Analysis entities through Hibernate, with lookups by experiment or by name
 * running through named queries. Deleting an analysis also removes its data cube files and cluster
 * output from disk. The list-only deleteAnalyzes opens its own session and transaction and passes
 * them to the session overload. It commits on success, rolls back and rethrows as RuntimeException
 * on any exception, and always closes the session.
 */
package com.lorrivik.services.analysis.impl;

import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AnalysisDataServiceImpl extends AbstractService implements AnalysisDataService {
	private static final Logger LOGGER = Logger.getLogger(AnalysisDataServiceImpl.class);

	public AnalysisDataServiceImpl(SessionProvider sessionProvider) {
		super(sessionProvider);
	}

	@Override
	public List<Analysis> findAnalyzesByExperiment(Experiment experiment) {
		return selectList("findAnalyzesByExperiment", query -> query.setParameter("experiment", experiment));
	}

	@Override
	public List<Analysis> findAnalyzesByExperiment(Experiment experiment, Session session) {
		// Same query as the overload above, but run in the caller's session.
		return selectList("findAnalyzesByExperiment", query -> query.setParameter("experiment", experiment), session);
	}

	@Override
	public Analysis findAnalysesByName(String name, Experiment experiment) {
		// The name is matched only within the given experiment.
		return (Analysis) selectObject("findAnalysisByNameInExperiment", query -> {
			query.setParameter("experiment", experiment);
			query.setParameter("name", name);
		});
	}

	@Override
	public void deleteAnalyzes(List<Analysis> analyzes) {
		Session session = openSession();
		Transaction transaction = session.beginTransaction();
		try {
			deleteAnalyzes(analyzes, session);
			transaction.commit();
		} catch (Exception e) {
			// Only the database deletes are rolled back; files already removed from disk stay
			// deleted.
			transaction.rollback();
			throw new RuntimeException(e);
		} finally {
			session.close();
		}
	}

	@Override
	public void deleteAnalyzes(List<Analysis> analyzes, Session session) {
		for (Analysis analysis : analyzes) {
			LOGGER.info("Deleting analysis: " + analysis.getName());
			// The output folder is captured before its files are deleted, so it can be checked for
			// emptiness afterwards.
			File outDir = FileUtil.getActualFile(analysis.getPathToDataCube()).getParentFile();
			FileUtil.deleteFile(FileUtil.getActualFile(analysis.getPathToDataCube()));
			FileUtil.deleteFile(FileUtil.getActualFile(analysis.getPathToInitialDataCube()));
			if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
				// For advanced analyses, the whole folder holding the cluster files is deleted.
				FileUtil.deleteFile(FileUtil.getActualFile(analysis.getPathToClusterFiles()).getParentFile());
			} else {
				// Only the part starting at "/analysis/" is resolved against the actual data location
				String pathToClusterFiles = analysis.getPathToClusterFiles();
				int index = pathToClusterFiles.indexOf("/analysis/");
				// For example, "/data/x/analysis/a1/c.csv" becomes "/analysis/a1/c.csv". A path
				// without "/analysis/" gives index -1, and substring then throws.
				String cutPath = pathToClusterFiles.substring(index);
				FileUtil.deleteFile(FileUtil.getActualFile(cutPath));
			}
			File[] files = outDir.listFiles();
			// listFiles returns null when outDir no longer exists, so only a folder that still
			// exists and is empty is removed.
			if (files != null && files.length == 0) {
				FileUtil.deleteFile(outDir);
			}
			// The entity is removed in the given session; committing is up to the caller.
			session.delete(analysis);
		}
	}
}
