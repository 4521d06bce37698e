/*
 * Keeps the car list in a local SQLite database: a car table filled from the bundled cars.json
 * asset, a user_car table with the same columns, and a view joining both with UNION. The helper
 * creates all three and loads the defaults on first open, rebuilds only the car table when
 * upgrading from version 1, and hands callers a cursor over the view through getData.
 */
package com.welviza.tach.dub;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.JsonReader;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CarStorage extends SQLiteOpenHelper
{
    /**
     * Raising this triggers onUpgrade on existing installs; the branch there only covers versions
     * below 2, so a new version needs its own branch.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Kept because onCreate and onUpgrade run on the first getReadableDatabase or
     * getWritableDatabase call and need it to open the asset.
     */
    Context ctx;

    // database declarations
    private static final String DATABASE_NAME = "revcounter_cars";
    private static final String CAR_TABLE_NAME = "car";
    private static final String USER_CAR_TABLE_NAME = "user_car";
    private static final String CARS_VIEW_NAME = "cars_view";
    private static final String KEY_ID = "_id";
    private static final String KEY_CAR_NAME = "name";
    private static final String KEY_CAR_RATIOS = "ratios";
    private static final String KEY_CAR_FINAL_DRIVE = "final_drive";
    private static final String KEY_CAR_GEAR_RANGES = "gear_ranges";
    private static final String KEY_CAR_TYRE_SIZE = "tyre_size";
    private static final String CAR_TABLE_CREATE =
        "CREATE TABLE " + CAR_TABLE_NAME + " (" +
            KEY_ID +  " INT, " +
            KEY_CAR_NAME + " TEXT, " +
            KEY_CAR_RATIOS + " TEXT, " +
            KEY_CAR_FINAL_DRIVE + " TEXT, " +
            KEY_CAR_GEAR_RANGES + " TEXT, " +
            KEY_CAR_TYRE_SIZE + " TEXT" + ");";

    private static final String USER_CAR_TABLE_CREATE =
        "CREATE TABLE " + USER_CAR_TABLE_NAME + " (" +
            KEY_ID +  " INT, " +
            KEY_CAR_NAME + " TEXT, " +
            KEY_CAR_RATIOS + " TEXT, " +
            KEY_CAR_FINAL_DRIVE + " TEXT, " +
            KEY_CAR_GEAR_RANGES + " TEXT, " +
            KEY_CAR_TYRE_SIZE + " TEXT" + ");";

    /**
     * UNION drops rows identical in every column, so a user car matching a default one appears
     * once.
     */
    private static final String CARS_VIEW =
        "CREATE VIEW " + CARS_VIEW_NAME + " AS " +
            "SELECT * FROM " + USER_CAR_TABLE_NAME +
            " UNION " +
            "SELECT * FROM " + CAR_TABLE_NAME;

    private static final String TAG = "CarStorage";

    CarStorage(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context; // save the context for later
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CAR_TABLE_CREATE);
        db.execSQL(USER_CAR_TABLE_CREATE);
        db.execSQL(CARS_VIEW);
        addDefaultData(db);
    }

    /**
     * Callers treat a row's position in this cursor as the car's id, so changing the view's
     * contents or order shifts which car a saved preference picks; the caller must close the
     * cursor.
     */
    public Cursor getData(SQLiteDatabase db)
    {
        String sql = "SELECT * FROM [" + CARS_VIEW_NAME + "]";
        return db.rawQuery(sql, null);
    }

    /**
     * An IOException is only logged, so a missing or unreadable asset leaves the table empty or
     * holding the cars read before the failure.
     */
    public void addDefaultData(SQLiteDatabase db) {
        // read in default cars list

        try
        {
            InputStream is = ctx.getAssets().open("cars.json");
            readJsonStream(is, db);
        }
        catch(IOException e)
        {
            Log.d(TAG, "IOE: " + e);
        }
    }

    private void readJsonStream(InputStream in, SQLiteDatabase db) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        // The finally block closes the reader, and with it the asset stream, even when parsing
        // fails.
        try {
            readCarsArray(reader, db);
        } finally {
            reader.close();
        }
    }

    /**
     * The asset must hold a top-level JSON array of car objects; one row is inserted per object
     * that is not a test car.
     */
    private void readCarsArray(JsonReader reader, SQLiteDatabase db) throws IOException
    {
        reader.beginArray();
        while(reader.hasNext()) {
            readCar(reader, db);
        }
        reader.endArray();
    }

    private void readCar(JsonReader reader, SQLiteDatabase db) throws IOException
    {
        String name = null;
        String ratios = null;
        String final_drive = null;
        String gear_ranges = null;
        String tyre_size = null;
        boolean test_car = false;

        reader.beginObject();
        while (reader.hasNext()) {
            String field_name = reader.nextName();
            switch(field_name)
            {
                case "name":
                    name = reader.nextString();
                    break;
                case "ratios":
                    ratios = reader.nextString();
                    break;
                case "final_drive":
                    final_drive = reader.nextString();
                    break;
                case "gear_ranges":
                    gear_ranges = reader.nextString();
                    break;
                case "tyre_size":
                    tyre_size = reader.nextString();
                    break;
                // Falls through to skipValue so the flag's value is still consumed; the key's
                // presence alone marks the car, whatever its value.
                case "test_car":
                    test_car = true;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();

        // Fields absent from the object are inserted as NULL, and this insert does not set _id.
        if(!test_car)
        {
            String SQL = "INSERT INTO " + CAR_TABLE_NAME + "(" +
                KEY_CAR_NAME + ", "+
                KEY_CAR_RATIOS + ", "+
                KEY_CAR_FINAL_DRIVE + ", "+
                KEY_CAR_GEAR_RANGES + ", "+
                KEY_CAR_TYRE_SIZE +
                ") VALUES (?, ?, ?, ?, ?);";
            db.execSQL(SQL, new Object[] {name, ratios, final_drive, gear_ranges, tyre_size});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the default table is dropped and reloaded, so rows in user_car survive the upgrade
        // and the view still resolves by name.
        if(oldVersion < 2)
        {
            String SQL = "DROP TABLE IF EXISTS " + CAR_TABLE_NAME + ";";
            db.execSQL(SQL);
            db.execSQL(CAR_TABLE_CREATE);
            addDefaultData(db);
        }
    }
}
