/*
 * Wraps a jsonapi2 Document and reads its return code, title and message while it is being built.
 * If the document has errors, the first error supplies them and an Error entity is created.
 * Otherwise they come from the document's meta block. Link and meta blocks are parsed through
 * MoshiHelper on first request and cached. When there are no errors, the meta lookup already
 * happens during construction.
 */
package com.zalviren.carbon.model.response;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.jsonapi.LinkJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MetaJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.base.ErrorMetaJsonApi;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.drarerex.frame.provider.utils.ListUtils;

import java.util.List;

import moe.banana.jsonapi2.ArrayDocument;
import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.JsonBuffer;
import moe.banana.jsonapi2.ObjectDocument;
import moe.banana.jsonapi2.ResourceIdentifier;

public class CarbonBaseDocumentResponse extends Document implements BaseResponseModel {

    private static final String TAG = "CarbonBaseDocumentResp";

    private static final long serialVersionUID = -2614487387562664255L;

    private String retCode;
    private String retTitle;
    private String retMessage;
    private LinkJsonApi linkJsonApi;
    private MetaJsonApi metaJsonApi;
    /**
     * Set during construction only when the document has an error; it can be replaced later
     * through setError.
     */
    private com.zalviren.carbon.model.entity.Error error;

    /**
     * Each constructor lets Document copy the source document first, so createErrorFromJsonApi
     * reads errors and meta from the copied content.
     */
    public CarbonBaseDocumentResponse(ObjectDocument<? extends ResourceIdentifier> document) {
        super(document);

        createErrorFromJsonApi();
    }

    public CarbonBaseDocumentResponse(ArrayDocument<? extends ResourceIdentifier> document) {
        super(document);

        createErrorFromJsonApi();
    }

    public CarbonBaseDocumentResponse(Document document) {
        super(document);

        createErrorFromJsonApi();
    }

    // Fills the return fields from the first JSON:API error, or from the meta block when there is no error
    private com.zalviren.carbon.model.entity.Error createErrorFromJsonApi() {
        com.zalviren.carbon.model.entity.Error mError = null;

        moe.banana.jsonapi2.Error firstErrorJsonApi = getFirstErrorJsonApi();
        // Errors take precedence. When one exists, the meta block is not read here, and the ret
        // fields take the error's values even if those are null.
        if (firstErrorJsonApi != null) {
            String code = firstErrorJsonApi.getCode();
            String title = firstErrorJsonApi.getTitle();
            String detail = firstErrorJsonApi.getDetail();

            this.retCode = code;
            this.retTitle = title;
            this.retMessage = detail;
            this.error = mError = new com.zalviren.carbon.model.entity.Error();
            mError.setErrorMessage(detail);

            // The type falls back to 1 when the first error's meta does not parse into
            // ErrorMetaJsonApi.
            ErrorMetaJsonApi errorMetaJsonApi = getFirstErrorMetaJsonApi();
            if (errorMetaJsonApi != null) {
                mError.setErrorType(errorMetaJsonApi.getType());
            } else {
                mError.setErrorType(1);
            }
        } else {
            // This call also fills the metaJsonApi cache, so a later getMetaJsonApi call returns
            // the same object.
            MetaJsonApi metaJsonApi = getMetaJsonApi();

            // With no error and no parsable meta, all ret fields and error stay null.
            if (metaJsonApi != null) {
                String code = metaJsonApi.getCode();
                String title = metaJsonApi.getTitle();
                String detail = metaJsonApi.getDetail();

                retCode = code;
                retTitle = title;
                retMessage = detail;
            }
        }

        return mError;
    }

    /**
     * getError and setError lock on this response, so a value set on one thread is seen by a
     * getter on another.
     */
    public synchronized com.zalviren.carbon.model.entity.Error getError() {
        return error;
    }

    @Nullable
    public moe.banana.jsonapi2.Error getFirstErrorJsonApi() {
        List<moe.banana.jsonapi2.Error> errors = getErrors();
        moe.banana.jsonapi2.Error firstError = null;

        // Only element 0 is used. An empty list yields null.
        if (ListUtils.isNotEmpty(errors)) {
            firstError = errors.get(0);
        }

        return firstError;
    }

    @Nullable
    public ErrorMetaJsonApi getFirstErrorMetaJsonApi() {
        ErrorMetaJsonApi firstErrorMetaJsonApi = null;

        moe.banana.jsonapi2.Error firstError = getFirstErrorJsonApi();
        if (firstError != null) {
            JsonBuffer jsonBuffer = firstError.getMeta();

            // The raw buffer is attached to the parsed object, so callers get both typed fields
            // and the original JSON.
            firstErrorMetaJsonApi = MoshiHelper.getObjectFromJsonBuffer(jsonBuffer, ErrorMetaJsonApi.class);
            if (firstErrorMetaJsonApi != null) {
                firstErrorMetaJsonApi.setMeta(jsonBuffer);
            }
        }

        return firstErrorMetaJsonApi;
    }

    @Nullable
    public LinkJsonApi getLinkJsonApi() {
        // Only a non-null result is cached. If parsing yields null, each later call parses the
        // links again.
        if (linkJsonApi == null) {
            JsonBuffer jsonBuffer = getLinks();
            linkJsonApi = MoshiHelper.getObjectFromJsonBuffer(jsonBuffer, LinkJsonApi.class);
            if (linkJsonApi != null) {
                linkJsonApi.setLinks(jsonBuffer);
            }
        }

        return linkJsonApi;
    }

    @Nullable
    public MetaJsonApi getMetaJsonApi() {
        // Same caching rule as getLinkJsonApi: a null parse result is not kept, so the next call
        // retries.
        if (metaJsonApi == null) {
            JsonBuffer jsonBuffer = getMeta();
            metaJsonApi = MoshiHelper.getObjectFromJsonBuffer(jsonBuffer, MetaJsonApi.class);
            if (metaJsonApi != null) {
                metaJsonApi.setMeta(jsonBuffer);
            }
        }

        return metaJsonApi;
    }

    @Nullable
    public String getRetCode() {
        return retCode;
    }

    public String getToken() {
        return null;
    }

    @Nullable
    public String getRetMessage() {
        return retMessage;
    }

    @Nullable
    public String getRetTitle() {
        return retTitle;
    }

    public synchronized void setError(final com.zalviren.carbon.model.entity.Error error) {
        this.error = error;
    }
}
