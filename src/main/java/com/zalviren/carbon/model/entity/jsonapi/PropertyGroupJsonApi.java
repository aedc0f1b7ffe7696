/*
 * JSON:API resource of type property_group: a name plus a to-many link to property resources,
 * resolved only when getProperties is called.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

import java.util.ArrayList;
import java.util.List;

@JsonApi(type = "property_group")
public class PropertyGroupJsonApi extends Resource {

    private String name;
    private HasMany<PropertyJsonApi> properties;

    /**
     * Resolves the links against the document this resource was parsed from; when the relationship
     * is absent it returns a new empty list instead of null.
     */
    public List<PropertyJsonApi> getProperties() {
        return properties != null ? properties.get(getDocument()) : new ArrayList<>();
    }

    public String getName() {
        return name;
    }
}
