/*
 * Smallest attendee resource, carrying only a link to one mini user that resolves against the
 * owning document or returns null when absent.
 */
package com.zalviren.carbon.model.entity.jsonapi;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "mini_attendee")
public class MiniAttendeeJsonApi extends Resource {

    private HasOne<MiniUserJsonApi> user;

    public MiniUserJsonApi getMiniUserJsonApi() {
        return user != null ? user.get(getDocument()) : null;
    }
}
