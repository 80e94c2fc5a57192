/*
 * Pairs a group name with a list of long ids and orders groups by name.
 */
package com.lorrivik.model.scatterplot;

import com.jidesoft.comparator.AlphanumComparator;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Group descriptions included: name and list of ids.
 */
public class GroupDescription implements Comparable<GroupDescription> {
    private final String name;
    private final ArrayLongList ids;

    public GroupDescription(final String name, final ArrayLongList ids) {
        this.name = name;
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public ArrayLongList getIds() {
        return ids;
    }

    @Override
    public int compareTo(final GroupDescription groupDescription) {
        // Only names take part, so two groups with the same name compare as 0 even if their ids
        // differ.
        return new AlphanumComparator().compare(getName(), groupDescription.getName());
    }
}
