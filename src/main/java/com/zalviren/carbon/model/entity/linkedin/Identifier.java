/*
 * Wraps the single identifier string of an image element.
 */
package com.zalviren.carbon.model.entity.linkedin;

public class Identifier {

    private String identifier;

    public String getIdentifier() {
        return identifier;
    }
}
