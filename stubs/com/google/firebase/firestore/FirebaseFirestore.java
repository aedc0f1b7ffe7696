/*
 * Writes apply synchronously under the instance lock and return Tasks that are already complete,
 * while the real SDK's write tasks finish once the backend acknowledges them; nothing is
 * persisted.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Cloud Firestore: documents in memory (path to a map of fields), written with
 * set/merge/update/add/delete, read by get and by queries, with snapshot listeners told of each
 * change on the main thread. Objects become fields through Gson (@SerializedName names a field).
 */
public class FirebaseFirestore {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * Empty here, while the real method turns Firestore's debug logging on or off.
     */
    public static void setLoggingEnabled(boolean loggingEnabled) {
    }

    /**
     * Any path is taken as given, while the real method throws IllegalArgumentException when the
     * path does not name a collection.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Task<Void> write(String path, Map<String, Object> fields, boolean merge, boolean update) {
        Map<String, Object> document = documents.get(path);
        if (update && document == null) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        if (fields == null) {
            documents.remove(path);
        } else if (update) {
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                String[] names = entry.getKey().split("\\.");
                Map<String, Object> parent = document;
                for (int i = 0; i < names.length - 1; i++) {
                    Object child = parent.get(names[i]);
                    if (!(child instanceof Map)) {
                        child = new LinkedHashMap<String, Object>();
                        parent.put(names[i], child);
                    }
                    parent = asMap(child);
                }
                String last = names[names.length - 1];
                parent.put(last, resolve(parent.get(last), entry.getValue(), false));
            }
        } else {
            documents.put(path, asMap(resolve(merge ? document : null, fields, merge)));
        }
        for (Query.Registration registration : registrations) {
            registration.refresh();
        }
        return Tasks.forResult(null);
    }

    // The new value of a field: a FieldValue applied to the old one, a map merged into the old one.
    private static Object resolve(Object old, Object value, boolean merge) {
        if (value instanceof FieldValue) {
            FieldValue fieldValue = (FieldValue) value;
            List<Object> list = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>();
            for (Object element : fieldValue.elements) {
                Object converted = toValue(element);
                boolean present = list.stream().anyMatch(item -> valueEquals(item, converted));
                if (!fieldValue.union) {
                    list.removeIf(item -> valueEquals(item, converted));
                } else if (!present) {
                    list.add(converted);
                }
            }
            return list;
        }
        Object converted = value instanceof Map ? value : toValue(value);
        if (converted instanceof Map) {
            Map<String, Object> result = merge && old instanceof Map ? asMap(old) : new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) converted).entrySet()) {
                String key = String.valueOf(entry.getKey());
                result.put(key, resolve(result.get(key), entry.getValue(), merge));
            }
            return result;
        }
        return converted;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    // A Java value as Firestore keeps it: Long, Double, Boolean, String, Date, List, Map or a FieldValue.
    static Object toValue(Object value) {
        // Dates stay java.util.Date here, while the real Firestore stores them as Timestamp and
        // get returns a Timestamp for such a field.
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Date
                || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(toValue(element));
            }
            return list;
        }
        // Other objects go through Gson with nulls kept, so every non-transient field, private
        // ones too, becomes a field named by @SerializedName; the real SDK maps public fields and
        // getters and honours @PropertyName instead.
        return fromJson(GSON.toJsonTree(value));
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                list.add(fromJson(element));
            }
            return list;
        }
        if (json.getAsJsonPrimitive().isBoolean()) {
            return json.getAsBoolean();
        }
        if (json.getAsJsonPrimitive().isString()) {
            return json.getAsString();
        }
        String number = json.getAsString();
        return number.contains(".") || number.contains("e") || number.contains("E") ? (Object) json.getAsDouble() : (Object) json.getAsLong();
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copy(element));
            }
            return list;
        }
        return value;
    }

    static boolean valueEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number || a instanceof List && b instanceof List) {
            return compare(a, b) == 0;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> mapA = (Map<?, ?>) a;
            Map<?, ?> mapB = (Map<?, ?>) b;
            if (!mapA.keySet().equals(mapB.keySet())) {
                return false;
            }
            for (Object key : mapA.keySet()) {
                if (!valueEquals(mapA.get(key), mapB.get(key))) {
                    return false;
                }
            }
            return true;
        }
        return Objects.equals(a, b);
    }

    static int typeOrder(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof Date ? 3
                : value instanceof String ? 4 : value instanceof List ? 5 : 6;
    }

    // Firestore's order of values: by type first, then within the type.
    static int compare(Object a, Object b) {
        int type = Integer.compare(typeOrder(a), typeOrder(b));
        if (type != 0 || a == null) {
            return type;
        }
        if (a instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            return x instanceof Long && y instanceof Long ? Long.compare(x.longValue(), y.longValue())
                    : Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int c = compare(x.get(i), y.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(x.size(), y.size());
        }
        @SuppressWarnings("unchecked")
        int c = a instanceof Comparable ? ((Comparable<Object>) a).compareTo(b) : 0;
        return c;
    }
}
