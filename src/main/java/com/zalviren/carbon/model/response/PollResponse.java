package com.zalviren.carbon.model.response;

public class PollResponse extends BaseResponse {
}
