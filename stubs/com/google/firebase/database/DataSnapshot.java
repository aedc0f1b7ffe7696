/*
 * getValue(Class) maps custom classes through Gson, by field name, not through the real snapshot's
 * bean rules of getters, setters, public fields and @PropertyName.
 */
package com.google.firebase.database;

import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the Realtime Database's DataSnapshot: a copy of the data at a path when it was read.
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.asMap(value).entrySet()) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    public Object getValue() {
        return export(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object exported = export(value);
        if (exported == null || valueType.isInstance(exported)) {
            return (T) exported;
        }
        // A number outside the int range is cut down silently by intValue here; the real mapper
        // throws a DatabaseException for it.
        if (exported instanceof Number && (valueType == Long.class || valueType == Integer.class || valueType == Double.class)) {
            Number number = (Number) exported;
            return (T) (valueType == Long.class ? (Object) number.longValue()
                    : valueType == Integer.class ? (Object) number.intValue() : (Object) number.doubleValue());
        }
        if (valueType == String.class || valueType == Boolean.class || Number.class.isAssignableFrom(valueType)) {
            throw new DatabaseException("Failed to convert value of type " + exported.getClass().getName() + " to " + valueType.getSimpleName());
        }
        try {
            return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(exported), valueType);
        } catch (JsonParseException e) {
            throw new DatabaseException(e.getMessage());
        }
    }

    // A deep copy with every map's children in key order.
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        List<String> keys = new ArrayList<>(FirebaseDatabase.asMap(value).keySet());
        keys.sort(Query::compareKeys);
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : keys) {
            map.put(key, copy(((Map<?, ?>) value).get(key)));
        }
        return map;
    }

    // As the database hands values out: maps as HashMaps, maps keyed 0..n (mostly filled) as lists.
    private static Object export(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = FirebaseDatabase.asMap(value);
        int max = -1;
        for (String key : map.keySet()) {
            max = key.matches("0|[1-9]\\d{0,8}") && max >= -1 ? Math.max(max, Integer.parseInt(key)) : -2;
        }
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(export(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            result.put(entry.getKey(), export(entry.getValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + ref.getKey() + ", value = " + export(value) + " }";
    }
}
