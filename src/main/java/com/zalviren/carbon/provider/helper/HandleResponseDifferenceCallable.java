/*
 * A Callable that holds a document, a key and two ids until call() runs. call() passes them to
 * EventHelper._lambda$handleResponseForDifference$11 and returns the same document instance.
 */
package com.zalviren.carbon.provider.helper;

import com.zalviren.carbon.model.response.CarbonArrayDocument;

import java.util.concurrent.Callable;

public final class HandleResponseDifferenceCallable implements Callable {
    public final CarbonArrayDocument document;
    public final String key;
    public final long firstId;
    public final long secondId;

    public HandleResponseDifferenceCallable(CarbonArrayDocument document, String key, long firstId, long secondId) {
        this.document = document;
        this.key = key;
        this.firstId = firstId;
        this.secondId = secondId;
    }

    @Override
    public final Object call() throws Exception {
        CarbonArrayDocument carbonArrayDocument = this.document;
        EventHelper._lambda$handleResponseForDifference$11(carbonArrayDocument, this.key, this.firstId, this.secondId);
        // The returned object is the captured document itself, so the result reflects whatever the
        // helper did to it.
        return carbonArrayDocument;
    }
}
