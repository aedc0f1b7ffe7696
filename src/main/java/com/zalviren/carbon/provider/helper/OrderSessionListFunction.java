/*
 * An RxJava Function that passes the captured orderFlag and the incoming ArrayList to
 * SessionHelper._lambda$orderSessionListAsync$0. It then returns the same list reference, not a
 * new list.
 */
package com.zalviren.carbon.provider.helper;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class OrderSessionListFunction implements Function {
    public final boolean orderFlag;

    public OrderSessionListFunction(boolean orderFlag) {
        this.orderFlag = orderFlag;
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        boolean orderFlag = this.orderFlag;
        SessionHelper._lambda$orderSessionListAsync$0(orderFlag, (ArrayList) obj);
        return (ArrayList) obj;
    }
}
