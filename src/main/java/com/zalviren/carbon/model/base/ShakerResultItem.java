/*
 * Marker interface with no members, so implementing classes share only the type.
 */
package com.zalviren.carbon.model.base;

public interface ShakerResultItem {
}
