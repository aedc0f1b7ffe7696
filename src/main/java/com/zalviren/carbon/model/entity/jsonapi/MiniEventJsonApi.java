/*
 * Base event resource with a name and a picture URL; MidiEventJsonApi and EventJsonApi build on
 * it.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "mini_event")
public class MiniEventJsonApi extends Resource {

    private String name;

    @Json(name = "picture_url")
    private String pictureUrl;

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
