/*
 * Exposes every BaseUserJsonApi attribute under the JSON:API type mini_user.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "mini_user")
public class MiniUserJsonApi extends BaseUserJsonApi {
}
