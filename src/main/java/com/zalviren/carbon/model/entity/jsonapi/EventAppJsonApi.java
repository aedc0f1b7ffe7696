/*
 * Registers the JSON:API event_app type with no attributes of its own.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "event_app")
public class EventAppJsonApi extends Resource {
}
