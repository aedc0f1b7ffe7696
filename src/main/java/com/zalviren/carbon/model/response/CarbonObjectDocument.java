/*
 * Passes the jsonapi2 ObjectDocument to the base class and keeps its resource, read once in the
 * constructor and returned unchanged by get.
 */
package com.zalviren.carbon.model.response;

import moe.banana.jsonapi2.ObjectDocument;
import moe.banana.jsonapi2.ResourceIdentifier;

/**
 * A JSON:API document whose data is one resource.
 */
public class CarbonObjectDocument<T extends ResourceIdentifier> extends CarbonBaseDocumentResponse {

    private final T data;

    public CarbonObjectDocument(ObjectDocument<T> document) {
        super(document);
        data = document.get();
    }

    public T get() {
        return data;
    }
}
