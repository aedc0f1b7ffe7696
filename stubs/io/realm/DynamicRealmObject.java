package io.realm;

import java.util.List;

// Stand-in for Realm's DynamicRealmObject: field access by name on a stored object.
public class DynamicRealmObject implements RealmModel {

    final Object object;

    DynamicRealmObject(Object object) {
        this.object = object;
    }

    public long getLong(String fieldName) {
        // Integer, Short and Byte fields come back as long here, as in Realm, which returns every
        // integer field as long.
        return ((Number) MemoryStore.read(object, fieldName)).longValue();
    }

    public <E> E get(String fieldName) {
        Object v = MemoryStore.read(object, fieldName);
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) v = ((Number) v).longValue();
        else if (v instanceof RealmModel) v = new DynamicRealmObject(v);
        else if (v instanceof List) v = getList(fieldName);
        return (E) v;
    }

    /**
     * A detached copy here, so changes to it are not stored, unlike Realm's live list.
     */
    public RealmList<DynamicRealmObject> getList(String fieldName) {
        RealmList<DynamicRealmObject> list = new RealmList<>();
        List<?> stored = (List<?>) MemoryStore.read(object, fieldName);
        if (stored != null) for (Object o : stored) list.add(o == null ? null : new DynamicRealmObject(o));
        return list;
    }

    /**
     * Needs no write transaction here, unlike Realm, which throws outside one.
     */
    public <E> void setList(String fieldName, RealmList<E> list) {
        RealmList<Object> values = new RealmList<>();
        for (E e : list) values.add(e instanceof DynamicRealmObject ? ((DynamicRealmObject) e).object : e);
        MemoryStore.write(MemoryStore.schema(object.getClass()).fields.get(fieldName), object, values);
    }
}
