/*
 * A BaseResponse that additionally carries one Version entity from the payload.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Version;

public class VersionCheckResponse extends BaseResponse {

    private Version version;

    public Version getVersion() {
        return version;
    }
}
