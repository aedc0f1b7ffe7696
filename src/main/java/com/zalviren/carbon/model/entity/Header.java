/*
 * Named section header that can appear among global search and shaker results. Its search type of
 * -1 sets it apart from typed entries such as Item, which reports 4.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.base.ShakerResultItem;

public class Header implements GlobalSearchItem, ShakerResultItem {

    private String name;

    public Header(String name) {
        this.name = name;
    }

    @Override
    public int getSearchItemType() {
        return -1;
    }

    public String getName() {
        return name;
    }
}
