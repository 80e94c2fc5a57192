/*
 * Stores one item's id and several alternative names, one per LineLabelType, where a current label
 * type chooses the name that getName, toString and compareTo use. Equality and hashing use only
 * the id, so items that differ only in their names count as the same map key. Sorting goes
 * alphanumerically by the current name and falls back to the id when either name is missing.
 */
package com.lorrivik.model.scatterplot;

import com.jidesoft.comparator.AlphanumComparator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to keep and retrieve the name of a RCC in selected format (they can be changed).
 */
public class DictionaryItem implements Serializable, Comparable<DictionaryItem> {
    private final Long id;
    private final Map<LineLabelType, String> labelsMap;
    /**
     * The key of the name that getName returns; it starts as RCC_FILE_NAME and changes through
     * setLineLabelType or getName(LineLabelType).
     */
    private LineLabelType lineLabelType = LineLabelType.RCC_FILE_NAME;

    public DictionaryItem(final Long id) {
        this.id = id;
        this.labelsMap = new HashMap<LineLabelType, String>();
    }

    /**
     * Keeps the given map itself, so later setName calls write into the caller's map.
     */
    public DictionaryItem(final Long id, final Map<LineLabelType, String> labelsMap) {
        this.id = id;
        this.labelsMap = labelsMap;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return this.labelsMap.get(this.lineLabelType);
    }

    /**
     * Also switches the current label type, so later getName, toString and compareTo calls return
     * the name for this type.
     */
    public String getName(final LineLabelType lineLabelType) {
        this.lineLabelType = lineLabelType;
        return getName();
    }

    public void setName(final LineLabelType lineLabelType, final String name) {
        this.labelsMap.put(lineLabelType, name);
    }

    public void setName(final String name) {
        this.labelsMap.put(this.lineLabelType, name);
    }

    /**
     * After this call every label type maps to this name, whatever type is current.
     */
    public void setSameNameForAllLabelTypes(final String name) {
        for (final LineLabelType labelType : LineLabelType.values()) {
            this.labelsMap.put(labelType, name);
        }
    }

    public LineLabelType getLineLabelType() {
        return lineLabelType;
    }

    public void setLineLabelType(final LineLabelType lineLabelType) {
        this.lineLabelType = lineLabelType;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        final DictionaryItem that = (DictionaryItem) o;
        // The id alone decides equality, matching hashCode.
        return this.id.equals(that.id);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public int compareTo(final DictionaryItem item) {
        // A null argument compares as equal rather than throwing.
        if (item == null) return 0;
        // If either item has no name for its current label type, the ids decide the order.
        // Otherwise names are compared alphanumerically, so "File2" sorts before "File10".
        if (getName() == null || item.getName() == null)
            return getId().compareTo(item.getId());
        else
            return new AlphanumComparator().compare(getName(), item.getName());
    }

}
