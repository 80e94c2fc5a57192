package com.lorrivik.services.analysis.impl;

import com.lorrivik.model.Version;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Properties;

public class AdvancedAnalysisIntegrationServiceMac extends AdvancedAnalysisIntegrationServiceAbstract {

    private static final String DEFAULT_R_HOME = "/Library/Frameworks/R.framework/";

    public static final String R_SCRIPT_APP = "Rscript";
    public static final String R_APP = "R";

    @Override
    public void runRScriptFromCMD(String pathToRFile, String pathToGeneratedFiles) throws IOException {

        File rFile = new File(pathToRFile);
        File parentDir = rFile.getParentFile();

        // Always uses Rscript under the fixed default R home, not a saved R home.
        String[] commandArray =  new String[]{DEFAULT_R_HOME + "/Versions/Current/Resources/bin/" +
                R_SCRIPT_APP, rFile.getName(), pathToGeneratedFiles};

        logger.info("Run RScript: " + Arrays.toString(commandArray));

        executeCommand(parentDir, commandArray);
    }

    @Override
    public Version getRVersion() {
        return getRVersion(new File(DEFAULT_R_HOME + "/Versions/Current/Resources/bin/" + R_APP));
    }

    @Override
    public boolean validateRHomeDirectory(final String rHomeDirectory) {

        if (rHomeDirectory != null) {

            int index = 0;
            String[] expectedFileNames = new String[] { R_SCRIPT_APP, R_APP };
            Boolean[] result = new Boolean[expectedFileNames.length];

            for (String fileName : expectedFileNames) {
                // Checks for both executables under "<home>/Resources"; any one missing fails the
                // check.
                result[index++] = new File(rHomeDirectory + "/Resources", fileName).exists();
            }

            for (Boolean res : result) {
                if (!res) {
                    return false;
                }
            }

            // Passing validation also rewrites Renviron.site, so a check has side effects.
            setDefaultRLibs();

            return true;
        }
        return false;
    }

    @Override
    public String getDefaultRHome() {
        return DEFAULT_R_HOME;
    }

    private void setDefaultRLibs() {

        File rHomeDirectory = new File(DEFAULT_R_HOME + "/Resources/etc/");
        File rEnviron = new File(rHomeDirectory, "Renviron.site");

        try {

            // FileWriter below truncates the file anyway, so this step leaves the result the same.
            if (rEnviron.exists()) {
                PrintWriter writer = new PrintWriter(rEnviron);
                writer.print("");
                writer.close();
            }

            BufferedWriter writer = new BufferedWriter(new FileWriter(rEnviron));
            writer.write("R_LIBS=" + DEFAULT_R_LIBS);
            writer.close();


            File defaultRLibs = new File(DEFAULT_R_LIBS);
            if (!defaultRLibs.exists()) {
                defaultRLibs.mkdir();
            }


        } catch (IOException e) {
            logger.error("Set Default R_LIBS Error", e);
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

}
