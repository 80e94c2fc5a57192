/*
 * Static holder of application identity constants and the per-user folders the application uses.
 * Folders derive from the user.home property and the OS: on Windows they sit under
 * AppData/Roaming/<suffix>, elsewhere in a hidden "." + suffix folder. The current suffix is
 * mutable static state read on every call, so setCurrentAppFileFolderSuffix moves every later
 * root, data and db path. Separate getters build the fixed roots of earlier layouts. Some getters
 * create the folder they return, others only build a path.
 */
package com.lorrivik.services;

import com.google.common.io.Resources;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.SystemInfo;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Application properties provider
 */
public final class ApplicationInfo {
	private static final Logger LOGGER = Logger.getLogger(ApplicationInfo.class);
	public static final String APP_NAME = "nSolver Analysis Software 4.0";
	public static final String FILE_APP_NAME = "nSolver4";
	public static final String FILE_APP_NAME_V1 = "nSolver Analysis Software";
	public static final String FILE_APP_NAME_V2 = "nSolver2";
	public static final String FILE_APP_NAME_V3 = "nSolver3";

	public static final String APP_VERSION = "4.0";
	public static final String APP_BUILD = "70";

	public static final String VENDOR_NAME = "Acme Vendor Corp.";
	public static final String VENDOR_URL = "http://www.vendor.example";
	public static final String MIGRATION = "/migration";

	/**
	 * Public and non-final, so any code can switch it at runtime.
	 */
	public static boolean DEBUGGING_MODE = false;
	/**
	 * Read by getRootDirectory on every call, so changing it redirects all derived folders.
	 */
	private static String currentAppFileFolderSuffix = FILE_APP_NAME;
	/**
	 * Used for the full app name and for the Windows legacy root.
	 */
	private static String legacyAppFileFolderSuffix = FILE_APP_NAME_V1;

	public static String getFullAppName() {
		// Built from the legacy suffix rather than APP_NAME, then a space, the version, a dot and
		// the build: with the shown constants the tail is " 4.0.70".
		return legacyAppFileFolderSuffix + " " + APP_VERSION + '.' + APP_BUILD;
	}

	public static File getDataBaseRootDirectory(boolean createIfNotExists) {
		File rootDirectory = getRootDirectory();
		if (createIfNotExists) {
			// Only the root folder is created; the db subfolder returned below is not.
			FileUtil.createDirectoryIfNotExists(rootDirectory);
		}
		return new File(rootDirectory, "db");
	}

	public static File getRPluginsDirectory() {
		File rootDirectory = getRootDirectory();
		// Path only; nothing is created here.
		return new File(rootDirectory, "pipelines/r");
	}

	public static File getDataFilesRootDirectory() {
		File result = new File(getRootDirectory(), "data");
		FileUtil.createDirectoryIfNotExists(result);
		return result;
	}

	public static File getAppRootDirectory() {
		File result = getRootDirectory();
		FileUtil.createDirectoryIfNotExists(result);
		return result;
	}

	public static File getDefaultUserDocumentsDirectory() {
		File result = new File(getUserDirectory(), "Documents");
		FileUtil.createDirectoryIfNotExists(result);
		return result;
	}

	/**
	 * Empty on URISyntaxException or when the resource is not a file URI (e.g. packaged in a jar);
	 * a missing resource makes Resources.getResource throw
	 * instead.
	 */
	public static Optional<File> getMigrationScriptsDirectory() {
		try {
			// The leading slash makes the lookup start at the classpath root rather than this
			// class's package.
			URI resource = Resources.getResource(ApplicationInfo.class, MIGRATION).toURI();
			if (!"file".equalsIgnoreCase(resource.getScheme())) {
				LOGGER.info("Migration Scripts Directory was not found");
				return Optional.empty();
			}
			return Optional.of(new File(resource));
		} catch (URISyntaxException e) {
			LOGGER.info("Migration Scripts Directory was not found");
		}
		return Optional.empty();
	}

	private static File getRootDirectory() {
		final boolean isWindows = SystemInfo.isWindowsOS();
		final String userDirectory = getUserDirectory();
		if (isWindows) {
			// Forward slashes are accepted by java.io.File on Windows too.
			return new File(userDirectory, "AppData/Roaming/" + getCurrentAppFileFolderSuffix());
		}
		return new File(userDirectory, "." + getCurrentAppFileFolderSuffix());
	}

	public static File getRootDirectoryForVersion1() {
		if (SystemInfo.isWindowsOS()) {
			return new File(getUserDirectory(), "AppData/Roaming/" + FILE_APP_NAME_V1);
		}
		return new File(getUserDirectory(), "." + FILE_APP_NAME_V1);
	}

	public static File getRootDirectoryForVersion2() {
		if (SystemInfo.isWindowsOS()) {
			return new File(getUserDirectory(), "AppData/Roaming/" + FILE_APP_NAME_V2);
		}
		return new File(getUserDirectory(), "." + FILE_APP_NAME_V2);
	}

	public static File getRootDirectoryForVersion3() {
		if (SystemInfo.isWindowsOS()) {
			return new File(getUserDirectory(), "AppData/Roaming/" + FILE_APP_NAME_V3);
		}
		return new File(getUserDirectory(), "." + FILE_APP_NAME_V3);
	}

	public static File getLegacyRootDirectory() {
		final boolean isWindows = SystemInfo.isWindowsOS();
		final String userDirectory = getUserDirectory();
		if (isWindows) {
			return new File(userDirectory, "AppData/Roaming/" +getLegacyAppFileFolderSuffix());
		}
		// Outside Windows the legacy root is a fixed absolute path that ignores both the home
		// directory and the legacy suffix.
		return new File("/Applications/nSolverAnalysisSoftware1.1.app");
	}

	public static String getUserDirectory() {
		final String propertyName = "user.home";
		return System.getProperty(propertyName);
	}

	private ApplicationInfo() {
		// utility
	}

	public static String getCurrentAppFileFolderSuffix() {
		return currentAppFileFolderSuffix;
	}

	public static String getLegacyAppFileFolderSuffix() {
		return legacyAppFileFolderSuffix;
	}

	/**
	 * Sets the folder name suffix used to locate the application root directory.
	 */
	public static void setCurrentAppFileFolderSuffix(String currentAppFileFolderSuffix) {
		// No validation is done; every later root, data and db path is built from the new value.
		ApplicationInfo.currentAppFileFolderSuffix = currentAppFileFolderSuffix;
	}
}
