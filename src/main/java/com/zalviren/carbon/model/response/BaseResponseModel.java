/*
 * Contract of the common response envelope: return code, title, message, token and a settable
 * error.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Error;

public interface BaseResponseModel {

    String getRetCode();

    String getRetTitle();

    String getRetMessage();

    String getToken();

    Error getError();

    void setError(Error error);
}
