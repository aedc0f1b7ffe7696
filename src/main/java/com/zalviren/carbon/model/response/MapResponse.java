/*
 * A BaseResponse carrying one entity Map, the project's class, not java.util.Map.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Map;

public class MapResponse extends BaseResponse {

    private com.zalviren.carbon.model.entity.Map map;

    public com.zalviren.carbon.model.entity.Map getMap() {
        return map;
    }
}
