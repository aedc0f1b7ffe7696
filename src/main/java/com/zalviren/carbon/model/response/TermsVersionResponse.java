/*
 * Declares no fields, so only the shared BaseResponse envelope is parsed.
 */
package com.zalviren.carbon.model.response;

public class TermsVersionResponse extends BaseResponse {
}
