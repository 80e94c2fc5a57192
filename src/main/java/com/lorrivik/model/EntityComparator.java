/*
 * Orders entities by ascending id, boxing the first id to Long so the two can be compared.
 */
package com.lorrivik.model;

import java.util.Comparator;

public class EntityComparator implements Comparator<Entity> {
    @Override
    public int compare(Entity o1, Entity o2) {
        return ((Long) o1.getId()).compareTo(o2.getId());
    }
}
