// Stand-in for Realm Java's RealmObject (io.realm): base class of the stored model classes; a managed one is tied to its row in the store.
package io.realm;

public abstract class RealmObject {
    /** The object's row while it is managed; transient so that neither the store nor Gson treats it as data. */
    transient Store.Row row;

    /** Removes the object from the store and from every RealmList or link that holds it. Needs a write transaction. */
    public void deleteFromRealm() {
        if (row == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        row.table.store.delete(row);
    }
}
