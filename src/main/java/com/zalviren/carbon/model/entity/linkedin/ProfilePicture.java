/*
 * Start of the chain ProfilePicture, DisplayImage, Element, Identifier; SerializedName is needed
 * because a tilde cannot appear in a Java field name.
 */
package com.zalviren.carbon.model.entity.linkedin;

import com.google.gson.annotations.SerializedName;

public class ProfilePicture {

    @SerializedName("displayImage~")
    private DisplayImage displayImage;

    public DisplayImage getDisplayImage() {
        return displayImage;
    }
}
