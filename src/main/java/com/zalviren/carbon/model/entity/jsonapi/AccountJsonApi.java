/*
 * Maps the JSON:API account type to a numeric type id and a detail string; it exposes no getters.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "account")
public class AccountJsonApi extends Resource {

    @Json(name = "type_id")
    private int typeId;

    private String detail;
}
