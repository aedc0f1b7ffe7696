/*
 * Runs the shake page end to end. It seeds two records in the backend's _shaker list, fakes a GPS
 * fix and an accelerometer, then sends one large acceleration event. The app must open the
 * nearby-people screen showing the recent shaker and the discover title but not the signed-in
 * user. The toolbar share action must send a text contact card through a chooser. Finally home is
 * paused and resumed and shaken again, and the same screen must open, so the sensor listener must
 * be active again after resume.
 */
package com.zalviren.carbon.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonObject;
import com.zalviren.carbon.R;
import com.zalviren.carbon.StartApp;
import com.zalviren.carbon.view.home.pages.shake.ShakeFragment;
import com.zalviren.carbon.view.home.pages.shake.location.LocationActivity;
import com.zalviren.carbon.view.home.pages.shake.location.LocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import backend.BackendProbe;
import backend.MeProbe;

/** J37 shake: a shake on the sensor opens the nearby people the backend puts in my room; share my contact card. */
@RunWith(RobolectricTestRunner.class)
public class ShakeJobTest extends MeFlow {

    @Test
    public void shakeFindsPeopleAndSharesMyCard() {
        Activity home = logIn("maya@example.com", "secret1");
        JsonObject jonas = new JsonObject();
        jonas.addProperty("id", 1);
        jonas.addProperty("_room", "room_5252_1341");
        // shake_time is in epoch seconds; this record shook 3 seconds ago, and the test expects
        // its user on the nearby screen.
        jonas.addProperty("shake_time", System.currentTimeMillis() / 1000 - 3);
        jonas.add("user", BackendProbe.user("jonas@example.com").deepCopy());
        MeProbe.all("_shaker").add(jonas);
        // A second record in the same room, with id 2, a different user and a shake time 3,600
        // seconds (an hour) back.
        JsonObject priya = jonas.deepCopy();
        priya.addProperty("id", 2);
        priya.addProperty("shake_time", System.currentTimeMillis() / 1000 - 3_600);
        priya.add("user", BackendProbe.user("priya@example.com").deepCopy());
        MeProbe.all("_shaker").add(priya);
        // GPS is enabled and a last known fix at 52.52, 13.405 is stored before the tab opens, so
        // the app has a location when it asks for one.
        LocationManager locations = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer to the shadow sensor manager makes getDefaultSensor return it,
        // so the page can register a listener on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        select(home, R.id.navigationShake);
        ShakeFragment shake = page(home, ShakeFragment.class);
        // A single event with x at 40 and z at 9.8 is the shake, delivered to every registered
        // listener.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{40f, 0f, 9.8f}).build());
        Activity nearby = open(next(home));
        assertEquals(LocationActivity.class, nearby.getClass());
        waitFor(page(nearby, LocationFragment.class).requireView(), "Jonas Berg");
        waitFor(page(nearby, LocationFragment.class).requireView(), home.getString(R.string.shake_result_discover_title));
        // The signed-in user's own name must not appear among the visible texts of the nearby
        // list.
        assertFalse(StartApp.visibleTexts(page(nearby, LocationFragment.class).requireView()).contains("Maya Chen"));

        ((Toolbar) find(shake.requireView(), Toolbar.class, null)).getMenu().performIdentifierAction(R.id.action_share, 0);
        // The share action starts a chooser whose EXTRA_INTENT is the actual share intent; the
        // card text is read from that inner intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        String card = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(card, card.startsWith("Maya Chen shared a contact card from " + home.getString(R.string.app_name)));

        nearby.finish();
        // performPause and performResume are called by reflection so home passes through a pause
        // and resume without being recreated; this resume variant takes a follow-up flag and a
        // reason string.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "return"));
        // A condition that is never true makes waitUntil simply let 600 ms pass before the second
        // shake.
        waitUntil(() -> false, 600);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{40f, 0f, 9.8f}).build());
        // A second LocationActivity start shows that the shake listener works again after resume.
        assertEquals(LocationActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
