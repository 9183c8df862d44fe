/*
 * Keeps an ordered collection that holds each element at most once, with thread-safety from
 * locking on the instance itself. An ArrayList keeps the order and indexed access, and a HashSet
 * mirrors it to give fast membership tests and duplicate checks. Every mutator updates both
 * structures together, so element equality depends on the elements' equals and hashCode.
 */
package com.talrizo.core.data;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

public class UniqueList<T> implements Collection<T> {

    /**
     * The ordered view. It must contain exactly the same elements as itemSet.
     */
    private ArrayList<T> items = new ArrayList<T>();

    /**
     * Gives the membership answers for contains and size. It is also what add checks to reject
     * duplicates.
     */
    private HashSet<T> itemSet = new HashSet<T>();

    public T getAt(int index) {
        synchronized (this) {
            // An index outside the list returns null instead of throwing, so a null result can
            // mean either a missing index or a stored null.
            if (index < 0 || index >= items.size()) return null;
            return items.get(index);
        }
    }

    /**
     * Moves the item if it is already present, so it still appears only once. The index is
     * clamped: a negative index puts the item first, and an index at or past the end appends it.
     * Example: with [a,b,c], insertAt(1,c) first removes c to give [a,b], then inserts at 1 to
     * give [a,c,b].
     */
    public void insertAt(int index, T item) {
        if (contains(item)) {
            remove(item);
        }
        synchronized (this) {
            itemSet.add(item);
            if (index >= items.size()) {
                items.add(item);
            } else if (index < 0) {
                items.add(0, item);
            } else {
                items.add(index, item);
            }

        }
    }

    /**
     * Reorders only the list. The set does not need to change because membership stays the same.
     */
    public synchronized void sort(Comparator<T> c) {
        Collections.sort(items, c);
    }

    @Override
    public boolean add(T t) {
        synchronized (this) {
            // An element already in the set is silently skipped, so its earlier position is kept.
            if (!itemSet.contains(t)) {
                itemSet.add(t);
                items.add(t);
            }
            return true;
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        if (collection != null) {
            for (T t : collection) {
                add(t);
            }
        }
        return true;
    }

    public synchronized boolean removeAt(int index) {
        try {
            if (index >= 0 && index < items.size()) {
                // Removes the element from the list by position, then removes that same element
                // from the set so both stay in step.
                itemSet.remove(items.remove(index));
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public synchronized void clear() {
        items.clear();
        itemSet.clear();
    }

    @Override
    public synchronized boolean contains(Object object) {
        return itemSet.contains(object);
    }

    @Override
    public synchronized boolean containsAll(Collection<?> collection) {
        return itemSet.containsAll(collection);
    }

    @Override
    public synchronized boolean isEmpty() {
        return itemSet.isEmpty();
    }

    @Override
    @NonNull
    public synchronized Iterator<T> iterator() {
        // Only creating the iterator is locked. Walking the list later is not guarded by this
        // lock.
        final Iterator<T> it = items.iterator();
        return new Iterator<T>() {
            private T last;

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                last = it.next();
                return last;
            }

            @Override
            public void remove() {
                synchronized (UniqueList.this) {
                    it.remove();
                    itemSet.remove(last);
                }
            }
        };
    }

    @Override
    public synchronized boolean remove(Object object) {
        itemSet.remove(object);
        items.remove(object);
        return true;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> collection) {
        itemSet.removeAll(collection);
        items.removeAll(collection);
        return true;
    }

    @Override
    public synchronized boolean retainAll(Collection<?> collection) {
        // The return value is based on whether the set changed, and the list is then trimmed to
        // match it.
        boolean changed = itemSet.retainAll(collection);
        items.retainAll(collection);
        return changed;
    }

    @Override
    public synchronized int size() {
        // Taken from the set. This equals the list size as long as both structures hold the same
        // elements.
        return itemSet.size();
    }

    @Override
    @NonNull
    public synchronized Object[] toArray() {
        return items.toArray();
    }

    @SuppressWarnings("hiding")
    @Override
    @NonNull
    public synchronized <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

}
