/*
 * Declares no fields of its own, so only the BaseResponse envelope is read.
 */
package com.zalviren.carbon.model.response;

public class EventAndCommunityListResponse extends BaseResponse {
}
