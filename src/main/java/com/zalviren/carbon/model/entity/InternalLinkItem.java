/*
 * OpenUrlItem that also names an in-app target by numeric id and type string.
 */
package com.zalviren.carbon.model.entity;

public interface InternalLinkItem extends OpenUrlItem {

    long getTargetId();

    String getTargetType();
}
