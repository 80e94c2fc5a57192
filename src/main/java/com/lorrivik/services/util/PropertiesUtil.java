/*
 * Holds application settings in one static Properties object loaded once when the class
 * initializes, preferring nSolver.properties in the working directory and falling back to the same
 * name on the classpath. Keys are normalized by turning whitespace runs into dots, so "New Study"
 * and "New.Study" read the same entry as CREATE_STUDY.
 */
package com.lorrivik.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesUtil {
    public static final String DATABASE_MIGRATION = "Database.Migration";
    public static final String DATA_BASE_PATCH = "Database.Patch";
    public static final String DATA_BASE_APPLY_SCRIPTS = "Database.Apply.Scripts";
    public static final String EXPORT_EXPRESSION_DATA = "Export.Expression.Data";
    public static final String N_DESIGN_SEARCH = "NDesign.Search";
    public static final String CREATE_STUDY = "New.Study";

    private static final String FILE_NAME = "nSolver.properties";
    private static final String DISABLED = "disabled";
    private static final Properties properties = new Properties();

    static {
        try {
            final File file = new File(FILE_NAME);
            if (file.exists()) {
                try (final InputStream is = new FileInputStream(file)) {
                    properties.load(is);
                }
            } else {
                // A missing resource gives a null stream, which leaves the settings empty rather
                // than failing.
                try (final InputStream is = PropertiesUtil.class.getResourceAsStream("/" + FILE_NAME)) {
                    if (is != null) {
                        properties.load(is);
                    }
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every setting to nSolver.properties in the working directory, replacing that file;
     * after a first save, later starts read this file instead of the classpath copy.
     */
    private static void saveProperties() {
        final File file = new File(FILE_NAME);
        try (final OutputStream os = new FileOutputStream(file)) {
            properties.store(os, null);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    public static void setProperty(String key, final String value) {
        key = key.replaceAll("\\s+", ".");
        properties.setProperty(key, value);
        saveProperties();
    }

    public static String getProperty(String propertyName) {
        propertyName = propertyName.replaceAll("\\s+", ".");
        return properties.getProperty(propertyName);
    }

    /**
     * True only when the value is exactly disabled, compared case-sensitively; an absent key
     * counts as enabled.
     */
    public static boolean isActionDisabled(final String propertyName) {
        return getProperty(propertyName) != null && getProperty(propertyName).equals(DISABLED);
    }
}
