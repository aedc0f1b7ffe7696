/*
 * Reuses every MidiEventJsonApi attribute and link under the JSON:API type event.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.JsonApi;

@JsonApi(type = "event")
public class EventJsonApi extends MidiEventJsonApi {
}
