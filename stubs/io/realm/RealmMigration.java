// Stand-in for Realm Java's RealmMigration (io.realm): brings the stored rows from oldVersion's schema to newVersion's.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
