/*
 * Windows setup and launch of R. It finds R.exe or Rscript.exe under the saved R home's bin/x64 or
 * bin/i386 directory, choosing by whether the os.arch property contains "64". An R home counts as
 * valid only when both executables exist there. A valid R home is stored as R_HOME in the
 * properties file. Setup also registers R_LIBS as a user environment variable through setx and
 * creates that directory. Scripts run through the inherited executeCommand, with the script's
 * directory as the working directory.
 */
package com.lorrivik.services.analysis.impl;

import com.lorrivik.services.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

public class AdvancedAnalysisIntegrationServiceWin extends AdvancedAnalysisIntegrationServiceAbstract {

    private static final String DEFAULT_R_HOME = "C:/Program Files/R/R-3.1.1";

    private static final String R_EXE = "R.exe";
    private static final String R_SCRIPT_EXE = "Rscript.exe";

    public static final String BIN_X64 = "/bin/x64/";
    public static final String BIN_I386 = "/bin/i386/";

    @Override
    public void runRScriptFromCMD(String pathToRFile, String pathToGeneratedFiles) throws IOException {
        // R_HOME must already be saved, for example by prepareRToWork, because without it
        // getRightExecutableFile returns null.
        File executableFile = getRightExecutableFile(true);
        File rFile = new File(pathToRFile);
        File parentDir = rFile.getParentFile();

        // Only the script's file name is passed, which works because executeCommand starts the
        // process in parentDir. executeCommand also logs exactly these three elements.
        String[] commandArray = new String[]{executableFile.getAbsolutePath(), rFile.getName(), pathToGeneratedFiles};
        logger.info("Run RScript: " + Arrays.toString(commandArray));

        executeCommand(parentDir, commandArray);
    }

    /**
     * Builds the path from the saved R_HOME without checking that the file exists. For example,
     * R_HOME "C:/R" on "amd64" with rScript true gives "C:/R/bin/x64/Rscript.exe". Returns null
     * when no R_HOME is saved.
     */
    public File getRightExecutableFile(boolean rScript) {

        if (getProperties().get(R_HOME) != null) {
            String pathToR = getProperties().get(R_HOME).toString();
            String fileName = rScript ? R_SCRIPT_EXE : R_EXE;
            if (((String) SystemInfo.getSystemProperties().get("os.arch")).contains("64")) {
                return new File(pathToR + BIN_X64 + fileName);
            } else {
                return new File(pathToR + BIN_I386 + fileName);
            }
        }

        return null;
    }

    @Override
    public boolean validateRHomeDirectory(final String rHomeDirectory) {

        if (rHomeDirectory != null) {

            int index = 0;
            String[] expectedFileNames = new String[]{R_SCRIPT_EXE, R_EXE};
            // Filled in the same order as expectedFileNames, with index advancing once per file
            // name.
            Boolean[] result = new Boolean[expectedFileNames.length];

            for (String fileName : expectedFileNames) {

                if (((String) SystemInfo.getSystemProperties().get("os.arch")).contains("64")) {
                    result[index++] = new File(rHomeDirectory + BIN_X64, fileName).exists();
                } else {
                    result[index++] = new File(rHomeDirectory + BIN_I386, fileName).exists();
                }
            }

            for (Boolean res : result) {
                if (!res) {
                    return false;
                }
            }

            // This runs on every successful check, including checks made only through
            // checkSavedRHome. So validating also sets R_LIBS and may create its directory.
            setDefaultRLibs();

            return true;
        }
        return false;
    }

    @Override
    public String getDefaultRHome() {
        return DEFAULT_R_HOME;
    }

    /**
     * mkdir creates only the last path element, and its result is not checked. An IOException from
     * starting setx is logged and not rethrown.
     */
    private void setDefaultRLibs() {
        try {
            addUserVariable(R_LIBS, DEFAULT_R_LIBS);

            File defaultRLibs = new File(DEFAULT_R_LIBS);
            if (!defaultRLibs.exists()) {
                defaultRLibs.mkdir();
            }

        } catch (IOException e) {
            logger.error("Add User Variable Error", e);
        }

    }

    @Override
    public boolean prepareRToWork(String rHome) {

        if (validateRHomeDirectory(rHome)) {
            Properties properties = new Properties();
            properties.put(R_HOME, rHome);
            saveProperties(properties);


            setDefaultRLibs();
            return true;
        }

        return false;
    }

    /**
     * Starts setx and returns without waiting for it or reading its exit status.
     */
    private void addUserVariable(String key, String value) throws IOException {
        Runtime runtime = Runtime.getRuntime();
        String command = "setx " + key + " " + "\"" + value + "\"";
        logger.info("Create user variable: " + command);
        runtime.exec(command);
    }

}
