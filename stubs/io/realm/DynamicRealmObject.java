// Stand-in for Realm Java's DynamicRealmObject (io.realm): reads and writes one stored row by field name, as a migration does.
package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DynamicRealmObject {
    final Store store;
    final Store.Row row;

    DynamicRealmObject(Store store, Store.Row row) {
        this.store = store;
        this.row = row;
    }

    public String getString(String fieldName) {
        return (String) Store.convert(row.values.get(check(fieldName)), String.class);
    }

    public void setString(String fieldName, String value) {
        row.values.put(check(fieldName), value);
    }

    public void setDate(String fieldName, Date value) {
        row.values.put(check(fieldName), value);
    }

    public void setBlob(String fieldName, byte[] value) {
        row.values.put(check(fieldName), value);
    }

    /** A live list: adding a DynamicRealmObject to it links its row. */
    @SuppressWarnings("unchecked")
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        Object v = row.values.get(check(fieldName));
        if (!(v instanceof List)) {
            v = new ArrayList<>();
            row.values.put(fieldName, v);
        }
        return new RealmList<>((List<Object>) v, store);
    }

    /** Replaces the list's contents with the given elements (DynamicRealmObjects or values). */
    public <E> void setList(String fieldName, RealmList<E> list) {
        Object copy = store.value(new ArrayList<Object>(list));
        Object v = row.values.get(check(fieldName));
        if (v instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> current = (List<Object>) v;
            current.clear();
            current.addAll((List<?>) copy);
        } else {
            row.values.put(fieldName, copy);
        }
    }

    public void deleteFromRealm() {
        store.delete(row);
    }

    private String check(String fieldName) {
        if (!row.table.fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field not found in '" + row.table.name + "': " + fieldName);
        }
        return fieldName;
    }
}
