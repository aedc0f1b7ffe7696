/*
 * A BaseResponse carrying one WebItem, read from the web_item key of the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.WebItem;

import com.google.gson.annotations.SerializedName;

public class WebItemResponse extends BaseResponse {

    @SerializedName("web_item")
    private WebItem webItem;

    public WebItem getWebItem() {
        return webItem;
    }
}
