/*
 * A BaseResponse that additionally carries one Description entity from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Description;

public class EventOverviewResponse extends BaseResponse {

    private Description description;

    public Description getDescription() {
        return description;
    }
}
