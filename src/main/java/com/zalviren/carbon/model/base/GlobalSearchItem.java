/*
 * Items shown in search give a type code, and their component id defaults to -1.
 */
package com.zalviren.carbon.model.base;

public interface GlobalSearchItem {

    int getSearchItemType();

    default long getComponentId() {
        return -1L;
    }
}
