// Stand-in for Google Places (places SDK): a place with the fields asked for.
package com.google.android.libraries.places.api.model;

public final class Place {

    private final String id;
    private final String name;
    private final String address;

    public Place(String id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + "}";
    }

    /**
     * Only three fields here; the real Place.Field lists many more.
     */
    public enum Field {
        ID, NAME, ADDRESS
    }
}
