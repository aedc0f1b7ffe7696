// Stand-in for moshi-jsonapi's ObjectDocument (moe.banana:moshi-jsonapi, not served by Maven
// Central): a document whose data is one resource (or null).
package moe.banana.jsonapi2;

public class ObjectDocument<T extends ResourceIdentifier> extends Document {

    T data;

    ObjectDocument() {
    }

    @SuppressWarnings("unchecked")
    public ObjectDocument(Document document) {
        super(document);
        if (document instanceof ObjectDocument) {
            data = ((ObjectDocument<T>) document).data;
        } else if (document instanceof ArrayDocument && !((ArrayDocument<?>) document).isEmpty()) {
            throw new IllegalStateException("data is an array, not one resource");
        }
    }

    public T get() {
        return data;
    }
}
