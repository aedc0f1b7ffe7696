/*
 * Request body holding latitude and longitude as strings, each set by its own setter.
 */
package com.zalviren.carbon.model.request;

public class RoomRequest {

    private String latitude;
    private String longitude;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
