/*
 * Registers the JSON:API banner type with no attributes beyond the base resource.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "banner")
public class BannerJsonApi extends Resource {
}
