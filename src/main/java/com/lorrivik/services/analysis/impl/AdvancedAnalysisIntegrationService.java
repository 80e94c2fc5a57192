package com.lorrivik.services.analysis.impl;

import com.lorrivik.model.Version;
import com.lorrivik.services.ApplicationInfo;

import java.io.IOException;
import java.util.Properties;

/**
 * Finds, checks and runs an R installation, with one implementation per platform.
 */
public interface AdvancedAnalysisIntegrationService {


    String R_HOME = "R_HOME";

    String R_LIBS = "R_LIBS";

    /**
     * Worked out once when the interface is loaded, from the user directory at that moment.
     */
    String DEFAULT_R_LIBS = ApplicationInfo.getUserDirectory() + "/.RLibrary";

    void runRScriptFromCMD(String pathToRFile, String pathToGeneratedFiles) throws IOException;

    boolean validateRHomeDirectory(final String rHomeDirectory);

    String getDefaultRHome();

    Properties getProperties();

    boolean prepareRToWork(String rHome);

    boolean checkSavedRHome();

    /**
     * The version of the R installation in use; an empty version when it can't be found.
     */
    Version getRVersion();

}
