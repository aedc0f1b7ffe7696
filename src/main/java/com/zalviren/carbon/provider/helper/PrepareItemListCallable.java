/*
 * A Callable that, when invoked, hands the captured list to EventHelper._lambda$prepareItemList$12
 * and returns that same list reference.
 */
package com.zalviren.carbon.provider.helper;

import java.util.List;
import java.util.concurrent.Callable;

public final class PrepareItemListCallable implements Callable {
    public final List itemList;

    public PrepareItemListCallable(List itemList) {
        this.itemList = itemList;
    }

    @Override
    public final Object call() throws Exception {
        List list = this.itemList;
        EventHelper._lambda$prepareItemList$12(list);
        return list;
    }
}
