/*
 * Registers the JSON:API item_rate type with no attributes of its own.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "item_rate")
public class ItemRateJsonApi extends Resource {
}
