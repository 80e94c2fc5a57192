/*
 * Picks the ordered list of migration steps for a data source. getDataSourceVersion scans the
 * model's temporary database folder for version marker files and turns the highest leading digit
 * into a DataSourceVersion. getServices maps that version to a fixed sequence of services, each
 * given the same progress monitor. The list order is the run order, since MigrationExecutor calls
 * migrate on each element in turn.
 */
package com.lorrivik.services.migration;

import com.lorrivik.model.migration.DataSourceVersion;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.impl.migartionServices.BuildExperimentsMigrationService;
import com.lorrivik.services.migration.impl.migartionServices.ver1.CombinedDataMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.ConditionMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.ExperimentMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.LevelAndFactorMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.NormalizationParameterMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.RCCAndRLFMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.RatioDataMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.RatioParameterMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver1.StudyMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver3.AnalysisFilesMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.AnalysisMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.BackgroundSubstractionServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.CalibrationParameterServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.ClusteringParametersMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.CombinedDataMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.ConditionMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.ExperimentMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.LaneSampleMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.LevelAndFactorMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.MergedLaneMigrationService;
import com.lorrivik.services.migration.impl.migartionServices.ver3.MergedLaneSampleMigrationService;
import com.lorrivik.services.migration.impl.migartionServices.ver3.MultiRLFExperimentMigrationService;
import com.lorrivik.services.migration.impl.migartionServices.ver3.NormalizationParameterMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.RCCAndRLFMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.RatioDataMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.RatioParameterMigrationServiceV3;
import com.lorrivik.services.migration.impl.migartionServices.ver3.StudyMigrationServiceV3;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MigrationServiceFactory {

    /**
     * A file counts as a version marker if its name contains any of these three strings anywhere,
     * not just as the extension.
     */
    private static final String MARKER_1 = ".agr";
    private static final String MARKER_2 = ".cmr";
    private static final String MARKER_3 = ".ptc";
    private static final String DATA_SOURCE_VERSION_MARKER_NOT_FOUND = "Data Source version marker not found";
    private static final String NO_SERVICE = "Service not implemented";

    /**
     * Returns a fresh instance on each call; the class holds no instance state, so instances are
     * interchangeable.
     */
    public static MigrationServiceFactory factory() {
        return new MigrationServiceFactory();
    }

    /**
     * MigrationException is thrown here without a throws clause, so it must be an unchecked
     * exception.
     */
    public static DataSourceVersion getDataSourceVersion(File dataSource) {
        int version = -1;
        // list() returns null when the path is not a readable directory, and Arrays.asList then
        // fails with NullPointerException.
        for (String fileName : Arrays.asList(dataSource.list())) {
            if (fileName.contains(MARKER_1) || fileName.contains(MARKER_2) || fileName.contains(MARKER_3)) {
                // The first character of the marker's name is read as a digit and shifted to a
                // zero-based index: "3data.ptc" gives 3 - 1 = 2, while a non-digit first character
                // throws NumberFormatException.
                int currentVersion = Integer.valueOf(String.valueOf(fileName.charAt(0))) - 1;
                // With several markers the highest index wins; for example, files starting with 1
                // and 3 give index 2.
                if (currentVersion > version) {
                    version = currentVersion;
                }
            }
        }

        // No marker leaves -1, as does a name starting with 0, and digits past the last enum
        // constant are rejected instead of indexing out of bounds.
        if (version == -1 || version >= DataSourceVersion.values().length) {
            throw new MigrationException(DATA_SOURCE_VERSION_MARKER_NOT_FOUND);
        }
        return DataSourceVersion.values()[version];
    }

    public List<MigrationService> getServices(MigrationModel model, ProgressMonitor monitor)
            throws MigrationException {
        File dataSource = model.getTempDBFolder();
        List<MigrationService> result = new ArrayList<>();
        // Version 2 and 3 sources share one pipeline below; any value not listed falls to default
        // and throws.
        switch (getDataSourceVersion(dataSource)) {
            case NSOLVER_1:
                // Order matters: services run exactly in this sequence, ending with the
                // experiment-building step.
                result.add(new RCCAndRLFMigrationServiceV1(monitor));
                result.add(new StudyMigrationServiceV1(monitor));
                result.add(new ExperimentMigrationServiceV1(monitor));
                result.add(new LevelAndFactorMigrationServiceV1(monitor));
                result.add(new CombinedDataMigrationServiceV1(monitor));
                result.add(new ConditionMigrationServiceV1(monitor));
                result.add(new RatioParameterMigrationServiceV1(monitor));
                result.add(new RatioDataMigrationServiceV1(monitor));
                result.add(new NormalizationParameterMigrationServiceV1(monitor));
                result.add(new BuildExperimentsMigrationService(monitor));
                return result;
            case NSOLVER_2:
            case NSOLVER_3:
                // The same first nine step types as version 1, using their V3 variants, come
                // before the extra lane, merge and analysis steps.
                result.add(new RCCAndRLFMigrationServiceV3(monitor));
                result.add(new StudyMigrationServiceV3(monitor));
                result.add(new ExperimentMigrationServiceV3(monitor));
                result.add(new LevelAndFactorMigrationServiceV3(monitor));
                result.add(new CombinedDataMigrationServiceV3(monitor));
                result.add(new ConditionMigrationServiceV3(monitor));
                result.add(new RatioParameterMigrationServiceV3(monitor));
                result.add(new RatioDataMigrationServiceV3(monitor));
                result.add(new NormalizationParameterMigrationServiceV3(monitor));
                result.add(new BackgroundSubstractionServiceV3(monitor));
                result.add(new LaneSampleMigrationServiceV3(monitor));
                result.add(new CalibrationParameterServiceV3(monitor));
                // This is the first experiment build, before the lane merges; a second instance
                // runs after the multi-RLF step.
                result.add(new BuildExperimentsMigrationService(monitor));
                result.add(new MergedLaneMigrationService(monitor));
                result.add(new MergedLaneSampleMigrationService(monitor));
                result.add(new MultiRLFExperimentMigrationService(monitor));
                // runs a second time, after the lane merges
                result.add(new BuildExperimentsMigrationService(monitor));
                // The clustering and analysis steps come after the second experiment build.
                result.add(new ClusteringParametersMigrationServiceV3(monitor));
                result.add(new AnalysisMigrationServiceV3(monitor));
                result.add(new AnalysisFilesMigrationServiceV3(monitor));
                return result;
            default:
                throw new MigrationException(NO_SERVICE);
        }
    }
}
