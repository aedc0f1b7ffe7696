/*
 * No fields of its own; only the BaseResponse envelope is read.
 */
package com.zalviren.carbon.model.response;

public class PollAnswersResponse extends BaseResponse {
}
