/*
 * Binds JSON:API type user to the fields inherited from BaseUserJsonApi.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "user")
public class UserJsonApi extends BaseUserJsonApi {
}
