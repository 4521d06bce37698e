/*
 * Checks the car database through CarStorage's getData cursor, both on a fresh install and when a
 * version-1 file is already on disk. Each test sorts the car names and compares them with the
 * three bundled cars, so row order never matters.
 */
package com.welviza.tach.dub;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarStorageTest {

    private static final List<String> BUNDLED = Arrays.asList("Hatchback 1.4", "Roadster 1.8", "Saloon 2.0");

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> names(CarStorage cs) {
        List<String> names = new ArrayList<>();
        Cursor data = cs.getData(cs.getReadableDatabase());
        while (data.moveToNext()) {
            names.add(data.getString(data.getColumnIndex("name")));
        }
        data.close();
        Collections.sort(names);
        return names;
    }

    @Test
    public void newDatabaseListsBundledCarsWithoutTestCar() {
        assertEquals(BUNDLED, names(new CarStorage(context)));
    }

    @Test
    public void versionOneIsUpgradedWithCarTableRebuiltFromAssets() {
        // The file name must match the one CarStorage opens; otherwise a new database would be
        // created and the version-1 rows below would never be seen.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("revcounter_cars"), null);
        old.execSQL("CREATE TABLE car (_id INT, name TEXT, ratios TEXT, final_drive TEXT, gear_ranges TEXT, tyre_size TEXT)");
        old.execSQL("CREATE TABLE user_car (_id INT, name TEXT, ratios TEXT, final_drive TEXT, gear_ranges TEXT, tyre_size TEXT)");
        old.execSQL("CREATE VIEW cars_view AS SELECT * FROM user_car UNION SELECT * FROM car");
        old.execSQL("INSERT INTO car VALUES (1, 'Old car', '3', '4', '30', '175x65x14')");
        old.execSQL("INSERT INTO user_car VALUES (2, 'My car', '3', '4', '30', '175x65x14')");
        // Marking the file as version 1 is what makes CarStorage treat it as an old database to
        // upgrade rather than a new one to create.
        old.setVersion(1);
        old.close();

        // The upgrade must drop "Old car" along with the rest of the old car table but keep "My
        // car" from user_car, giving the three bundled cars plus one.
        List<String> expected = new ArrayList<>(BUNDLED);
        expected.add("My car");
        Collections.sort(expected);
        assertEquals(expected, names(new CarStorage(context)));
    }
}
