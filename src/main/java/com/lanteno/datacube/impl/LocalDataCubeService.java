package com.lanteno.datacube.impl;

import com.lanteno.datacube.internal.DataCubePersister;
import com.lanteno.datacube.internal.impl.LocalDataCubePersister;

import java.io.File;

/**
 * Hands out persisters for data cubes kept in local folders.
 */
public class LocalDataCubeService {

    /** A persister for the cube kept in the given folder. */
    public DataCubePersister createPersister(File targetFolder) {
        // Each call makes a new persister; none is kept or shared.
        return new LocalDataCubePersister(targetFolder);
    }
}
