package com.lorrivik.ui.expressionData.tableModel.columncustomizer;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnInfoCustomizer;

/**
 * This class does postprocessing on column names
 * such as adding numbers to duplicates.
 * The basic column names are built by the subclasses.
 *
 * @param <E> The physical entity which are the result of the Union. Can be lane annotations, group averages etc...
 */
public abstract class BasicDataColumnNameCustomizer<E extends AnnotationEntity> implements DataColumnInfoCustomizer<E> {
    /**
     * Counts every non-union base name seen by this instance, so duplicate numbering carries
     * across calls and across matrices handled by the same customizer.
     */
    private Multiset<String> names = HashMultiset.create();

    @Override
    public DataColumnInfoCustomizer.DataColumnInfo generateColumnName(E annotationEntity, String matrixName) {
        DataColumnInfoCustomizer.DataColumnInfo 
                baseDataColumnInfo = generateBasicColumnName(annotationEntity, matrixName);
        String baseName = baseDataColumnInfo.getName();
        // Put into the attributes below so consumers can tell whether a duplicate suffix was
        // added.
        Boolean edited = false;
        //If names collide, add a number (starting with 1) to the end of the duplicates
        if (names.contains(baseName)) {
            edited = true;
            // The suffix is the count of earlier uses, so the second "A" becomes "A (1)" and the
            // third "A (2)".
            baseName += " (" + names.count(baseName) + ")";
        }
        //don't keep record of names for union matrices
        if (!isUnion(matrixName)) {
            // The unsuffixed base name is recorded, so counting stays per base name; a name
            // already ending in " (1)" is counted separately.
            names.add(baseDataColumnInfo.getName());
        }
        // Built fresh so the suffixed name replaces the base name while the subclass attributes
        // are carried over.
        DataColumnInfoCustomizer.DataColumnInfo result = new DataColumnInfoCustomizer.DataColumnInfo(baseName, baseDataColumnInfo.getDescription());
        result.getAttributes().putAll(baseDataColumnInfo.getAttributes());
        // Put after the copy, so an "edited" key from the subclass is always overwritten.
        result.getAttributes().put("edited", edited);
        return result;
    }

    /**
     * Gives the unsuffixed name, description and attributes for one entity in one matrix;
     * duplicate handling is left to the caller.
     */
    protected abstract DataColumnInfoCustomizer.DataColumnInfo generateBasicColumnName(E annotationEntity, String matrixName);

    /**
     * Returning true keeps the names from that matrix out of the duplicate count; by default every
     * matrix is counted.
     */
    protected boolean isUnion(String matrixName) {
        return false;
    }
}
