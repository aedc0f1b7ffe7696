package com.zalviren.carbon.model.response;

public class PollListResponse extends BaseResponse {
}
