// Stand-in for moshi-jsonapi's JsonBuffer (moe.banana:moshi-jsonapi, not served by Maven Central):
// a JSON value kept as raw text, read later with the adapter the caller gives.
package moe.banana.jsonapi2;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;

import java.io.IOException;

import okio.Buffer;
import okio.ByteString;

public final class JsonBuffer<T> {

    final ByteString json;

    JsonBuffer(ByteString json) {
        this.json = json;
    }

    public <R> R get(JsonAdapter<R> adapter) throws IOException {
        return adapter.fromJson(JsonReader.of(new Buffer().write(json)));
    }
}
