// Stand-in for moshi-jsonapi's ResourceIdentifier (moe.banana:moshi-jsonapi, not served by Maven
// Central): the type and id of a JSON:API resource. Transient so that attribute adapters skip them.
package moe.banana.jsonapi2;

public class ResourceIdentifier {

    transient String type;
    transient String id;

    public ResourceIdentifier() {
    }

    ResourceIdentifier(String type, String id) {
        this.type = type;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    String key() {
        return type + "/" + id;
    }
}
