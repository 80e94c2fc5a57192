/*
 * Holds one update method that takes a target folder and a database persistence configuration.
 */
package com.lorrivik.services.util;

import com.lanteno.datacube.internal.impl.db.DatabasePersistenceConfiguration;

import java.io.File;

public class DataCubesUpdater {

    public void update(File targetFolder, DatabasePersistenceConfiguration configuration) {

    }

}
