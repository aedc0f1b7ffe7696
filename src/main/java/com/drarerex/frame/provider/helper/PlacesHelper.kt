package com.drarerex.frame.provider.helper

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete

/**
 * Starts the place picker and reads its answer. An address pick and a place pick come back under
 * their own request codes.
 */
object PlacesHelper {

    private const val REQUEST_CODE_ADDRESS = 7101
    private const val REQUEST_CODE_PLACE = 7102

    /**
     * Opens the picker for an address; the answer comes to the activity's onActivityResult.
     */
    fun startAutocomplete(activity: FragmentActivity, intentBuilder: Autocomplete.IntentBuilder) {
        activity.startActivityForResult(intentBuilder.build(activity), REQUEST_CODE_ADDRESS)
    }

    fun isAddressRequest(requestCode: Int): Boolean = requestCode == REQUEST_CODE_ADDRESS

    fun isPlaceRequest(requestCode: Int): Boolean = requestCode == REQUEST_CODE_PLACE

    fun getAddressResult(requestCode: Int, resultCode: Int, data: Intent): Place? =
        if (isAddressRequest(requestCode)) getResult(resultCode, data) else null

    fun getPlaceResult(requestCode: Int, resultCode: Int, data: Intent): Place? =
        if (isPlaceRequest(requestCode)) getResult(resultCode, data) else null

    private fun getResult(resultCode: Int, data: Intent): Place? =
        if (resultCode == Activity.RESULT_OK) Autocomplete.getPlaceFromIntent(data) else null
}
