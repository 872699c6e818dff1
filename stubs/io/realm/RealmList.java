// Stand-in for Realm Java's RealmList (io.realm): the list type of model fields; on a DynamicRealmObject, a live view of the row's list.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    private final List<Object> items;
    private final Store store; // set for a view of a row's list: rows there are shown as DynamicRealmObjects

    public RealmList() {
        this(new ArrayList<>(), null);
    }

    RealmList(List<Object> items, Store store) {
        this.items = items;
        this.store = store;
    }

    @Override
    @SuppressWarnings("unchecked")
    public E get(int index) {
        Object o = items.get(index);
        return (E) (store != null && o instanceof Store.Row ? new DynamicRealmObject(store, (Store.Row) o) : o);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        E old = get(index);
        items.set(index, in(element));
        return old;
    }

    @Override
    public void add(int index, E element) {
        items.add(index, in(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        E old = get(index);
        items.remove(index);
        modCount++;
        return old;
    }

    /** Removes every object in the list from the store, and so from the list. Needs a write transaction. */
    public void deleteAllFromRealm() {
        for (Object o : new ArrayList<>(this)) {
            ((RealmObject) o).deleteFromRealm();
        }
    }

    private Object in(Object element) {
        return store != null ? store.value(element) : element;
    }
}
