/*
 * Generic adapter that hands both reading and writing of one class to the shared resource-aware
 * Moshi instance, so a JsonBuffer can decode any type with that configuration.
 */
package com.zalviren.carbon.provider.network.helper;

import androidx.annotation.Nullable;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;

import java.io.IOException;

public class ObjectJsonApiAdapter<T> extends JsonAdapter<T> {

    /**
     * The adapter for this class is looked up again on every read and write, while the Moshi
     * instance itself is cached.
     */
    private final Class<T> inputClass;

    public ObjectJsonApiAdapter(Class<T> type) {
        this.inputClass = type;
    }

    @Nullable
    @Override
    public T fromJson(JsonReader reader) throws IOException {
        return MoshiHelper.getMoshiInstance().adapter(inputClass).fromJson(reader);
    }

    @Override
    public void toJson(JsonWriter writer, @Nullable T value) throws IOException {
        MoshiHelper.getMoshiInstance().adapter(inputClass).toJson(writer, value);
    }

}
