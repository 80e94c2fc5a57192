/*
 * Locates and checks the R installation on Windows, choosing the bin/x64 or bin/i386 folder by
 * whether the os.arch property contains "64". prepareRToWork validates a candidate R home, stores
 * it as the R_HOME property and sets the R_LIBS user variable. getRightExecutableFile later reads
 * that stored R_HOME to build the path to R.exe or Rscript.exe, which is used to run scripts or to
 * read the R version.
 */
package com.lorrivik.services.analysis.impl;

import com.lorrivik.model.Version;
import com.lorrivik.services.util.SystemInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

public class AdvancedAnalysisIntegrationServiceWin extends AdvancedAnalysisIntegrationServiceAbstract {
	private static final String DEFAULT_R_HOME = "C:/Program Files/R/R-3.3.2";
	private static final String R_EXE = "R.exe";
	private static final String R_SCRIPT_EXE = "Rscript.exe";
	public static final String BIN_X64 = "/bin/x64/";
	public static final String BIN_I386 = "/bin/i386/";

	@Override
	public void runRScriptFromCMD(String pathToRFile, String pathToGeneratedFiles) throws IOException {
		// Passing true selects Rscript.exe rather than R.exe.
		File executableFile = getRightExecutableFile(true);
		File rFile = new File(pathToRFile);
		File parentDir = rFile.getParentFile();
		// The script is named only by its file name, with its parent directory passed separately
		// to executeCommand, and the generated-files path follows as the script's argument.
		String[] commandArray = new String[] { executableFile.getAbsolutePath(), rFile.getName(), pathToGeneratedFiles };
		logger.info("Run RScript: " + Arrays.toString(commandArray));
		executeCommand(parentDir, commandArray);
	}

	@Override
	public Version getRVersion() {
		return super.getRVersion(getRightExecutableFile(false));
	}

	/**
	 * Returns null when no R_HOME property is stored. For example, R_HOME "C:/R" on arch "amd64"
	 * with rScript true gives "C:/R/bin/x64/Rscript.exe", while arch "x86" gives
	 * "C:/R/bin/i386/Rscript.exe".
	 */
	public File getRightExecutableFile(boolean rScript) {
		if (getProperties().get("R_HOME") != null) {
			String pathToR = getProperties().get("R_HOME").toString();
			String fileName = rScript ? R_SCRIPT_EXE : R_EXE;
			if (SystemInfo.getSystemProperties().get("os.arch").contains("64")) {
				return new File(pathToR + BIN_X64 + fileName);
			} else {
				return new File(pathToR + BIN_I386 + fileName);
			}
		} else {
			return null;
		}
	}

	@Override
	public boolean validateRHomeDirectory(String rHomeDirectory) {
		// A null directory is rejected; otherwise both executables must exist in the
		// architecture's bin folder.
		if (rHomeDirectory != null) {
			int index = 0;
			String[] expectedFileNames = new String[] { R_SCRIPT_EXE, R_EXE };
			// Filled in the same order as expectedFileNames, one flag per file.
			Boolean[] result = new Boolean[expectedFileNames.length];
			for (String fileName : expectedFileNames) {
				if (SystemInfo.getSystemProperties().get("os.arch").contains("64")) {
					result[index++] = (new File(rHomeDirectory + BIN_X64, fileName)).exists();
				} else {
					result[index++] = (new File(rHomeDirectory + BIN_I386, fileName)).exists();
				}
			}
			for (Boolean res : result) {
				if (!res) {
					return false;
				}
			}
			// Validation that succeeds also sets R_LIBS and creates its folder as a side effect.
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
	 * An IOException from setx is logged rather than thrown. mkdir creates only the last path
	 * level, so the folder is not made if its parent is missing.
	 */
	private void setDefaultRLibs() {
		try {
			addUserVariable("R_LIBS", DEFAULT_R_LIBS);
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
			// The saved Properties holds only R_HOME.
			properties.put("R_HOME", rHome);
			saveProperties(properties);
			setDefaultRLibs();
			return true;
		}
		return false;
	}

	// Persists an environment variable for the current Windows user via setx
	private void addUserVariable(final String key, final String value) throws IOException {
		Runtime runtime = Runtime.getRuntime();
		String command = "setx " + key + " \"" + value + "\"";
		logger.info("Create user variable: " + command);
		runtime.exec(command);
	}
}
