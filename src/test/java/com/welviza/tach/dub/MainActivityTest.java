package com.welviza.tach.dub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // The first bundled car, Hatchback 1.4: 185x60x15 tyres (60.3 cm), final drive 4.06.
    // 20 m/s is 120000 cm a minute: 120000 / (pi * 60.3) * 4.06 * 1.28 (3rd) = 3292 rpm.

    private MainActivity activity;

    private MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void gpsFix(float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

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
        assertEquals(first, text(R.id.txtCurrentCar));
    }

    @Test
    public void gpsSpeedUpdatesWhileSwitchIsOn() {
        launch();
        gpsFix(20);
        assertEquals("3292", text(R.id.rpm));
        assertEquals("45 mph", text(R.id.speed));
        assertEquals("Gear 3", text(R.id.gear));

        Switch capture = (Switch) activity.findViewById(R.id.captureSpeed);
        capture.performClick();
        gpsFix(30);
        assertEquals("3292", text(R.id.rpm));

        capture.performClick();
        gpsFix(30);
        assertEquals("2932", text(R.id.rpm));
        assertEquals("67 mph", text(R.id.speed));
        assertEquals("Gear 5", text(R.id.gear));
    }

    @Test
    public void typedSpeedIsCalculated() {
        launch();
        typeSpeed("10");
        assertEquals("2508", text(R.id.rpm));
        assertEquals("22 mph", text(R.id.speed));
        assertEquals("Gear 2", text(R.id.gear));
    }

    @Test
    public void negativeOrNaNSpeedIsShownAsZero() {
        launch();
        typeSpeed("-5");
        assertEquals("0", text(R.id.rpm));
        assertEquals("0 mph", text(R.id.speed));
        typeSpeed("10");
        typeSpeed("NaN");
        assertEquals("0", text(R.id.rpm));
        assertEquals("0 mph", text(R.id.speed));
    }

    @Test
    public void gaugeStyleTurnsTheNeedle() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
            .edit().putBoolean("useGauge", true).commit();
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_graphic).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_simple).getVisibility());
        typeSpeed("0");
        assertEquals(41.5f, activity.findViewById(R.id.imgNeedle).getRotation(), 0.01f);
        typeSpeed("10");
        assertEquals(41.5f + 31 * 2.5075f, activity.findViewById(R.id.imgNeedle).getRotation(), 0.01f);
        assertEquals("Gear 2", text(R.id.gear_gauge));
    }
}
