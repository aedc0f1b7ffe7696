/*
 * A BaseResponse carrying one QrItem, read from the qr_item key of the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.QrItem;

import com.google.gson.annotations.SerializedName;

public class QrItemResponse extends BaseResponse {

    @SerializedName("qr_item")
    private QrItem qrItem;

    public QrItem getQrItem() {
        return qrItem;
    }
}
