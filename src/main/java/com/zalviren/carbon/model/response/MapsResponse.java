/*
 * A BaseResponse carrying a list of the project's Map entities; java.util.Map is not involved.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Map;

import java.util.List;

public class MapsResponse extends BaseResponse {

    private List<com.zalviren.carbon.model.entity.Map> maps;

    public List<com.zalviren.carbon.model.entity.Map> getMaps() {
        return maps;
    }
}
