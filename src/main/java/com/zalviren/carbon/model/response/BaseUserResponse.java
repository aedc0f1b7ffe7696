/*
 * A BaseResponse that also carries one User from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.User;

public class BaseUserResponse extends BaseResponse {

    private User user;

    public User getUser() {
        return user;
    }
}
