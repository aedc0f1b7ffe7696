/*
 * Adapts a jsonapi2 ArrayDocument into a response that is itself a java.util.List of the
 * document's resources. The constructor passes the document to the base class and copies its
 * elements into a private ArrayList, and each List method delegates to that copy. Adding, removing
 * or reordering through this list leaves the source document untouched, while the element objects
 * themselves are shared.
 */
package com.zalviren.carbon.model.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import moe.banana.jsonapi2.ArrayDocument;
import moe.banana.jsonapi2.ResourceIdentifier;

/**
 * A JSON:API document whose data is a list of resources; the document is that list.
 */
public class CarbonArrayDocument<T extends ResourceIdentifier> extends CarbonBaseDocumentResponse implements List<T> {

    private final List<T> data;

    /**
     * The copy is taken once, so later changes to the source document are not seen here.
     */
    public CarbonArrayDocument(ArrayDocument<T> document) {
        super(document);
        data = new ArrayList<>(document);
    }

    // region List
    @Override public int size() { return data.size(); }
    @Override public boolean isEmpty() { return data.isEmpty(); }
    @Override public boolean contains(Object o) { return data.contains(o); }
    /**
     * Iterators come from the ArrayList and fail fast on structural changes made outside them.
     */
    @Override public Iterator<T> iterator() { return data.iterator(); }
    @Override public Object[] toArray() { return data.toArray(); }
    @Override public <A> A[] toArray(A[] a) { return data.toArray(a); }
    @Override public boolean add(T t) { return data.add(t); }
    @Override public boolean remove(Object o) { return data.remove(o); }
    @Override public boolean containsAll(Collection<?> c) { return data.containsAll(c); }
    @Override public boolean addAll(Collection<? extends T> c) { return data.addAll(c); }
    @Override public boolean addAll(int index, Collection<? extends T> c) { return data.addAll(index, c); }
    @Override public boolean removeAll(Collection<?> c) { return data.removeAll(c); }
    @Override public boolean retainAll(Collection<?> c) { return data.retainAll(c); }
    @Override public void clear() { data.clear(); }
    @Override public T get(int index) { return data.get(index); }
    @Override public T set(int index, T element) { return data.set(index, element); }
    @Override public void add(int index, T element) { data.add(index, element); }
    @Override public T remove(int index) { return data.remove(index); }
    @Override public int indexOf(Object o) { return data.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return data.lastIndexOf(o); }
    @Override public ListIterator<T> listIterator() { return data.listIterator(); }
    @Override public ListIterator<T> listIterator(int index) { return data.listIterator(index); }
    /**
     * The sublist is a view of the copy, so changes made through it show in this document.
     */
    @Override public List<T> subList(int from, int to) { return data.subList(from, to); }
    // endregion
}
