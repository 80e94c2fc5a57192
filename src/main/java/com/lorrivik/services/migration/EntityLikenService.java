/*
 * Contract for reading a data source path into a map of entities keyed by long id.
 */
package com.lorrivik.services.migration;

import java.io.File;
import java.util.Map;

public interface EntityLikenService<T, E> {

    Map<Long, T> getIdToEntityMap(File path);
}
