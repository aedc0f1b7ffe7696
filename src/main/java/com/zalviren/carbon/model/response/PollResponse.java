/*
 * A BaseResponse that also carries one Poll from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Poll;

public class PollResponse extends BaseResponse {

    private Poll poll;

    public Poll getPoll() {
        return poll;
    }
}
