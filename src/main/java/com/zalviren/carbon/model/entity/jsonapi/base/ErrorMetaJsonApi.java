/*
 * Carries an error's integer type, 1 unless set, and its meta as a buffered JSON value. Callers
 * parse that value on demand into either an array document or an object document through
 * MoshiHelper.
 */
package com.zalviren.carbon.model.entity.jsonapi.base;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.squareup.moshi.Json;

import moe.banana.jsonapi2.JsonBuffer;
import moe.banana.jsonapi2.ResourceIdentifier;

public class ErrorMetaJsonApi {

    @Json(name = "type")
    private int type = 1;

    private JsonBuffer<?> meta;

    /**
     * T is fixed by the caller's assignment. The caller must know whether meta holds an array or a
     * single object and pick the matching getter, since each call parses the buffer afresh.
     */
    @Nullable
    public <T extends ResourceIdentifier> CarbonArrayDocument<T> getArrayDocumentData() {
        return MoshiHelper.getArrayDocumentFromJsonBuffer(meta);
    }

    public JsonBuffer<?> getMeta() {
        return meta;
    }

    @Nullable
    public <T extends ResourceIdentifier> CarbonObjectDocument<T> getObjectDocumentData() {
        return MoshiHelper.getObjectDocumentFromJsonBuffer(meta);
    }

    public int getType() {
        return type;
    }

    public void setMeta(JsonBuffer<?> meta) {
        this.meta = meta;
    }

    public void setType(int type) {
        this.type = type;
    }
}
