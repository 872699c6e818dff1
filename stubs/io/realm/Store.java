// Stand-in for Realm Java (io.realm): the shared in-memory store of one configuration, kept as a JSON file in the app's files dir.
package io.realm;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Rows by type (class simple name) and field name, plus the live typed objects built from them.
 * For a row that has a typed object, the object's fields are the truth and are copied into the row
 * (flush) at the start and commit of each transaction; row fields the class lacks are kept. Field
 * types are "string", "integer", "boolean", "float", "double", "date", "binary", "object:Type" and
 * "list:X" (X a type name or one of the others). One ReentrantLock guards everything: queries take
 * it briefly, a write transaction holds it from begin to commit or cancel.
 */
final class Store {

    static final class Table {
        final Store store;
        final String name;
        String pk;
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        ArrayList<Row> rows = new ArrayList<>();
        Class<?> cls; // the model class whose fields were last merged into this table

        Table(Store store, String name) {
            this.store = store;
            this.name = name;
        }
    }

    static final class Row {
        final Table table;
        LinkedHashMap<String, Object> values = new LinkedHashMap<>(); // links are Rows, lists ArrayLists
        RealmObject typedObject;
        boolean deleted;

        Row(Table table) {
            this.table = table;
        }
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final List<String> PRIMITIVE_TYPES =
            Arrays.asList("string", "integer", "boolean", "float", "double", "date", "binary");

    final ReentrantLock lock = new ReentrantLock();
    private final File file;
    private LinkedHashMap<String, Table> tables = new LinkedHashMap<>();
    private long version = -1;
    private boolean loaded;
    private String stamp;
    private Thread txThread;
    private final Set<RealmResults<?>> watchers = ConcurrentHashMap.newKeySet();
    // state at begin, put back by cancel
    private long savedVersion;
    private LinkedHashMap<String, Table> savedTables;
    private IdentityHashMap<Table, Object[]> savedTableState;
    private IdentityHashMap<Row, LinkedHashMap<String, Object>> savedValues;

    private Store(File file) {
        this.file = file;
    }

