// Stand-in for moshi-jsonapi's Document (moe.banana:moshi-jsonapi, not served by Maven Central):
// a JSON:API top-level document (errors, meta, links, included resources); data lives in the
// ObjectDocument and ArrayDocument subclasses.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Document {

    List<Resource> included = new ArrayList<>();
    Map<String, Resource> resources = new HashMap<>();
    List<Error> errors = new ArrayList<>();
    JsonBuffer<Object> meta;
    JsonBuffer<Object> links;

    protected Document() {
    }

    protected Document(Document document) {
        included = document.included;
        resources = document.resources;
        errors = document.errors;
        meta = document.meta;
        links = document.links;
    }

    @SuppressWarnings("unchecked")
    public <T extends ResourceIdentifier> ArrayDocument<T> asArrayDocument() {
        return this instanceof ArrayDocument ? (ArrayDocument<T>) this : new ArrayDocument<>(this);
    }

    @SuppressWarnings("unchecked")
    public <T extends ResourceIdentifier> ObjectDocument<T> asObjectDocument() {
        return this instanceof ObjectDocument ? (ObjectDocument<T>) this : new ObjectDocument<>(this);
    }

    public List<Error> getErrors() {
        return errors;
    }

    public JsonBuffer<Object> getLinks() {
        return links;
    }

    public JsonBuffer<Object> getMeta() {
        return meta;
    }

    void add(Resource resource, boolean include) {
        resource.document = this;
        if (resource.id != null) {
            resources.put(resource.key(), resource);
        }
        if (include) {
            included.add(resource);
        }
    }

    Resource find(ResourceIdentifier identifier) {
        return resources.get(identifier.key());
    }
}
