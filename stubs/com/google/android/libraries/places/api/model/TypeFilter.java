// Stand-in for Google Places (places SDK): the kind of place the autocomplete offers.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    CITIES
}
