/*
 * One element of the image list, holding its list of identifiers.
 */
package com.zalviren.carbon.model.entity.linkedin;

import java.util.List;

public class Element {

    private List<Identifier> identifiers;

    public List<Identifier> getIdentifiers() {
        return identifiers;
    }
}
