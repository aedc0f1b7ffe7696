/*
 * Registers the JSON:API content_data type with no attributes of its own.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "content_data")
public class ContentDataJsonApi extends Resource {
}
