/*
 * A BaseResponse carrying a list of Shaker entities, null when absent from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Shaker;

import java.util.List;

public class ShakerResponse extends BaseResponse {

    private List<Shaker> shakers;

    public List<Shaker> getShakers() {
        return shakers;
    }
}
