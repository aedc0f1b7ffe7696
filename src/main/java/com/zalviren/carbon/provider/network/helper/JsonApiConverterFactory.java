/*
 * Adds a Retrofit converter for JSON:API response types. For a response whose raw class is
 * CarbonArrayDocument or CarbonObjectDocument it picks the matching document adapter once. It then
 * returns a converter that parses each body with that adapter. For any other type it returns null,
 * so Retrofit asks the next registered factory.
 */
package com.zalviren.carbon.provider.network.helper;

import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads CarbonArrayDocument and CarbonObjectDocument responses through the JSON:API document
 * adapters; other types are left to the next converter.
 */
public class JsonApiConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Generic types such as CarbonArrayDocument<AttendeeFilterJsonApi> are matched by raw
        // class, so one branch covers every element type.
        Class<?> rawType = Types.getRawType(type);
        final JsonAdapter<?> adapter;
        if (rawType == CarbonArrayDocument.class) {
            adapter = new ArrayDocumentJsonApiAdapter<>();
        } else if (rawType == CarbonObjectDocument.class) {
            adapter = new ObjectDocumentJsonApiAdapter<>();
        } else {
            return null;
        }
        // The same adapter instance parses every body this converter receives.
        return body -> {
            // try-with-resources closes the body even when fromJson throws on malformed JSON.
            try (ResponseBody responseBody = body) {
                return adapter.fromJson(JsonReader.of(responseBody.source()));
            }
        };
    }
}
