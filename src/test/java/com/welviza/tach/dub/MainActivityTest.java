package com.welviza.tach.dub;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsFirstCar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CarStorage cs = new CarStorage(activity);
        Cursor data = cs.getData(cs.getReadableDatabase());
        data.moveToFirst();
        String first = data.getString(data.getColumnIndex("name"));
        data.close();
        assertEquals(first, ((TextView) activity.findViewById(R.id.txtCurrentCar)).getText().toString());
    }
}
