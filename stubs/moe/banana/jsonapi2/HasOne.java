// Stand-in for moshi-jsonapi's HasOne (moe.banana:moshi-jsonapi, not served by Maven Central):
// a to-one relationship, resolved from the resources of a document.
package moe.banana.jsonapi2;

public class HasOne<T extends Resource> {

    final ResourceIdentifier linkage;

    HasOne(ResourceIdentifier linkage) {
        this.linkage = linkage;
    }

    @SuppressWarnings("unchecked")
    public T get(Document document) {
        return linkage != null ? (T) document.find(linkage) : null;
    }
}
