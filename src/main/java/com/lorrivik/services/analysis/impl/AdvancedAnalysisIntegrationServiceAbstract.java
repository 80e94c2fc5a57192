/*
 * Shared base for the R integration services. R settings live in r.properties in the application
 * root, read fresh by getProperties and overwritten whole by saveProperties. checkSavedRHome
 * combines that file with the subclass's validateRHomeDirectory. executeCommand starts a process
 * in a given directory and copies its output and error streams into R.log there through two
 * listener threads sharing one writer. A Swing timer closes the writer once both threads end.
 * getRVersion(File) runs the executable with --version and parses the first "version x.y.z" it
 * prints.
 */
package com.lorrivik.services.analysis.impl;

import com.lorrivik.model.Version;
import com.lorrivik.services.ApplicationInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Timer;

import org.apache.log4j.Logger;

public abstract class AdvancedAnalysisIntegrationServiceAbstract implements AdvancedAnalysisIntegrationService {

    protected static final Logger logger = Logger.getLogger(AdvancedAnalysisIntegrationServiceAbstract.class);


    protected static final String R_PROPERTIES_FILE_NAME = "r.properties";

    /**
     * Needs exactly three numeric parts, for example "version 4.2.2" captures "4.2.2"; "version
     * 4.2" does not match.
     */
    private static final Pattern R_VERSION_PATTERN = Pattern.compile("version (\\d+\\.\\d+\\.\\d+)");

    @Override
    public Properties getProperties() {
        File propertyFile = getPropertyFile();
        return readPropertiesFromFile(propertyFile);
    }

    @Override
    public boolean checkSavedRHome() {

        Object rProperty = getProperties().get(R_HOME);

        if (rProperty == null || !validateRHomeDirectory(rProperty.toString())) {
            return false;
        }

        return true;
    }

    protected void saveProperties(Properties properties) {
        File propertyFile = getPropertyFile();
        savePropertiesToFile(propertyFile, properties);
    }

    protected void executeCommand(final File parentDir, final String[] commandArray) throws IOException {

        final String message = "Execution command: " + commandArray[0] + " " + commandArray[1] + " " + commandArray[2];
        logger.info(message);
        final File logFile = new File(parentDir, "R.log");
        final PrintWriter writer = new PrintWriter(logFile, "UTF-8");
        writer.println(">" + message);
        Runtime runtime = Runtime.getRuntime();

        final Process process = runtime.exec(commandArray, null, parentDir);
        InputStream errorStream = process.getErrorStream();
        InputStream inputStream = process.getInputStream();


        // Both listeners share one writer and are started together, so error and output lines may
        // interleave in the log.
        final StreamListener errorListener = new StreamListener(errorStream, "ERROR", writer);
        final StreamListener outputListener = new StreamListener(inputStream, "OUTPUT", writer);

        outputListener.start();
        errorListener.start();

        // Close the log once both stream listeners have finished
        Timer timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!errorListener.isAlive() && !outputListener.isAlive()) {
                    writer.close();
                }
            }
        });
        // The timer fires on the Swing event thread every 500 ms, and the writer closes at the
        // first tick after both listeners have ended.
        timer.setRepeats(true);
        timer.start();
    }

    /**
     * Runs the given R executable with --version and reads the version from its output, for
     * example "R version 4.2.2 (2022-10-31)"; an empty version when it can't be run or read.
     */
    protected Version getRVersion(File executableFile) {
        // A null executable, as getRightExecutableFile gives without a saved R home, goes straight
        // to the empty version.
        if (executableFile != null) {
            try {
                // stderr is merged into stdout so the version line is found on either stream; the
                // first matching line wins.
                Process process = new ProcessBuilder(executableFile.getAbsolutePath(), "--version").redirectErrorStream(true).start();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        Matcher matcher = R_VERSION_PATTERN.matcher(line);
                        if (matcher.find()) {
                            return Version.parseVersion(matcher.group(1));
                        }
                    }
                }
            } catch (IOException e) {
                logger.error("Could not read the R version of " + executableFile, e);
            }
        }
        // Reached for a null executable, an IOException, or output with no matching line.
        return new Version();
    }

    private void savePropertiesToFile(File propertyFile, Properties properties) {

        try {
            FileOutputStream outputStream = new FileOutputStream(propertyFile);
            properties.store(outputStream, null);
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Properties readPropertiesFromFile(File propertyFile) {

        if (!propertyFile.exists()) {
            return new Properties();
        }

        try {
            FileInputStream inputStream = new FileInputStream(propertyFile);
            Properties properties = new Properties();
            properties.load(inputStream);
            inputStream.close();
            return properties;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return new Properties();
    }

    private File getPropertyFile() {
        // One fixed location used for both reading and writing.
        File appRootDirectory = ApplicationInfo.getAppRootDirectory();
        return new File(appRootDirectory, R_PROPERTIES_FILE_NAME);
    }

}
