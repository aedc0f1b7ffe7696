/*
 * Keeps each configuration's data in memory only for the life of the process, unlike Realm, which
 * keeps it in a file. A managed object is the stored instance itself, so its fields can be read
 * and written from any thread and outside a write transaction; Realm ties managed objects to their
 * thread and throws on such writes.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

// Stand-in internals for Realm (its native core does not load on the JVM): the in-memory data of one
// configuration name, shared by all its Realm instances. A managed object is the stored instance.
final class MemoryStore {

    private static final Map<String, MemoryStore> STORES = new HashMap<>();
    /** Managed objects and their store; a deleted object maps to null. */
    static final Map<Object, MemoryStore> OWNERS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, LinkedHashMap<Object, Object>> tables = new LinkedHashMap<>();
    private final List<Runnable> undo = new ArrayList<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();
    volatile long version;

    static synchronized MemoryStore get(String name) {
        MemoryStore store = STORES.get(name);
        if (store == null) {
            store = new MemoryStore();
            STORES.put(name, store);
        }
        return store;
    }

    // region schema and fields
    static final class Schema {
        final Map<String, Field> fields = new LinkedHashMap<>();
        final List<Field> links = new ArrayList<>();
        Field primaryKey;
    }

    static Schema schema(Class<?> type) {
        Schema cached = SCHEMAS.get(type);
        if (cached != null) return cached;
        Schema schema = new Schema();
        for (Class<?> c = type; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic() || f.isAnnotationPresent(Ignore.class)) continue;
                f.setAccessible(true);
                schema.fields.put(f.getName(), f);
                if (RealmModel.class.isAssignableFrom(f.getType()) || List.class.isAssignableFrom(f.getType())) schema.links.add(f);
                if (f.isAnnotationPresent(PrimaryKey.class)) schema.primaryKey = f;
            }
        }
        SCHEMAS.put(type, schema);
        return schema;
    }

    static Object read(Object o, String name) {
        Field f = schema(o.getClass()).fields.get(name);
        if (f == null) throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + o.getClass().getSimpleName());
        return read(f, o);
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object newInstance(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + type.getName(), e);
        }
    }

    static boolean isManaged(Object o) {
        return OWNERS.containsKey(o);
    }

    static boolean isValid(Object o) {
        return !OWNERS.containsKey(o) || OWNERS.get(o) != null;
    }
    // endregion

    // region reads
    synchronized List<Object> rows(Class<?> type) {
        LinkedHashMap<Object, Object> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table.values());
    }

    synchronized Class<?> classNamed(String name) {
        for (Class<?> type : tables.keySet()) if (type.getSimpleName().equals(name)) return type;
        return null;
    }

    synchronized <E> E detach(E o, Map<Object, Object> done) {
        if (OWNERS.get(o) == null) throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        Object copy = done.get(o);
        if (copy != null) return (E) copy;
        copy = newInstance(o.getClass());
        done.put(o, copy);
        for (Field f : schema(o.getClass()).fields.values()) {
            Object v = read(f, o);
            if (v instanceof RealmModel && OWNERS.get(v) != null) {
                v = detach(v, done);
            } else if (v instanceof List) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (List<?>) v) list.add(e instanceof RealmModel && OWNERS.get(e) != null ? detach(e, done) : e);
                v = list;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            write(f, copy, v);
        }
        return (E) copy;
    }
    // endregion

    // region writes (inside a write transaction only)
    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private LinkedHashMap<Object, Object> table(Class<?> type) {
        LinkedHashMap<Object, Object> table = tables.get(type);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(type, table);
        }
        return table;
    }

    synchronized <E> E copy(E o, boolean update, Map<Object, Object> done) {
        checkWrite();
        if (o == null || OWNERS.get(o) == this) return o;
        Object managed = done.get(o);
        if (managed != null) return (E) managed;
        Schema schema = schema(o.getClass());
        LinkedHashMap<Object, Object> table = table(o.getClass());
        Object key = schema.primaryKey == null ? new Object() : read(schema.primaryKey, o);
        Object target = schema.primaryKey == null ? null : table.get(key);
        if (target != null && !update) {
            throw new IllegalArgumentException("Primary key value already exists: " + key + " in " + o.getClass().getSimpleName());
        }
        if (target == null) {
            Object created = target = newInstance(o.getClass());
            table.put(key, created);
            OWNERS.put(created, this);
            undo.add(() -> {
                table.remove(key);
                OWNERS.remove(created);
            });
        }
        done.put(o, target);
        for (Field f : schema.fields.values()) {
            Object v = read(f, o);
            if (v instanceof RealmModel) {
                v = copy(v, true, done);
            } else if (v instanceof List || (v == null && List.class.isAssignableFrom(f.getType()))) {
                RealmList<Object> list = new RealmList<>();
                if (v != null) for (Object e : (List<?>) v) list.add(e instanceof RealmModel ? copy(e, true, done) : e);
                v = list;
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            set(target, f, v);
        }
        version++;
        return (E) target;
    }

    private void set(Object o, Field f, Object v) {
        Object old = read(f, o);
        if (old instanceof List && v instanceof List && old != v) {
            List<Object> list = (List<Object>) old;
            List<Object> was = new ArrayList<>(list);
            undo.add(() -> {
                list.clear();
                list.addAll(was);
            });
            list.clear();
            list.addAll((List<?>) v);
        } else {
            undo.add(() -> write(f, o, old));
            write(f, o, v);
        }
    }

    synchronized void delete(Collection<?> objects) {
        checkWrite();
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Object o : objects) {
            if (OWNERS.get(o) != this) continue;
            LinkedHashMap<Object, Object> table = tables.get(o.getClass());
            Field pk = schema(o.getClass()).primaryKey;
            Object key = pk != null && table.get(read(pk, o)) == o ? read(pk, o) : null;
            if (key == null) {
                for (Map.Entry<Object, Object> e : table.entrySet()) if (e.getValue() == o) key = e.getKey();
            }
            Object removedKey = key;
            table.remove(removedKey);
            OWNERS.put(o, null);
            undo.add(() -> {
                table.put(removedKey, o);
                OWNERS.put(o, this);
            });
            gone.add(o);
        }
        if (gone.isEmpty()) return;
        for (LinkedHashMap<Object, Object> table : tables.values()) {
            for (Object row : table.values()) {
                for (Field f : schema(row.getClass()).links) {
                    Object v = read(f, row);
                    if (gone.contains(v)) {
                        set(row, f, null);
                    } else if (v instanceof List) {
                        List<Object> kept = new ArrayList<>((List<?>) v);
                        if (kept.removeIf(gone::contains)) set(row, f, kept);
                    }
                }
            }
        }
        version++;
    }

    synchronized void deleteAll() {
        List<Object> all = new ArrayList<>();
        for (LinkedHashMap<Object, Object> table : tables.values()) all.addAll(table.values());
        delete(all);
    }

    /** Links set on managed objects to unmanaged ones are stored as the real library's setters do. */
    private void adopt() {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (LinkedHashMap<Object, Object> table : new ArrayList<>(tables.values())) {
            for (Object row : new ArrayList<>(table.values())) {
                for (Field f : schema(row.getClass()).links) {
                    Object v = read(f, row);
                    if (v instanceof RealmModel && !OWNERS.containsKey(v)) {
                        set(row, f, copy(v, true, done));
                    } else if (v instanceof List) {
                        List<Object> list = (List<Object>) v;
                        for (int i = 0; i < list.size(); i++) {
                            Object e = list.get(i);
                            if (e instanceof RealmModel && !OWNERS.containsKey(e)) list.set(i, copy(e, true, done));
                        }
                    }
                }
            }
        }
    }

    void commit() {
        checkWrite();
        synchronized (this) {
            // Until this commit, a managed link still holds the unmanaged object that was set on
            // it; Realm's setters copy that object into the store at once.
            adopt();
            undo.clear();
            version++;
        }
        writeLock.unlock();
        for (Watch watch : watches) watch.handler.post(() -> {
            if (watches.contains(watch)) watch.check();
        });
    }

    void cancel() {
        checkWrite();
        synchronized (this) {
            for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
            undo.clear();
            version++;
        }
        writeLock.unlock();
    }
    // endregion

    // region change listeners
    private static final class Watch {
        final Object target;
        final Object listener;
        final Handler handler;
        final Supplier<List<Object>> state;
        final BiConsumer<List<Object>, List<Object>> fire;
        List<Object> last;

        Watch(Object target, Object listener, Supplier<List<Object>> state, BiConsumer<List<Object>, List<Object>> fire) {
            this.target = target;
            this.listener = listener;
            Looper looper = Looper.myLooper();
            // With no Looper on this thread, the listener runs on the main thread; Realm instead
            // throws when a listener is added on such a thread.
            this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
            this.state = state;
            this.fire = fire;
            this.last = state.get();
        }

        void check() {
            List<Object> now = state.get();
            if (!now.equals(last)) {
                List<Object> before = last;
                last = now;
                fire.accept(before, now);
            }
        }
    }

    void watch(Object target, Object listener, Supplier<List<Object>> state, BiConsumer<List<Object>, List<Object>> fire) {
        watches.add(new Watch(target, listener, state, fire));
    }

    void unwatch(Object target, Object listener) {
        for (Watch watch : watches) {
            if (watch.target == target && (listener == null || watch.listener == listener)) watches.remove(watch);
        }
    }

    static synchronized void unwatchEverywhere(Object target, Object listener) {
        for (MemoryStore store : STORES.values()) store.unwatch(target, listener);
    }

    /** The object's validity, then its stored fields (links by identity). */
    static List<Object> state(Object o) {
        List<Object> state = new ArrayList<>();
        state.add(isValid(o));
        for (Field f : schema(o.getClass()).fields.values()) state.add(token(read(f, o)));
        return state;
    }

    private static Object token(Object v) {
        if (v instanceof RealmModel) return System.identityHashCode(v);
        if (v instanceof List) {
            List<Object> tokens = new ArrayList<>();
            for (Object e : (List<?>) v) tokens.add(token(e));
            return tokens;
        }
        return v;
    }
    // endregion
}
