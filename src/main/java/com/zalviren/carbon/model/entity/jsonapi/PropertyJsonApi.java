/*
 * JSON:API property resource read through Moshi, exposing a name, a value and an integer
 * order_value through getters.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "property")
public class PropertyJsonApi extends Resource {

    private String name;

    private String value;

    /**
     * Stays 0 when order_value is missing from the payload, since nothing else assigns it.
     */
    @Json(name = "order_value")
    private int orderValue;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getOrderValue() {
        return orderValue;
    }
}
