/*
 * Common response envelope: a return code, title and message read from ret_code, ret_title and
 * ret_message, plus a token and an error. Only the error has a setter, so it can be attached after
 * parsing.
 */
package com.zalviren.carbon.model.response;

import com.zalviren.carbon.model.entity.Error;

import com.google.gson.annotations.SerializedName;

public class BaseResponse implements BaseResponseModel {

    @SerializedName("ret_code")
    private String retCode;

    @SerializedName("ret_title")
    private String retTitle;

    @SerializedName("ret_message")
    private String retMessage;

    private String token;

    /**
     * Error is the imported entity class, not java.lang.Error.
     */
    private Error error;

    public String getRetCode() {
        return retCode;
    }

    public String getRetTitle() {
        return retTitle;
    }

    public String getRetMessage() {
        return retMessage;
    }

    public String getToken() {
        return token;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
