/*
 * Drives MainActivity under Robolectric through launch, simulated GPS fixes, typed speeds, the
 * settings screen and the attributions screen, then reads the results back from the rev counter's
 * text views. The helpers share the controller and activity fields set by launch, so launch must
 * run before text, gpsFix or typeSpeed. Expected rpm values follow the worked formula at the top
 * of the class.
 */
package com.welviza.tach.dub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // The first bundled car, Hatchback 1.4: 185x60x15 tyres (60.3 cm), final drive 4.06.
    // 20 m/s is 120000 cm a minute: 120000 / (pi * 60.3) * 4.06 * 1.28 (3rd) = 3292 rpm.

    private ActivityController<MainActivity> controller;
    /**
     * Set by launch and replaced on each call, so the helpers always read from the most recently
     * launched activity.
     */
    private MainActivity activity;

    // A phone grants the location permission of a target 22 app when it is installed.
    private MainActivity launch() {
        // The grant has to come before setup, because the test below shows that an activity
        // started without it registers no location listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Feeds one GPS fix with the given speed in m/s into the shadow LocationManager. It then idles
     * the main looper so that queued listener calls and view updates finish before the caller
     * asserts.
     */
    private void gpsFix(float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The button is found by its label because its click goes through android:onClick to
     * MainActivity.calculate, which passes it on to the fragment.
     */
    private void typeSpeed(String speed) {
        ((TextView) activity.findViewById(R.id.setSpeed)).setText(speed);
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, "Calculate", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void launchShowsFirstCar() {
        launch();
        CarStorage cs = new CarStorage(activity);
        Cursor data = cs.getData(cs.getReadableDatabase());
        data.moveToFirst();
        String first = data.getString(data.getColumnIndex("name"));
        data.close();
        // The expected name comes from the first row of getData rather than a fixed string, so
        // this check follows whatever order CarStorage returns.
        assertEquals(first, text(R.id.txtCurrentCar));
    }

    @Test
    public void gpsSpeedUpdatesWhileSwitchIsOn() {
        // Without the grant no updates are asked for; a phone would throw SecurityException.
        MainActivity ungranted = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager lm = (LocationManager) ungranted.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        launch();
        gpsFix(20);
        // 20 m/s is 44.7 mph, which is shown rounded as 45.
        assertEquals("3292", text(R.id.rpm));
        assertEquals("45 mph", text(R.id.speed));
        assertEquals("Gear 3", text(R.id.gear));

        // The first click turns capture off, so the 30 m/s fix is ignored and 3292 stays; the
        // second click turns capture back on.
        Switch capture = (Switch) activity.findViewById(R.id.captureSpeed);
        capture.performClick();
        gpsFix(30);
        assertEquals("3292", text(R.id.rpm));

        capture.performClick();
        gpsFix(30);
        assertEquals("2932", text(R.id.rpm));
        // 30 m/s is 67.1 mph, which is shown as 67.
        assertEquals("67 mph", text(R.id.speed));
        assertEquals("Gear 5", text(R.id.gear));

        // No updates while the screen is paused; they start again on resume.
        controller.pause();
        gpsFix(20);
        assertEquals("2932", text(R.id.rpm));
        controller.resume();
        gpsFix(20);
        assertEquals("3292", text(R.id.rpm));
    }

    @Test
    public void typedSpeedIsCalculated() {
        launch();
        typeSpeed("10");
        // The typed value is taken as m/s: 10 m/s is 22.4 mph, shown as 22, in second gear.
        assertEquals("2508", text(R.id.rpm));
        assertEquals("22 mph", text(R.id.speed));
        assertEquals("Gear 2", text(R.id.gear));
        // An empty field leaves the last result.
        typeSpeed("");
        assertEquals("2508", text(R.id.rpm));
    }

    @Test
    public void negativeOrNaNSpeedIsShownAsZero() {
        launch();
        typeSpeed("-5");
        assertEquals("0", text(R.id.rpm));
        assertEquals("0 mph", text(R.id.speed));
        // A valid speed is typed first, so the zero after NaN can only come from the NaN handling
        // and not from the earlier -5 result.
        typeSpeed("10");
        typeSpeed("NaN");
        assertEquals("0", text(R.id.rpm));
        assertEquals("0 mph", text(R.id.speed));
    }

    @Test
    public void gaugeStyleTurnsTheNeedle() {
        // Written before launch because the rev counter picks its display style from this
        // preferences file and key when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
            .edit().putBoolean("useGauge", true).commit();
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_graphic).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_simple).getVisibility());
        typeSpeed("0");
        // At speed 0 the needle sits at its rest angle of 41.5 degrees, and the 10 m/s reading is
        // measured from that angle.
        assertEquals(41.5f, activity.findViewById(R.id.imgNeedle).getRotation(), 0.01f);
        typeSpeed("10");
        assertEquals(41.5f + 31 * 2.5075f, activity.findViewById(R.id.imgNeedle).getRotation(), 0.01f);
        assertEquals("Gear 2", text(R.id.gear_gauge));
    }

    @Test
    public void settingsChooseCarAndGauge() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Idling runs the replace transaction, which is committed asynchronously, so the settings
        // views exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner cars = (Spinner) activity.findViewById(R.id.spn_car_select);
        // Three entries, the bundled cars, with no "Test car" among them.
        assertEquals(3, cars.getCount());
        for (int i = 0; i < cars.getCount(); i++) {
            assertFalse("Test car".equals(cars.getItemAtPosition(i)));
        }
        String second = (String) cars.getItemAtPosition(1);
        cars.setSelection(1);
        ((Switch) activity.findViewById(R.id.swchGraphicGauge)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back pops the settings transaction off the back stack and shows the rev counter again.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, text(R.id.txtCurrentCar));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_graphic).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_simple).getVisibility());
        // Roadster 1.8: 195x50x15 tyres (57.6 cm), final drive 4.10, 3rd gear 1.33
        gpsFix(20);
        // 120000 / (pi * 57.6) * 4.10 * 1.33 = 3616 rpm.
        assertEquals("3616", text(R.id.rpm));
        assertEquals("Gear 3", text(R.id.gear_gauge));

        // The rev counter's view is new after Back; its switch still stops the updates.
        ((Switch) activity.findViewById(R.id.captureSpeed)).performClick();
        gpsFix(30);
        assertEquals("3616", text(R.id.rpm));
    }

    @Test
    public void attributionsShowCreditsWithLink() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.action_attributions);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The captured Intent is used to build AttributionActivity, because clicking the menu item
        // only records the start request and does not create the activity.
        AttributionActivity attributions = Robolectric.buildActivity(AttributionActivity.class, started).setup().get();
        TextView credits = (TextView) attributions.findViewById(R.id.attr_text);
        assertTrue(credits.getText().toString().contains("Android Support Library"));
        URLSpan[] links = ((Spanned) credits.getText()).getSpans(0, credits.length(), URLSpan.class);
        // The credits must hold a URLSpan pointing to the Apache License, and LinkMovementMethod
        // is what makes that link respond to taps.
        assertEquals("https://www.apache.org/licenses/LICENSE-2.0", links[0].getURL());
        assertTrue(credits.getMovementMethod() instanceof LinkMovementMethod);
    }
}
