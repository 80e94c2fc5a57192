/*
 * Static helpers for membership tests, filtered copies, in-place removal and bracket-free printing
 * of collections. The checks that take a collection reject a null one through Validate before
 * looping.
 */
package com.lorrivik.services.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

public class CollectionUtil {

    /**
     * Drops the first and last character of toString, so "[a, b]" becomes "a, b" and an empty "[]"
     * becomes "".
     */
    public static String toStingWithoutBrackets(Collection<?> collection) {
        return collection.toString().substring(1, collection.toString().length() - 1);
    }

    /**
     * With no elements given the loop never runs and the result is true.
     */
    public static <E> boolean containsAllElements(Collection<E> collection, E... elements) {
        Validate.notNull(collection);
        for (E element : elements) {
            if (!collection.contains(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no elements given the result is false.
     */
    public static <E> boolean containsAtLeastOneElement(Collection<E> collection, E... elements) {
        Validate.notNull(collection);
        for (E element : elements) {
            if (collection.contains(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first element failing the condition; an empty collection gives true.
     */
    public static <E> boolean checkIfAllElementsSatisfyCondition(Collection<E> collection, Function<E, Boolean> condition) {
        Validate.notNull(collection);
        Validate.notNull(condition);
        for (E element : collection) {
            if (!condition.apply(element)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the given elements found in the collection, in argument order, leaving the
     * collection unchanged.
     */
    public static <E> Collection<E> copy(Collection<E> collection, E... elements) {
        Validate.notNull(collection);
        Collection<E> newCollection = new ArrayList<>();
        for (E element : elements) {
            if (collection.contains(element)) {
                newCollection.add(element);
            }
        }
        return newCollection;
    }

    /**
     * Like copy, but each found element is also removed once from the collection, which must
     * therefore be modifiable.
     */
    public static <E> Collection<E> cut(Collection<E> collection, E... elements) {
        Validate.notNull(collection);
        Collection<E> newCollection = new ArrayList<>();
        for (E element : elements) {
            if (collection.contains(element)) {
                newCollection.add(element);
                collection.remove(element);
            }
        }
        return newCollection;
    }


    /**
     * Sorts the caller's array in place, then removes from the highest index down so earlier
     * removals don't shift later ones: indexes {3, 1} on [a, b, c, d] remove d, then b, leaving
     * [a, c].
     */
    public static void removeByIndexes(List<?> list, int[] indexes) {
        if (!ArrayUtils.isSorted(indexes)) {
            Arrays.sort(indexes);
        }
        for (int i = indexes.length - 1; i >= 0; i--) {
            list.remove(indexes[i]);
        }
    }


}
