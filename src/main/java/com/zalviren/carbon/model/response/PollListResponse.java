/*
 * A BaseResponse carrying a list of polls, left null when the payload omits it.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Poll;

import java.util.List;

public class PollListResponse extends BaseResponse {

    private List<Poll> polls;

    public List<Poll> getPolls() {
        return polls;
    }
}
