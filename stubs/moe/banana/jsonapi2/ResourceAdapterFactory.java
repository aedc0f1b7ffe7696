// Stand-in for moshi-jsonapi's ResourceAdapterFactory (moe.banana:moshi-jsonapi, not served by Maven
// Central): Moshi adapters for JSON:API documents, relationships and raw JSON buffers. Resources are
// read by their "type" into the registered classes; attributes go through the class's own Moshi
// adapter (so @Json names hold), relationships into its HasOne/HasMany fields.
package moe.banana.jsonapi2;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okio.Buffer;

public final class ResourceAdapterFactory implements JsonAdapter.Factory {

    private static final Map<Class<?>, Map<String, Field>> RELATIONSHIPS = new ConcurrentHashMap<>();

    private final Map<String, Class<? extends Resource>> types;

    private ResourceAdapterFactory(Map<String, Class<? extends Resource>> types) {
        this.types = types;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public JsonAdapter<?> create(Type type, Set<? extends Annotation> annotations, Moshi moshi) {
        if (!annotations.isEmpty()) {
            return null;
        }
        Class<?> raw = Types.getRawType(type);
        if (raw == JsonBuffer.class) {
            return new BufferAdapter().nullSafe();
        } else if (raw == HasOne.class || raw == HasMany.class) {
            return new RelationshipAdapter(raw == HasMany.class).nullSafe();
        } else if (raw == Document.class || raw == ObjectDocument.class || raw == ArrayDocument.class) {
            return new DocumentAdapter(moshi, raw).nullSafe();
        }
        return null;
    }

    public static class Builder {

        private final Map<String, Class<? extends Resource>> types = new HashMap<>();

        public Builder add(Class<? extends Resource> type) {
            types.put(type.getAnnotation(JsonApi.class).type(), type);
            return this;
        }

        public ResourceAdapterFactory build() {
            return new ResourceAdapterFactory(new HashMap<>(types));
        }
    }

    // region relationship fields
    private static Map<String, Field> relationships(Class<?> type) {
        Map<String, Field> fields = RELATIONSHIPS.get(type);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> c = type; c != Resource.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || (field.getType() != HasOne.class && field.getType() != HasMany.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    Json json = field.getAnnotation(Json.class);
                    fields.put(json != null ? json.name() : field.getName(), field);
                }
            }
            RELATIONSHIPS.put(type, fields);
        }
        return fields;
    }
    // endregion

    private static String nextStringOrNull(JsonReader reader) throws IOException {
        return reader.peek() == JsonReader.Token.NULL ? reader.<String>nextNull() : reader.nextString();
    }

    private static ResourceIdentifier readIdentifier(JsonReader reader) throws IOException {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull();
        }
        ResourceIdentifier identifier = new ResourceIdentifier();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("type")) {
                identifier.type = nextStringOrNull(reader);
            } else if (name.equals("id")) {
                identifier.id = nextStringOrNull(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return identifier;
    }

    private static void writeIdentifier(JsonWriter writer, ResourceIdentifier identifier) throws IOException {
        writer.beginObject().name("type").value(identifier.type).name("id").value(identifier.id).endObject();
    }

    private static class BufferAdapter extends JsonAdapter<JsonBuffer<Object>> {

        @Override
        public JsonBuffer<Object> fromJson(JsonReader reader) throws IOException {
            return new JsonBuffer<>(reader.nextSource().readByteString());
        }

        @Override
        public void toJson(JsonWriter writer, JsonBuffer<Object> value) throws IOException {
            writer.value(new Buffer().write(value.json));
        }
    }

    private static class RelationshipAdapter extends JsonAdapter<Object> {

        private final boolean many;

        RelationshipAdapter(boolean many) {
            this.many = many;
        }

        @Override
        public Object fromJson(JsonReader reader) throws IOException {
            ResourceIdentifier one = null;
            List<ResourceIdentifier> list = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                if (!reader.nextName().equals("data")) {
                    reader.skipValue();
                } else if (many) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        list.add(readIdentifier(reader));
                    }
                    reader.endArray();
                } else {
                    one = readIdentifier(reader);
                }
            }
            reader.endObject();
            return many ? new HasMany<>(list) : new HasOne<>(one);
        }

        @Override
        public void toJson(JsonWriter writer, Object value) throws IOException {
            writer.beginObject().name("data");
            if (many) {
                writer.beginArray();
                for (ResourceIdentifier identifier : ((HasMany<?>) value).linkage) {
                    writeIdentifier(writer, identifier);
                }
                writer.endArray();
            } else if (((HasOne<?>) value).linkage != null) {
                writeIdentifier(writer, ((HasOne<?>) value).linkage);
            } else {
                boolean serializeNulls = writer.getSerializeNulls();
                writer.setSerializeNulls(true);
                writer.nullValue();
                writer.setSerializeNulls(serializeNulls);
            }
            writer.endObject();
        }
    }

    private class DocumentAdapter extends JsonAdapter<Document> {

        private final Moshi moshi;
        private final Class<?> raw;
        private final JsonAdapter<List<Error>> errorsAdapter;
        private final JsonAdapter<JsonBuffer<Object>> bufferAdapter;

        DocumentAdapter(Moshi moshi, Class<?> raw) {
            this.moshi = moshi;
            this.raw = raw;
            this.errorsAdapter = moshi.adapter(Types.newParameterizedType(List.class, Error.class));
            this.bufferAdapter = moshi.adapter(Types.newParameterizedType(JsonBuffer.class, Object.class));
        }

        @Override
        public Document fromJson(JsonReader reader) throws IOException {
            Resource one = null;
            List<Resource> data = null;
            List<Resource> included = new ArrayList<>();
            List<Error> errors = null;
            JsonBuffer<Object> meta = null;
            JsonBuffer<Object> links = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "data":
                        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
                            data = readResources(reader);
                        } else if (reader.peek() == JsonReader.Token.NULL) {
                            reader.skipValue();
                        } else {
                            one = readResource(reader);
                        }
                        break;
                    case "included":
                        included = readResources(reader);
                        break;
                    case "errors":
                        errors = errorsAdapter.fromJson(reader);
                        break;
                    case "meta":
                        meta = bufferAdapter.fromJson(reader);
                        break;
                    case "links":
                        links = bufferAdapter.fromJson(reader);
                        break;
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();

            Document document;
            if (data != null) {
                ArrayDocument<Resource> array = new ArrayDocument<>();
                for (Resource resource : data) {
                    array.add(resource, false);
                    array.data.add(resource);
                }
                document = array;
            } else {
                ObjectDocument<Resource> object = new ObjectDocument<>();
                if (one != null) {
                    object.add(one, false);
                    object.data = one;
                }
                document = object;
            }
            for (Resource resource : included) {
                document.add(resource, true);
            }
            if (errors != null) {
                document.errors = errors;
            }
            document.meta = meta;
            document.links = links;
            if (raw == ObjectDocument.class) {
                return document.asObjectDocument();
            }
            return raw == ArrayDocument.class ? document.asArrayDocument() : document;
        }

        private List<Resource> readResources(JsonReader reader) throws IOException {
            List<Resource> list = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                list.add(readResource(reader));
            }
            reader.endArray();
            return list;
        }

        private Resource readResource(JsonReader reader) throws IOException {
            String type = null;
            JsonReader peek = reader.peekJson();
            peek.beginObject();
            while (peek.hasNext() && type == null) {
                if (peek.nextName().equals("type")) {
                    type = nextStringOrNull(peek);
                } else {
                    peek.skipValue();
                }
            }
            Class<? extends Resource> cls = types.containsKey(type) ? types.get(type) : types.get("default");
            if (cls == null) {
                throw new JsonDataException("No resource class for type " + type + " at " + reader.getPath());
            }
            JsonAdapter<? extends Resource> attributesAdapter = moshi.adapter(cls);
            Map<String, Field> fields = relationships(cls);
            Map<Field, Object> relationships = new HashMap<>();
            Resource resource = null;
            String id = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("id")) {
                    id = nextStringOrNull(reader);
                } else if (name.equals("attributes")) {
                    resource = attributesAdapter.fromJson(reader);
                } else if (name.equals("relationships")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        Field field = fields.get(reader.nextName());
                        if (field == null) {
                            reader.skipValue();
                        } else {
                            relationships.put(field, moshi.adapter(field.getGenericType()).fromJson(reader));
                        }
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            if (resource == null) {
                resource = attributesAdapter.fromJsonValue(Collections.emptyMap());
            }
            resource.type = type;
            resource.id = id;
            try {
                for (Map.Entry<Field, Object> entry : relationships.entrySet()) {
                    entry.getKey().set(resource, entry.getValue());
                }
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return resource;
        }

        @Override
        public void toJson(JsonWriter writer, Document value) throws IOException {
            writer.beginObject();
            if (!value.errors.isEmpty()) {
                writer.name("errors");
                errorsAdapter.toJson(writer, value.errors);
            } else if (value instanceof ArrayDocument) {
                writer.name("data").beginArray();
                for (ResourceIdentifier resource : ((ArrayDocument<?>) value).data) {
                    writeResource(writer, resource);
                }
                writer.endArray();
            } else if (value instanceof ObjectDocument) {
                writer.name("data");
                ResourceIdentifier resource = ((ObjectDocument<?>) value).data;
                if (resource != null) {
                    writeResource(writer, resource);
                } else {
                    boolean serializeNulls = writer.getSerializeNulls();
                    writer.setSerializeNulls(true);
                    writer.nullValue();
                    writer.setSerializeNulls(serializeNulls);
                }
            }
            if (!value.included.isEmpty()) {
                writer.name("included").beginArray();
                for (Resource resource : value.included) {
                    writeResource(writer, resource);
                }
                writer.endArray();
            }
            if (value.meta != null) {
                writer.name("meta");
                bufferAdapter.toJson(writer, value.meta);
            }
            if (value.links != null) {
                writer.name("links");
                bufferAdapter.toJson(writer, value.links);
            }
            writer.endObject();
        }

        @SuppressWarnings("unchecked")
        private void writeResource(JsonWriter writer, ResourceIdentifier resource) throws IOException {
            JsonApi jsonApi = resource.getClass().getAnnotation(JsonApi.class);
            writer.beginObject();
            writer.name("type").value(resource.type != null || jsonApi == null ? resource.type : jsonApi.type());
            if (resource.id != null) {
                writer.name("id").value(resource.id);
            }
            if (resource instanceof Resource) {
                Map<String, Field> fields = relationships(resource.getClass());
                Map<String, Object> attributes = (Map<String, Object>) moshi.<Object>adapter((Type) resource.getClass()).toJsonValue(resource);
                attributes.keySet().removeAll(fields.keySet());
                if (!attributes.isEmpty()) {
                    writer.name("attributes").jsonValue(attributes);
                }
                Map<String, Object> relationships = new LinkedHashMap<>();
                try {
                    for (Map.Entry<String, Field> entry : fields.entrySet()) {
                        Object relationship = entry.getValue().get(resource);
                        if (relationship != null) {
                            relationships.put(entry.getKey(), relationship);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                if (!relationships.isEmpty()) {
                    writer.name("relationships").beginObject();
                    for (Map.Entry<String, Object> entry : relationships.entrySet()) {
                        writer.name(entry.getKey());
                        moshi.adapter(fields.get(entry.getKey()).getGenericType()).toJson(writer, entry.getValue());
                    }
                    writer.endObject();
                }
            }
            writer.endObject();
        }
    }
}
