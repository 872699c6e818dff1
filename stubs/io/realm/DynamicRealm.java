// Stand-in for Realm Java's DynamicRealm (io.realm): access to the stored rows by type name, given to a RealmMigration.
package io.realm;

public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(store, null, null, store.table(className).name);
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        return new DynamicRealmObject(store, store.newRow(store.table(className), primaryKeyValue));
    }
}
