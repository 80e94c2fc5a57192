/*
 * Wraps a subclass's basic column naming with de-duplication. generateColumnName asks
 * generateBasicColumnName for a name, appends a count suffix when that name was already recorded,
 * and marks the result with an edited flag. The recorded names live in one multiset per instance,
 * so the suffixes depend on call order.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;

public abstract class BasicDataColumnNameCustomizer<E extends AnnotationEntity> implements DataColumnInfoCustomizer<E> {
    private Multiset<String> names = HashMultiset.<String>create();


    public DataColumnInfo generateColumnName(E annotationEntity, String matrixName) {
        DataColumnInfo baseDataColumnInfo = generateBasicColumnName(annotationEntity, matrixName);
        String baseName = baseDataColumnInfo.getName();
        Boolean edited = false;
        // Example: three calls yielding name A give A, A (1), A (2), because each non-union call
        // adds the unsuffixed name to the multiset.
        if (names.contains(baseName)) {
            edited = true;
            baseName += " (" + names.count(baseName) + ")";
        }
        // Union matrices are not counted, so they can receive a suffix but never raise a later
        // suffix.
        if (!isUnion(matrixName)) {
            names.add(baseDataColumnInfo.getName());
        }
        DataColumnInfo result = new DataColumnInfo(baseName, baseDataColumnInfo.getDescription());
        result.getAttributes().putAll(baseDataColumnInfo.getAttributes());
        result.getAttributes().put("edited", edited);
        return result;
    }

    protected abstract DataColumnInfo generateBasicColumnName(E annotationEntity, String matrixName);

    protected boolean isUnion(String matrixName) {
        return false;
    }
}
