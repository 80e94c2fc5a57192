/*
 * Looks up an experiment's analyses through named Hibernate queries and deletes analyses together
 * with their files on disk. The two finders pass a query name and a QueryCustomizer to the
 * inherited selectList and selectObject, which bind the experiment and name parameters.
 * deleteAnalyzes opens one session for the whole list but gives each analysis its own transaction.
 * Within that transaction it removes the analysis's data cube files and cluster output, removes
 * the output folder if nothing is left in it, and then deletes the entity.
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
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AnalysisDataServiceImpl extends AbstractService implements AnalysisDataService {
   private static final Logger LOGGER = Logger.getLogger(AnalysisDataServiceImpl.class);

   public AnalysisDataServiceImpl(SessionProvider sessionProvider) {
      super(sessionProvider);
   }

   @Override
   public List<Analysis> findAnalyzesByExperiment(Experiment experiment) {
      return selectList("findAnalyzesByExperiment", new AbstractService.QueryCustomizer() {
         @Override
         public void setParameters(final Query query) {
            query.setParameter("experiment", experiment);
         }
      });
   }

   @Override
   public Analysis findAnalysesByName(final String name, final Experiment experiment) {
      return (Analysis) selectObject("findAnalysisByNameInExperiment", new QueryCustomizer() {
         @Override
         public void setParameters(Query query) {
            query.setParameter("experiment", experiment);
            query.setParameter("name", name);
         }
      });
   }

   @Override
   public void deleteAnalyzes(List<Analysis> analyzes) {
      // Each analysis commits on its own, so if one fails, the ones before it stay deleted and the
      // rest are not attempted. Files already removed for the failing analysis are not restored by
      // the rollback.
      Session session = openSession();
      try {
         for (Analysis analysis : analyzes) {
            Transaction transaction = session.beginTransaction();
            try {
               LOGGER.info("Deleting analysis: " + analysis.getName());
               // The data cube's parent folder is taken before its files are deleted, so it can be
               // removed at the end if nothing is left in it.
               File outDir = FileUtil.getActualFile(analysis.getPathToDataCube()).getParentFile();
               FileUtil.deleteFile(FileUtil.getActualFile(analysis.getPathToDataCube()));
               FileUtil.deleteFile(FileUtil.getActualFile(analysis.getPathToInitialDataCube()));
               if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
                  FileUtil.deleteFile(FileUtil.getActualFile(analysis.getPathToClusterFiles()).getParentFile()); // delete cluster tree view folder
               }
               else {
                  // Only the part from "/analysis/" onward is resolved, so "a/b/analysis/x/c.txt"
                  // becomes "/analysis/x/c.txt". A path without that marker makes indexOf return
                  // -1, substring then throws, and the analysis is rolled back.
                  String pathToClusterFiles = analysis.getPathToClusterFiles();
                  int index = pathToClusterFiles.indexOf("/analysis/");
                  String cutPath = pathToClusterFiles.substring(index);
                  FileUtil.deleteFile(FileUtil.getActualFile(cutPath)); // delete cluster files from cluster folder
               }
               // listFiles returns null when the folder is missing or cannot be read, and such a
               // folder is left in place.
               File[] files = outDir.listFiles();
               if (files != null && files.length == 0) {
                  FileUtil.deleteFile(outDir);
               }
               session.delete(analysis);
               transaction.commit();
            }catch (Exception e){
              transaction.rollback();
              throw new RuntimeException(e);
            }
         }
      } finally {
         session.close();
      }
   }

}
