/*
 * Adds nothing to BaseUserResponse; it carries the envelope and one User.
 */
package com.zalviren.carbon.model.response;

public class ContinueResponse extends BaseUserResponse {
}
