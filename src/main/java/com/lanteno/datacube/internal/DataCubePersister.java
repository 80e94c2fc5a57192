package com.lanteno.datacube.internal;

import com.lanteno.common.utils.datacube.DataCube;

/**
 * Saves a data cube to a store and reads it back.
 */
public interface DataCubePersister {

    /**
     * Saves the whole cube to the store this persister was made for.
     */
    void persist(DataCube dataCube);

    /** The whole cube as saved, or null when the store holds none. */
    DataCube readAll();
}
