// Stand-in for moshi-jsonapi's HasMany (moe.banana:moshi-jsonapi, not served by Maven Central):
// a to-many relationship, resolved from the resources of a document; linkages not found are left out.
package moe.banana.jsonapi2;

import java.util.ArrayList;
import java.util.List;

public class HasMany<T extends Resource> {

    final List<ResourceIdentifier> linkage;

    HasMany(List<ResourceIdentifier> linkage) {
        this.linkage = linkage;
    }

    @SuppressWarnings("unchecked")
    public List<T> get(Document document) {
        List<T> list = new ArrayList<>();
        for (ResourceIdentifier identifier : linkage) {
            Resource resource = document.find(identifier);
            if (resource != null) {
                list.add((T) resource);
            }
        }
        return list;
    }
}
