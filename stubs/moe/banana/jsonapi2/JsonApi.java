// Stand-in for moshi-jsonapi's @JsonApi (moe.banana:moshi-jsonapi, not served by Maven Central):
// names the JSON:API resource type a Resource class reads and writes; "default" takes unknown types.
package moe.banana.jsonapi2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonApi {
    String type();
}
