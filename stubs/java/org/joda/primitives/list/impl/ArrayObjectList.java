// Stand-in for joda-primitives' ArrayObjectList (not in joda-primitives 1.0): a list of objects
// backed by an ArrayList, implementing the jar's PrimitiveList interface.
package org.joda.primitives.list.impl;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.joda.primitives.list.PrimitiveList;

public class ArrayObjectList<E> extends AbstractCollection<E> implements PrimitiveList<E>, Cloneable {

    private ArrayList<E> data;

    public ArrayObjectList() {
        data = new ArrayList<>();
    }

    public ArrayObjectList(int initialSize) {
        data = new ArrayList<>(initialSize);
    }

    public ArrayObjectList(Collection<? extends E> values) {
        data = new ArrayList<>(values);
    }

    public int size() { return data.size(); }
    public Iterator<E> iterator() { return data.iterator(); }
    public boolean add(E value) { return data.add(value); }
    public void clear() { data.clear(); }
    public E get(int index) { return data.get(index); }
    public E set(int index, E value) { return data.set(index, value); }
    public void add(int index, E value) { data.add(index, value); }
    public E remove(int index) { return data.remove(index); }
    public boolean addAll(int index, Collection<? extends E> values) { return data.addAll(index, values); }
    public int indexOf(Object o) { return data.indexOf(o); }
    public int lastIndexOf(Object o) { return data.lastIndexOf(o); }
    public ListIterator<E> listIterator() { return data.listIterator(); }
    public ListIterator<E> listIterator(int index) { return data.listIterator(index); }
    public List<E> subList(int from, int to) { return data.subList(from, to); }

    public E first() { return data.isEmpty() ? null : data.get(0); }
    public E last() { return data.isEmpty() ? null : data.get(data.size() - 1); }

    public boolean removeRange(int from, int to) {
        if (from == to) return false;
        data.subList(from, to).clear();
        return true;
    }

    public boolean containsAny(Collection<?> values) {
        for (Object o : values) {
            if (data.contains(o)) return true;
        }
        return false;
    }

    public void optimize() { data.trimToSize(); }
    public boolean isModifiable() { return true; }

    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            ArrayObjectList<E> copy = (ArrayObjectList<E>) super.clone();
            copy.data = new ArrayList<>(data);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public boolean equals(Object o) { return o instanceof List && data.equals(o); }
    public int hashCode() { return data.hashCode(); }
}
