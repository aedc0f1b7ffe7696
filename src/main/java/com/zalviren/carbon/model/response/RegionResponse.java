/*
 * A BaseResponse that additionally carries one Region from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Region;

public class RegionResponse extends BaseResponse {

    private Region region;

    public Region getRegion() {
        return region;
    }
}
