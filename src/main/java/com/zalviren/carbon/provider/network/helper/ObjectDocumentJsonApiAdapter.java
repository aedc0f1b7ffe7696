/*
 * Reads a JSON:API document through the shared resource-aware Moshi instance and wraps it as a
 * CarbonObjectDocument whose primary data is a single resource. Writing delegates to the same
 * Document adapter.
 */
package com.zalviren.carbon.provider.network.helper;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.ResourceIdentifier;

public class ObjectDocumentJsonApiAdapter<T extends ResourceIdentifier> extends JsonAdapter<CarbonObjectDocument<T>> {

    @Nullable
    @Override
    public CarbonObjectDocument<T> fromJson(JsonReader reader) throws IOException {
        Document document = MoshiHelper.getMoshiInstance().adapter(Document.class).fromJson(reader);
        if (document == null) {
            return null;
        }
        // asObjectDocument views the parsed document as one holding a single resource. A JSON null
        // has already returned null above, so wrapping never sees null.
        return new CarbonObjectDocument<>(document.asObjectDocument());
    }

    @Override
    public void toJson(JsonWriter writer, @Nullable CarbonObjectDocument<T> value) throws IOException {
        MoshiHelper.getMoshiInstance().adapter(Document.class).toJson(writer, value);
    }

}
