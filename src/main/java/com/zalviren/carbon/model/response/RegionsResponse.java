/*
 * A BaseResponse carrying a list of Region entities, null when the key is absent.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Region;

import java.util.List;

public class RegionsResponse extends BaseResponse {

    private List<Region> regions;

    public List<Region> getRegions() {
        return regions;
    }
}
