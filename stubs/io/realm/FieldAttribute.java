// Stand-in for Realm Java's FieldAttribute (io.realm): extra properties given to RealmObjectSchema.addField.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
