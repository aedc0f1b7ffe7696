/*
 * Holds the list of elements read from a profile picture's displayImage~ block.
 */
package com.zalviren.carbon.model.entity.linkedin;

import java.util.List;

public class DisplayImage {

    private List<Element> elements;

    public List<Element> getElements() {
        return elements;
    }
}
