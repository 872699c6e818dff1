// Stand-in for Realm Java's RealmQuery (io.realm): filters and sorts the rows of one type and returns their live objects.
package io.realm;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    final Store store;
    final Realm realm; // null for a DynamicRealm query
    private final Class<E> cls; // null for a DynamicRealm query, whose results are DynamicRealmObjects
    private final String tableName;
    private final List<Object[]> conditions = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Store store, Realm realm, Class<E> cls, String tableName) {
        this.store = store;
        this.realm = realm;
        this.cls = cls;
        this.tableName = tableName;
    }

    /**
     * Unlike Realm, which rejects an unknown field name as the condition is added, the name is
     * checked only when the query runs.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Object[]{fieldName, value});
        return this;
    }

    /**
     * As with conditions, an unknown sort field is reported only when the query runs, not here as
     * in Realm.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public E findFirst() {
        checkSync();
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        checkSync();
        return new RealmResults<>(this, run());
    }

    /** Returns empty results at once; the query runs on a background thread and its results reach the
     * change listeners on this thread's Looper. */
    public RealmResults<E> findAllAsync() {
        if (realm != null) {
            realm.checkOpen();
        }
        Handler handler = Realm.looperHandler("findAllAsync");
        RealmResults<E> results = new RealmResults<>(this, new ArrayList<>());
        results.handler = handler;
        results.reload();
        return results;
    }

    private void checkSync() {
        if (realm != null) {
            realm.checkOpen();
            Realm.checkUiThread(realm.config.allowQueriesOnUiThread, "Queries");
        }
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        store.lock.lock();
        try {
            Store.Table t = cls != null ? store.table(cls) : store.table(tableName);
            List<Store.Row> rows = new ArrayList<>();
            for (Object[] c : conditions) {
                checkField(t, (String) c[0]);
            }
            for (Store.Row r : t.rows) {
                boolean match = true;
                for (Object[] c : conditions) {
                    match &= Objects.equals(Store.norm(store.get(r, (String) c[0])), c[1]);
                }
                if (match) {
                    rows.add(r);
                }
            }
            if (sortField != null) {
                checkField(t, sortField);
                Comparator<Store.Row> order = (a, b) -> Store.compare(store.get(a, sortField), store.get(b, sortField));
                rows.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            }
            List<E> out = new ArrayList<>();
            for (Store.Row r : rows) {
                out.add(cls != null ? cls.cast(store.materialize(r, cls)) : (E) new DynamicRealmObject(store, r));
            }
            return out;
        } finally {
            store.lock.unlock();
        }
    }

    private static void checkField(Store.Table t, String fieldName) {
        if (!t.fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Invalid field name '" + fieldName + "' in " + t.name);
        }
    }
}
