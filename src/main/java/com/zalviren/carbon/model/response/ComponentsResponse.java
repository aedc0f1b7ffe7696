/*
 * A BaseResponse carrying a list of Component entities, null when the key is absent.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Component;

import java.util.List;

public class ComponentsResponse extends BaseResponse {

    private List<Component> components;

    public List<Component> getComponents() {
        return components;
    }
}
