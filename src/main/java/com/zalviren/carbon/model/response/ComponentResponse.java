/*
 * A BaseResponse that also carries one Component read from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Component;

public class ComponentResponse extends BaseResponse {

    private Component component;

    public Component getComponent() {
        return component;
    }
}
