/*
 * Resource bound to type default, with no attributes of its own.
 */
package com.zalviren.carbon.model.entity.jsonapi.base;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "default")
public class Unknown extends Resource {
}
