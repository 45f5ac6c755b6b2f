// Stand-in for io.realm.Realm (realm-android-library, whose native core does not load here): an in-memory
// store shared by every instance in the process. A commit diffs each managed object with the snapshot taken
// at begin and posts the change listeners to the main looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps every model object in one static in-memory map shared by all instances and threads, unlike
 * the library, with nothing written to disk and no tie to one thread; init, getDefaultInstance and
 * close set up and release nothing. Managed objects are the caller's own instances rather than
 * proxies, and listeners are posted to the main looper rather than to the looper of the thread
 * that registered them.
 */
public class Realm implements Closeable {
    private static final Map<Class<?>, List<RealmObject>> store = new ConcurrentHashMap<>();
    static final List<RealmResults<?>> liveResults = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, List<Field>> fieldCache = new ConcurrentHashMap<>();
    private static final ReentrantLock writeLock = new ReentrantLock();
    // State of the open transaction (only touched by the thread holding writeLock).
    private static Map<RealmObject, Object[]> snapshot;
    private static Map<Class<?>, List<RealmObject>> storeAtBegin;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @Override
    public void close() {
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    public void beginTransaction() {
        // The library throws IllegalStateException when a transaction is begun while one is open;
        // here the lock's hold count grows and only the outermost commit or cancel acts.
        writeLock.lock();
        if (writeLock.getHoldCount() > 1) return; // nested: joins the open transaction
        snapshot = new IdentityHashMap<>();
        storeAtBegin = new HashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> e : store.entrySet()) {
            storeAtBegin.put(e.getKey(), new ArrayList<>(e.getValue()));
            for (RealmObject o : e.getValue()) snapshot.put(o, values(o));
        }
    }

    /**
     * Changes come from comparing fields with the copy taken at begin, so setting a managed
     * object's field outside a transaction does not throw as it does in the library; such a change
     * enters the next snapshot and no listener hears of it.
     */
    public void commitTransaction() {
        checkInTransaction();
        try {
            if (writeLock.getHoldCount() > 1) return;
            // Unmanaged objects put into managed fields or lists join the store only here, at
            // commit, where the library copies them in at assignment.
            for (List<RealmObject> objects : store.values()) {
                for (RealmObject o : objects) adoptReferences(o);
            }
            Set<Class<?>> changedClasses = new HashSet<>();
            Map<RealmObject, ObjectChangeSet> changes = new IdentityHashMap<>();
            for (Map.Entry<RealmObject, Object[]> e : snapshot.entrySet()) {
                RealmObject o = e.getKey();
                List<String> changed = new ArrayList<>();
                if (!o.deleted) {
                    List<Field> fields = fields(o.getClass());
                    for (int i = 0; i < fields.size(); i++) {
                        if (!same(e.getValue()[i], get(fields.get(i), o))) changed.add(fields.get(i).getName());
                    }
                }
                if (o.deleted || !changed.isEmpty()) {
                    changedClasses.add(o.getClass());
                    changes.put(o, new ChangeSet(o.deleted, changed.toArray(new String[0])));
                }
            }
            Set<Class<?>> classes = new HashSet<>(store.keySet());
            classes.addAll(storeAtBegin.keySet());
            for (Class<?> c : classes) {
                if (!same(storeAtBegin.get(c), store.get(c))) changedClasses.add(c);
            }
            snapshot = null;
            storeAtBegin = null;
            List<RealmResults<?>> results = new ArrayList<>();
            for (RealmResults<?> r : liveResults) {
                if (changedClasses.contains(r.clazz)) results.add(r);
            }
            if (changes.isEmpty() && results.isEmpty()) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                for (Map.Entry<RealmObject, ObjectChangeSet> e : changes.entrySet()) e.getKey().notifyListeners(e.getValue());
                for (RealmResults<?> r : results) r.notifyListeners();
            });
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Because managed objects are the caller's instances, cancel writes the values from begin back
     * into them, refilling lists in place, and leaves objects added since begin unmanaged.
     */
    public void cancelTransaction() {
        checkInTransaction();
        try {
            if (writeLock.getHoldCount() > 1) return;
            for (List<RealmObject> objects : store.values()) {
                for (RealmObject o : objects) o.managed = false;
            }
            store.clear();
            for (Map.Entry<Class<?>, List<RealmObject>> e : storeAtBegin.entrySet()) {
                store.put(e.getKey(), new CopyOnWriteArrayList<>(e.getValue()));
            }
            for (Map.Entry<RealmObject, Object[]> e : snapshot.entrySet()) {
                RealmObject o = e.getKey();
                o.managed = true;
                o.deleted = false;
                List<Field> fields = fields(o.getClass());
                for (int i = 0; i < fields.size(); i++) restore(fields.get(i), o, e.getValue()[i]);
            }
            snapshot = null;
            storeAtBegin = null;
        } finally {
            writeLock.unlock();
        }
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * The library rejects this overload for a class with a primary key; here the object is stored
     * with its key field at the default value and no duplicate check.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E o = newInstance(clazz);
        add(o);
        return o;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field pk = primaryKey(clazz);
        if (pk == null) throw new IllegalStateException(clazz.getSimpleName() + " has no primary key");
        // The library signals a taken key with RealmPrimaryKeyConstraintException; here, as in
        // copy, it is an IllegalArgumentException.
        if (findByPrimaryKey(clazz, pk, primaryKeyValue) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        E o = newInstance(clazz);
        set(pk, o, primaryKeyValue);
        add(o);
        return o;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    // Deletes every object (a fresh store, e.g. between tests).
    public void deleteAll() {
        checkInTransaction();
        for (List<RealmObject> objects : store.values()) {
            for (RealmObject o : objects) o.deleted = true;
        }
        store.clear();
    }

    // Managed object = the instance itself; referenced unmanaged objects are copied in as well.
    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object, boolean update) {
        checkInTransaction();
        if (object.managed) return object;
        Field pk = primaryKey(object.getClass());
        E existing = pk == null ? null : (E) findByPrimaryKey(object.getClass(), pk, get(pk, object));
        if (existing != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + get(pk, object));
        }
        if (existing == null) {
            add(object);
            adoptReferences(object);
            return object;
        }
        for (Field f : fields(object.getClass())) {
            Object v = get(f, object);
            Object old = get(f, existing);
            if (v instanceof List && old instanceof List && v != old) {
                ((List<Object>) old).clear();
                ((List<Object>) old).addAll((List<Object>) v);
            } else {
                set(f, existing, v);
            }
        }
        adoptReferences(existing);
        return existing;
    }

