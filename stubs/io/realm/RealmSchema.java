// Stand-in for Realm Java's RealmSchema (io.realm): the stored types, as seen by a migration.
package io.realm;

public class RealmSchema {
    private final Store store;

    RealmSchema(Store store) {
        this.store = store;
    }

    /** The type's schema, or null if there is no such type. */
    public RealmObjectSchema get(String className) {
        Store.Table t = store.findTable(className);
        return t == null ? null : new RealmObjectSchema(store, t);
    }

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema(store, store.createTable(className));
    }
}
