// Stand-in for Google Places (places SDK): the autocomplete picker. There is no Places service
// here: the one who answers the picker's intent (the user, under Robolectric the harness) puts the
// picked place in the result as the string extras "place_id", "place_name" and "place_address";
// getPlaceFromIntent keeps the fields that the request asked for.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    private static final String EXTRA_FIELDS = "place_fields";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        List<String> fields = intent.getStringArrayListExtra(EXTRA_FIELDS);
        return new Place(
                field(intent, fields, Place.Field.ID, "place_id"),
                field(intent, fields, Place.Field.NAME, "place_name"),
                field(intent, fields, Place.Field.ADDRESS, "place_address"));
    }

    private static String field(Intent intent, List<String> fields, Place.Field field, String key) {
        return fields == null || fields.contains(field.name()) ? intent.getStringExtra(key) : null;
    }

    public static class IntentBuilder {

        private final AutocompleteActivityMode mode;
        private final ArrayList<String> fields = new ArrayList<>();
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            for (Place.Field field : fields) {
                this.fields.add(field.name());
            }
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent("com.google.android.libraries.places.widget.AUTOCOMPLETE")
                    .putExtra("mode", mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, fields);
            if (typeFilter != null) {
                intent.putExtra("type_filter", typeFilter.name());
            }
            return intent;
        }
    }
}
