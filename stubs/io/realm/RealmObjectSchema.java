// Stand-in for Realm Java's RealmObjectSchema (io.realm): changes one stored type's fields and rows during a migration.
package io.realm;

public class RealmObjectSchema {
    final Store store;
    final Store.Table table;

    RealmObjectSchema(Store store, Store.Table table) {
        this.store = store;
        this.table = table;
    }

    /** Existing rows get null, or with REQUIRED or a primitive type the type's default ("", 0, false, empty bytes, Date(0)). */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        String type = Store.typeOf(fieldType);
        boolean required = fieldType.isPrimitive();
        boolean primaryKey = false;
        for (FieldAttribute a : attributes) {
            required |= a == FieldAttribute.REQUIRED;
            primaryKey |= a == FieldAttribute.PRIMARY_KEY;
        }
        add(fieldName, type, required);
        // Any earlier primary key is replaced without a check, while Realm throws when the type
        // already has a primary key.
        if (primaryKey) {
            table.pk = fieldName;
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, "list:" + objectSchema.table.name, false);
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return add(fieldName, "list:" + Store.typeOf(primitiveType), false);
    }

    public RealmObjectSchema removeField(String fieldName) {
        check(fieldName);
        table.fields.remove(fieldName);
        for (Store.Row r : table.rows) {
            r.values.remove(fieldName);
        }
        if (fieldName.equals(table.pk)) {
            table.pk = null;
        }
        return this;
    }

    /** Making a field (or a primitive list's elements) not nullable turns its nulls into the type's default. */
    @SuppressWarnings("unchecked")
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        String type = table.fields.get(check(fieldName));
        if (!nullable) {
            String elementType = type.startsWith("list:") ? type.substring(5) : null;
            for (Store.Row r : table.rows) {
                Object v = r.values.get(fieldName);
                if (v == null) {
                    r.values.put(fieldName, Store.defaultValue(type, true));
                } else if (elementType != null) {
                    ((java.util.List<Object>) v).replaceAll(x -> x == null ? Store.defaultValue(elementType, true) : x);
                }
            }
        }
        return this;
    }

    /** Calls the function once for each row of this type. */
    public RealmObjectSchema transform(Function function) {
        for (Store.Row r : new java.util.ArrayList<>(table.rows)) {
            function.apply(new DynamicRealmObject(store, r));
        }
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private RealmObjectSchema add(String fieldName, String type, boolean required) {
        if (table.fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + fieldName);
        }
        table.fields.put(fieldName, type);
        for (Store.Row r : table.rows) {
            r.values.put(fieldName, Store.defaultValue(type, required));
        }
        return this;
    }

    private String check(String fieldName) {
        if (!table.fields.containsKey(fieldName)) {
            throw new IllegalStateException("Field name doesn't exist on object '" + table.name + "': " + fieldName);
        }
        return fieldName;
    }
}
