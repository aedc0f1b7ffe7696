/*
 * Marker resource for JSON:API type session_exchange_join; adds no attributes of its own.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "session_exchange_join")
public class SessionExchangeJoinJsonApi extends Resource {
}
