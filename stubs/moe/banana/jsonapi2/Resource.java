// Stand-in for moshi-jsonapi's Resource (moe.banana:moshi-jsonapi, not served by Maven Central):
// a JSON:API resource object; its fields are the attributes and HasOne/HasMany relationships.
package moe.banana.jsonapi2;

public class Resource extends ResourceIdentifier {

    transient Document document;

    public Document getDocument() {
        return document;
    }
}