    static Store of(RealmConfiguration config) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(config.file.getAbsolutePath(), k -> new Store(config.file));
        }
    }

    boolean fileExists() {
        return file.exists();
    }

    /** Loads the file on first use (or after it was changed by someone else) and migrates if needed. */
    Store open(RealmConfiguration config) {
        lock.lock();
        try {
            if (!loaded || (txThread == null && !stamp.equals(stampOf(file)))) {
                load();
            }
            if (version < 0) {
                version = config.schemaVersion;
            }
            if (version > config.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + config.schemaVersion
                        + " is less than last set version " + version + ".");
            }
            if (version < config.schemaVersion) {
                migrate(config);
            }
            return this;
        } finally {
            lock.unlock();
        }
    }

    private void migrate(RealmConfiguration config) {
        long oldVersion = version;
        begin();
        try {
            // the migration works on rows only, so typed objects are let go of (begin flushed them)
            for (Table t : tables.values()) {
                t.cls = null;
                for (Row r : t.rows) {
                    if (r.typedObject != null) {
                        r.typedObject.row = null;
                        r.typedObject = null;
                    }
                }
            }
            if (config.migration != null) {
                config.migration.migrate(new DynamicRealm(this), oldVersion, config.schemaVersion);
            }
            version = config.schemaVersion;
        } catch (Throwable e) {
            cancel();
            throw e;
        }
        commit();
    }

    // ---- transactions

    boolean inTransaction() {
        return txThread == Thread.currentThread();
    }

    void checkTx() {
        if (!inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void begin() {
        if (inTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        lock.lock();
        txThread = Thread.currentThread();
        try {
            // Here a managed object's fields are plain Java fields, so writes made to them outside
            // a transaction are not rejected as real Realm rejects them; instead this flush copies
            // them into the rows when the next transaction begins.
            flushAll();
            savedVersion = version;
            savedTables = new LinkedHashMap<>(tables);
            savedTableState = new IdentityHashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Table t : tables.values()) {
                savedTableState.put(t, new Object[]{t.pk, new LinkedHashMap<>(t.fields), new ArrayList<>(t.rows)});
                for (Row r : t.rows) {
                    savedValues.put(r, copyValues(r.values));
                }
            }
        } catch (Throwable e) {
            end();
            throw e;
        }
    }

    void commit() {
        try {
            flushAll();
            save();
        } catch (Throwable e) {
            cancel();
            throw e;
        }
        end();
        for (RealmResults<?> results : watchers) {
            results.reload();
        }
    }

    @SuppressWarnings("unchecked")
    void cancel() {
        for (Table t : tables.values()) {
            for (Row r : t.rows) {
                r.deleted = true;
            }
        }
        tables = savedTables;
        version = savedVersion;
        for (Map.Entry<Table, Object[]> e : savedTableState.entrySet()) {
            Table t = e.getKey();
            t.pk = (String) e.getValue()[0];
            t.fields = (LinkedHashMap<String, String>) e.getValue()[1];
            t.rows = (ArrayList<Row>) e.getValue()[2];
            t.cls = null;
        }
        for (Map.Entry<Row, LinkedHashMap<String, Object>> e : savedValues.entrySet()) {
            Row r = e.getKey();
            r.deleted = false;
            r.values = e.getValue();
            if (r.typedObject != null) {
                fill(r);
            }
        }
        end();
    }

    private void end() {
        savedTables = null;
        savedTableState = null;
        savedValues = null;
        txThread = null;
        lock.unlock();
    }

    void watch(RealmResults<?> results) {
        watchers.add(results);
    }

    void unwatch(RealmResults<?> results) {
        watchers.remove(results);
    }

    // ---- tables and rows

    Table table(String name) {
        Table t = tables.get(name);
        if (t == null) {
            throw new IllegalArgumentException("Class does not exist in the schema: " + name);
        }
        return t;
    }

    Table findTable(String name) {
        return tables.get(name);
    }

    Table createTable(String name) {
        if (tables.containsKey(name)) {
            throw new IllegalArgumentException("Class already exists: " + name);
        }
        Table t = new Table(this, name);
        tables.put(name, t);
        return t;
    }

    /** The table of a model class, with the class's fields (and their types) merged into it. */
    Table table(Class<?> cls) {
        String name = cls.getSimpleName();
        Table t = tables.get(name);
        if (t == null) {
            t = createTable(name);
        }
        // When a model class has fields the stored table lacks, this stub adds them with no
        // migration, and existing rows get null or an empty list; real Realm instead requires a
        // migration and throws RealmMigrationNeededException when a model's fields differ from the
        // stored schema.
        if (t.cls != cls) {
            for (Field f : fields(cls)) {
                String type = typeOf(f);
                if (!t.fields.containsKey(f.getName())) {
                    for (Row r : t.rows) {
                        r.values.put(f.getName(), defaultValue(type, false));
                    }
                }
                t.fields.put(f.getName(), type);
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    t.pk = f.getName();
                }
            }
            t.cls = cls;
        }
        return t;
    }

    Row newRow(Table t) {
        Row r = new Row(t);
        for (Map.Entry<String, String> f : t.fields.entrySet()) {
            r.values.put(f.getKey(), defaultValue(f.getValue(), false));
        }
        t.rows.add(r);
        return r;
    }

    Row newRow(Table t, Object primaryKey) {
        checkTx();
        if (t.pk == null) {
            throw new IllegalStateException("'" + t.name + "' does not have a primary key defined");
        }
        if (find(t, t.pk, primaryKey) != null) {
            // A duplicate primary key gives IllegalArgumentException in this stub; real Realm
            // throws RealmPrimaryKeyConstraintException.
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
        }
        Row r = newRow(t);
        r.values.put(t.pk, norm(primaryKey));
        return r;
    }

    Row find(Table t, String field, Object value) {
        Object key = norm(value);
        for (Row r : t.rows) {
            if (Objects.equals(norm(get(r, field)), key)) {
                return r;
            }
        }
        return null;
    }

    /** A field's current value: from the typed object where it has the field, else from the row. */
    Object get(Row r, String field) {
        // The calling thread is not checked, unlike real Realm, which throws IllegalStateException
        // when a managed object is accessed from a thread other than its Realm's.
        if (r.typedObject != null) {
            for (Field f : fields(r.typedObject.getClass())) {
                if (f.getName().equals(field)) {
                    return norm(read(f, r.typedObject));
                }
            }
        }
        return r.values.get(field);
    }

    <E extends RealmObject> E createObject(Class<E> cls, Object primaryKey) {
        Row r = newRow(table(cls), primaryKey);
        return cls.cast(materialize(r, cls));
    }

    /** A managed object is returned as it is; otherwise it updates the row with its key, or is added. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E copyOrUpdate(E o) {
        checkTx();
        if (isManagedHere(o)) {
            return o;
        }
        Table t = table(o.getClass());
        // A class without a primary key makes real Realm's copyToRealmOrUpdate throw
        // IllegalArgumentException; here such an object is simply added as a new row.
        Row existing = t.pk == null ? null : find(t, t.pk, read(field(o.getClass(), t.pk), o));
        if (existing == null) {
            Row r = newRow(t);
            // The given unmanaged object itself becomes the managed one here, while real Realm
            // returns a new managed copy and leaves the object it was given unmanaged.
            r.typedObject = o;
            o.row = r;
            flush(r);
            return o;
        }
        RealmObject target = materialize(existing, o.getClass());
        if (target != o) {
            for (Field f : fields(o.getClass())) {
                Object v = read(f, o);
                if (v instanceof List) {
                    RealmList<Object> copy = new RealmList<>();
                    copy.addAll((List<Object>) v);
                    v = copy;
                }
                write(f, target, v);
            }
        }
        flush(existing);
        return (E) target;
    }

    private boolean isManagedHere(RealmObject o) {
        return o.row != null && !o.row.deleted && o.row.table.store == this;
    }

    /** Removes the row, and every link and list entry pointing at it, in rows and typed objects. */
    void delete(Row row) {
        checkTx();
        if (row.deleted) {
            return;
        }
        row.table.rows.remove(row);
        row.deleted = true;
        RealmObject removed = row.typedObject;
        for (Table t : tables.values()) {
            for (Row x : t.rows) {
                for (Map.Entry<String, Object> e : x.values.entrySet()) {
                    if (e.getValue() == row) {
                        e.setValue(null);
                    } else if (e.getValue() instanceof List) {
                        ((List<?>) e.getValue()).removeIf(o -> o == row);
                    }
                }
                if (x.typedObject != null && removed != null) {
                    for (Field f : fields(x.typedObject.getClass())) {
                        Object v = read(f, x.typedObject);
                        if (v == removed) {
                            write(f, x.typedObject, null);
                        } else if (v instanceof List) {
                            ((List<?>) v).removeIf(o -> o == removed);
                        }
                    }
                }
            }
        }
    }

    // ---- typed objects <-> rows

    RealmObject materialize(Row r, Class<?> cls) {
        if (r.typedObject == null) {
            table(cls);
            RealmObject o;
            try {
                Constructor<?> c = cls.getDeclaredConstructor();
                c.setAccessible(true);
                o = (RealmObject) c.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
            r.typedObject = o;
            o.row = r;
            fill(r);
        }
        return r.typedObject;
    }

    /** Sets the typed object's fields from its row. */
    private void fill(Row r) {
        for (Field f : fields(r.typedObject.getClass())) {
            Object v = r.values.get(f.getName());
            Object out;
            if (RealmObject.class.isAssignableFrom(f.getType())) {
                out = v instanceof Row && !((Row) v).deleted ? materialize((Row) v, f.getType()) : null;
            } else if (List.class.isAssignableFrom(f.getType())) {
                Class<?> elem = elementClass(f);
                RealmList<Object> list = new RealmList<>();
                if (v instanceof List) {
                    for (Object x : (List<?>) v) {
                        list.add(x instanceof Row ? materialize((Row) x, elem) : convert(x, elem));
                    }
                }
                out = list;
            } else {
                out = convert(v, f.getType());
            }
            write(f, r.typedObject, out);
        }
    }

    /** Copies the typed object's fields into its row. */
    private void flush(Row r) {
        for (Field f : fields(r.typedObject.getClass())) {
            r.values.put(f.getName(), value(read(f, r.typedObject)));
        }
    }

    private void flushAll() {
        for (Table t : new ArrayList<>(tables.values())) {
            for (Row r : new ArrayList<>(t.rows)) {
                if (r.typedObject != null) {
                    flush(r);
                }
            }
        }
    }

    /** A value as kept in a row: objects become their rows (unmanaged ones are added), lists are copied. */
    Object value(Object v) {
        if (v instanceof RealmObject) {
            RealmObject o = (RealmObject) v;
            return (isManagedHere(o) ? o : copyOrUpdate(o)).row;
        }
        if (v instanceof DynamicRealmObject) {
            return ((DynamicRealmObject) v).row;
        }
        if (v instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object x : (List<?>) v) {
                list.add(value(x));
            }
            return list;
        }
        return norm(v);
    }

    static Object norm(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a instanceof Comparable ? ((Comparable) a).compareTo(b) : 0;
    }

    private static LinkedHashMap<String, Object> copyValues(Map<String, Object> values) {
        LinkedHashMap<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            copy.put(e.getKey(), e.getValue() instanceof List ? new ArrayList<>((List<?>) e.getValue()) : e.getValue());
        }
        return copy;
    }

    // ---- reflection and types

    static List<Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, c -> {
            List<Field> list = new ArrayList<>();
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isAnnotationPresent(Ignore.class)
                        && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            return list;
        });
    }

    private static Field field(Class<?> cls, String name) {
        for (Field f : fields(cls)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("No field " + name + " in " + cls.getName());
    }

    private static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> elementClass(Field f) {
        Type t = f.getGenericType();
        if (t instanceof ParameterizedType) {
            Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (a instanceof Class) {
                return (Class<?>) a;
            }
        }
        return Object.class;
    }

    private static String typeOf(Field f) {
        if (List.class.isAssignableFrom(f.getType())) {
            String e = typeOf(elementClass(f));
            return "list:" + (e.startsWith("object:") ? e.substring(7) : e);
        }
        return typeOf(f.getType());
    }

    static String typeOf(Class<?> c) {
        if (c == String.class) return "string";
        if (c == Boolean.class || c == boolean.class) return "boolean";
        if (c == Float.class || c == float.class) return "float";
        if (c == Double.class || c == double.class) return "double";
        if (c == Date.class) return "date";
        if (c == byte[].class) return "binary";
        if (c == Long.class || c == long.class || c == Integer.class || c == int.class
                || c == Short.class || c == short.class || c == Byte.class || c == byte.class) return "integer";
        if (RealmObject.class.isAssignableFrom(c)) return "object:" + c.getSimpleName();
        throw new IllegalArgumentException("Unsupported field type: " + c.getName());
    }

    /** "list:X" -> the type of its elements. */
    private static String elementType(String listType) {
        String e = listType.substring(5);
        return PRIMITIVE_TYPES.contains(e) ? e : "object:" + e;
    }

    /** A new row's value, or with required, what a required field of that type holds instead of null. */
    static Object defaultValue(String type, boolean required) {
        if (type.startsWith("list:")) return new ArrayList<>();
        if (!required) return null;
        switch (type) {
            case "string": return "";
            case "integer": return 0L;
            case "boolean": return false;
            case "float": return 0f;
            case "double": return 0d;
            case "date": return new Date(0);
            case "binary": return new byte[0];
            default: return null;
        }
    }

    static Object convert(Object v, Class<?> c) {
        if (v == null) {
            return c == boolean.class ? Boolean.FALSE : c.isPrimitive() ? convert(0L, c) : null;
        }
        if (c == boolean.class || c == Boolean.class) {
            return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            Number n = v instanceof Number ? (Number) v
                    : v instanceof Date ? (Number) ((Date) v).getTime() : (Number) Double.valueOf(v.toString());
            if (c == int.class || c == Integer.class) return n.intValue();
            if (c == long.class || c == Long.class) return n.longValue();
            if (c == short.class || c == Short.class) return n.shortValue();
            if (c == byte.class || c == Byte.class) return n.byteValue();
            if (c == float.class || c == Float.class) return n.floatValue();
            if (c == double.class || c == Double.class) return n.doubleValue();
            return n;
        }
        if (c == String.class) return v.toString();
        if (c == Date.class && v instanceof Number) return new Date(((Number) v).longValue());
        if (c == byte[].class && v instanceof String) return Base64.getDecoder().decode((String) v);
        return v;
    }

    // ---- the file

    private static String stampOf(File f) {
        return f.exists() ? f.lastModified() + ":" + f.length() : "none";
    }

    private void load() {
        for (Table t : tables.values()) {
            for (Row r : t.rows) {
                r.deleted = true;
            }
        }
        tables = new LinkedHashMap<>();
        version = -1;
        if (file.exists()) {
            JsonObject root;
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(in).getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
            version = root.has("schemaVersion") ? root.get("schemaVersion").getAsLong() : 0;
            Map<Row, JsonObject> raw = new IdentityHashMap<>();
            JsonObject jt = root.has("tables") ? root.getAsJsonObject("tables") : new JsonObject();
            for (Map.Entry<String, JsonElement> te : jt.entrySet()) {
                JsonObject o = te.getValue().getAsJsonObject();
                Table t = createTable(te.getKey());
                if (o.has("primaryKey") && !o.get("primaryKey").isJsonNull()) {
                    t.pk = o.get("primaryKey").getAsString();
                }
                if (o.has("fields")) {
                    for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("fields").entrySet()) {
                        t.fields.put(f.getKey(), f.getValue().getAsString());
                    }
                }
                if (o.has("rows")) {
                    for (JsonElement e : o.getAsJsonArray("rows")) {
                        JsonObject jr = e.getAsJsonObject();
                        for (Map.Entry<String, JsonElement> v : jr.entrySet()) {
                            t.fields.putIfAbsent(v.getKey(), infer(v.getValue())); // a null type is replaced later
                        }
                        Row r = new Row(t);
                        t.rows.add(r);
                        raw.put(r, jr);
                    }
                }
                t.fields.replaceAll((k, v) -> v == null ? "string" : v);
            }
            for (Map.Entry<Row, JsonObject> e : raw.entrySet()) {
                Row r = e.getKey();
                for (Map.Entry<String, String> f : r.table.fields.entrySet()) {
                    r.values.put(f.getKey(), decode(e.getValue().get(f.getKey()), f.getValue()));
                }
            }
        }
        loaded = true;
        stamp = stampOf(file);
    }

    /** The type of a value in a row that the file's "fields" do not name; null for a null value. */
    private static String infer(JsonElement e) {
        if (e.isJsonArray()) {
            String first = e.getAsJsonArray().size() == 0 ? null : infer(e.getAsJsonArray().get(0));
            return "list:" + (first == null ? "string" : first);
        }
        if (!e.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return "boolean";
        if (p.isNumber()) return p.getAsString().matches("-?\\d+") ? "integer" : "double";
        return "string";
    }

    private Object decode(JsonElement e, String type) {
        if (type.startsWith("list:")) {
            ArrayList<Object> list = new ArrayList<>();
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    list.add(decode(x, elementType(type)));
                }
            }
            return list;
        }
        if (e == null || e.isJsonNull()) {
            return null;
        }
        switch (type) {
            case "string": return e.getAsString();
            case "integer": return e.getAsLong();
            case "boolean": return e.getAsBoolean();
            case "float": return e.getAsFloat();
            case "double": return e.getAsDouble();
            case "date": return new Date(e.getAsLong());
            case "binary":
                if (e.isJsonArray()) {
                    byte[] b = new byte[e.getAsJsonArray().size()];
                    for (int i = 0; i < b.length; i++) {
                        b[i] = e.getAsJsonArray().get(i).getAsByte();
                    }
                    return b;
                }
                return Base64.getDecoder().decode(e.getAsString());
            default: // object:Type, a row index in that type's table
                Table t = tables.get(type.substring(7));
                int i = e.getAsInt();
                return t != null && i >= 0 && i < t.rows.size() ? t.rows.get(i) : null;
        }
    }

    private JsonElement encode(Object v, String type, Map<Row, Integer> index) {
        if (type.startsWith("list:")) {
            JsonArray a = new JsonArray();
            if (v instanceof List) {
                for (Object x : (List<?>) v) {
                    a.add(encode(x, elementType(type), index));
                }
            }
            return a;
        }
        if (v == null) {
            return JsonNull.INSTANCE;
        }
        switch (type) {
            case "string": return new JsonPrimitive((String) convert(v, String.class));
            case "integer": return new JsonPrimitive((Long) convert(v, Long.class));
            case "boolean": return new JsonPrimitive((Boolean) convert(v, Boolean.class));
            case "float": return new JsonPrimitive((Float) convert(v, Float.class));
            case "double": return new JsonPrimitive((Double) convert(v, Double.class));
            case "date": return new JsonPrimitive(((Date) convert(v, Date.class)).getTime());
            case "binary": return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) convert(v, byte[].class)));
            default:
                Integer i = index.get(v);
                return i == null ? JsonNull.INSTANCE : new JsonPrimitive(i);
        }
    }

    /**
     * Every commit writes the whole store as one JSON document to a temp file, then moves it over
     * the old file, whereas real Realm keeps its data in its own binary database file.
     */
    private void save() {
        Map<Row, Integer> index = new IdentityHashMap<>();
        for (Table t : tables.values()) {
            for (int i = 0; i < t.rows.size(); i++) {
                index.put(t.rows.get(i), i);
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", version);
        JsonObject jt = new JsonObject();
        for (Table t : tables.values()) {
            JsonObject o = new JsonObject();
            if (t.pk != null) {
                o.addProperty("primaryKey", t.pk);
            }
            JsonObject fields = new JsonObject();
            t.fields.forEach(fields::addProperty);
            o.add("fields", fields);
            JsonArray rows = new JsonArray();
            for (Row r : t.rows) {
                JsonObject jr = new JsonObject();
                for (Map.Entry<String, String> f : t.fields.entrySet()) {
                    jr.add(f.getKey(), encode(r.values.get(f.getKey()), f.getValue(), index));
                }
                rows.add(jr);
            }
            o.add("rows", rows);
            jt.add(t.name, o);
        }
        root.add("tables", jt);
        File tmp = new File(file.getPath() + ".tmp");
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (Writer out = new OutputStreamWriter(new FileOutputStream(tmp), StandardCharsets.UTF_8)) {
                new GsonBuilder().disableHtmlEscaping().create().toJson(root, out);
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        stamp = stampOf(file);
    }
}
