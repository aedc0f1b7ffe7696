// Stand-in for moshi-jsonapi's Error (moe.banana:moshi-jsonapi, not served by Maven Central):
// one JSON:API error object; meta is kept as raw JSON.
package moe.banana.jsonapi2;

public class Error {

    private String code;
    private String title;
    private String detail;
    private JsonBuffer<Object> meta;

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public JsonBuffer<Object> getMeta() {
        return meta;
    }

    public String getTitle() {
        return title;
    }
}