    @SuppressWarnings("unchecked")
    private static void adoptReferences(RealmObject o) {
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            if (v instanceof RealmObject && !((RealmObject) v).managed) {
                set(f, o, copy((RealmObject) v, true));
            } else if (v instanceof RealmList) {
                List<Object> list = (List<Object>) v;
                for (int i = 0; i < list.size(); i++) {
                    Object e = list.get(i);
                    if (e instanceof RealmObject && !((RealmObject) e).managed) list.set(i, copy((RealmObject) e, true));
                }
            }
        }
    }

    static void delete(RealmObject object) {
        checkInTransaction();
        List<RealmObject> objects = store.get(object.getClass());
        if (objects == null || !objects.remove(object)) throw new IllegalStateException("Object is not managed or already deleted");
        object.deleted = true;
        for (List<RealmObject> list : store.values()) {
            for (RealmObject o : list) {
                for (Field f : fields(o.getClass())) {
                    Object v = get(f, o);
                    if (v == object) set(f, o, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(e -> e == object);
                }
            }
        }
    }

    static List<RealmObject> objects(Class<?> clazz) {
        List<RealmObject> objects = store.get(clazz);
        return objects == null ? Collections.emptyList() : objects;
    }

    static Object read(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new IllegalArgumentException("Unknown field " + fieldName + " in " + object.getClass().getSimpleName());
    }

    private static void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static void add(RealmObject o) {
        store.computeIfAbsent(o.getClass(), c -> new CopyOnWriteArrayList<>()).add(o);
        o.managed = true;
        o.deleted = false;
    }

    private static RealmObject findByPrimaryKey(Class<?> clazz, Field pk, Object value) {
        for (RealmObject o : objects(clazz)) {
            if (Objects.equals(get(pk, o), value)) return o;
        }
        return null;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) return f;
        }
        return null;
    }

    // Persisted fields: declared below RealmObject, not static, transient, synthetic or @Ignore.
    private static List<Field> fields(Class<?> clazz) {
        return fieldCache.computeIfAbsent(clazz, k -> {
            List<Field> out = new ArrayList<>();
            for (Class<?> c = k; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().contains("$")
                            || f.isAnnotationPresent(io.realm.annotations.Ignore.class)) continue;
                    f.setAccessible(true);
                    out.add(f);
                }
            }
            return out;
        });
    }

    private static Object[] values(RealmObject o) {
        List<Field> fields = fields(o.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            Object v = get(fields.get(i), o);
            values[i] = v instanceof List ? new ArrayList<>((List<?>) v) : v;
        }
        return values;
    }

    // Lists compare by element identity, model objects by identity, the rest by equals.
    private static boolean same(Object a, Object b) {
        if (a instanceof List || b instanceof List) {
            List<?> x = a == null ? Collections.emptyList() : (List<?>) a;
            List<?> y = b == null ? Collections.emptyList() : (List<?>) b;
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) {
                if (!(x.get(i) instanceof RealmObject ? x.get(i) == y.get(i) : Objects.equals(x.get(i), y.get(i)))) return false;
            }
            return true;
        }
        return a instanceof RealmObject ? a == b : Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private static void restore(Field f, RealmObject o, Object value) {
        Object current = get(f, o);
        if (value instanceof List && current instanceof List) {
            ((List<Object>) current).clear();
            ((List<Object>) current).addAll((List<Object>) value);
        } else {
            set(f, o, value);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static final class ChangeSet implements ObjectChangeSet {
        private final boolean deleted;
        private final String[] fields;

        ChangeSet(boolean deleted, String[] fields) {
            this.deleted = deleted;
            this.fields = fields;
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }

        @Override
        public String[] getChangedFields() {
            return fields.clone();
        }

        @Override
        public boolean isFieldChanged(String fieldName) {
            for (String f : fields) {
                if (f.equals(fieldName)) return true;
            }
            return false;
        }
    }
}
