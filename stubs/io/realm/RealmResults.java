// Stand-in for Realm Java's RealmResults (io.realm): a read-only list of query results that change listeners hear about on their Looper.
package io.realm;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list holds the objects found by the last run of the query. Once it has a change listener,
 * the query is run again after every committed transaction, and the listeners are called with the
 * new results on the thread that added them.
 */
public class RealmResults<E> extends java.util.AbstractList<E> {
    private final RealmQuery<E> query;
    private volatile List<E> items;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    Handler handler;

    RealmResults(RealmQuery<E> query, List<E> items) {
        this.query = query;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (handler == null) {
            handler = Realm.looperHandler("addChangeListener");
        }
        listeners.add(listener);
        query.store.watch(this);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        query.store.unwatch(this);
    }

    /** Runs the query on a background thread and hands the results to the listeners on the handler's thread. */
    void reload() {
        if (query.realm != null && query.realm.isClosed()) {
            query.store.unwatch(this);
            return;
        }
        Realm.BACKGROUND.execute(() -> {
            List<E> found;
            try {
                found = query.run();
            } catch (RuntimeException e) {
                return;
            }
            handler.post(() -> {
                if (query.realm != null && query.realm.isClosed()) {
                    return;
                }
                items = found;
                for (RealmChangeListener<RealmResults<E>> l : listeners) {
                    l.onChange(this);
                }
            });
        });
    }
}
