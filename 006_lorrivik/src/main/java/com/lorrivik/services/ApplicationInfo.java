package com.lorrivik.services;

import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.SystemInfo;

import java.io.File;

/**
 * Used to provide information about this specific application.
 * 
 */
public final class ApplicationInfo {
    /** Name of the Application. */
    public static final String APP_NAME = "nSolver Analysis Software";
    /** Version of the Application */
    public static final String APP_VERSION = "1.0";
    /** Build for the Application. */
    public static final String APP_BUILD = "152";
    /** Name of the Vendor. */
    public static final String VENDOR_NAME = "Example Labs Corp.";
    /** Url of the vendor. */
    public static final String VENDOR_URL = "http://www.vendor.example";

    /**
     * Returns full name of the Application, for example: nSolver Analysis Software 1.0.152
     */
    public static String getFullAppName() {
        StringBuilder builder = new StringBuilder();
        builder.append(APP_NAME);
        builder.append(' ');
        builder.append(APP_VERSION);
        builder.append('.');
        builder.append(APP_BUILD);
        return builder.toString();
    }

    /**
     * Returns directory used to store Database files. Only the application
     * root directory is created here.
     */
    public static File getDataBaseRootDirectory() {
        // Only the root is created; the "db" child is left for the database to create through the
        // create=true URL.
        File result = getRootDirectory();
        FileUtil.createDirectory(result);
        return new File(result, "db");
    }

    /**
     * Returns directory for application data files.
     */
    public static File getDataFilesRootDirectory() {
        File result = new File(getRootDirectory(), "data");
        FileUtil.createDirectory(result);
        return result;
    }

    /**
     * Returns root directory of the application.
     */
    public static File getAppRootDirectory() {
        File result = getRootDirectory();
        FileUtil.createDirectory(result);
        return result;
    }

    /**
     * The directory that is used to store Document files by default.
     */
    public static File getDefaultUserDocumentsDirectory() {
        File result = new File(getUserDirectory(), "Documents");
        FileUtil.createDirectory(result);
        return result;
    }

    /**
     * On Windows the root is under the home directory's Application Data folder; elsewhere it is
     * the working directory itself.
     */
    private static File getRootDirectory() {
        boolean isWindows = SystemInfo.isWindowsOS();
        String userDir = getUserDirectory();
        if (isWindows) {
            // APP_NAME becomes a folder name here, so changing it moves the data and database
            // location on Windows.
            return new File(userDir, "Application Data/" + APP_NAME);
        }
        return new File(userDir);
    }

    private static String getUserDirectory() {
        boolean isWindows = SystemInfo.isWindowsOS();
        // Windows uses user.home and other systems use user.dir, so the root on other systems
        // depends on where the process was started.
        String directoryPropertyName = isWindows ? "user.home" : "user.dir";
        String userDir = System.getProperty(directoryPropertyName);
        return userDir;
    }

    /**
     * Static utility; instances are not allowed.
     */
    private ApplicationInfo() {
        // no instances
    }

}
