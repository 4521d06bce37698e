package com.welviza.tach.dub;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows rpm, speed and gear for the selected car, using the GPS speed or a typed speed.
 */
public class RevCounterFragment extends Fragment {

    private static String TAG = "RevCounterFragment";
    TextView txtRpm;
    TextView txtSpeed;
    TextView txtGear;
    TextView txtGearGauge;
    TextView gaugeRpm;
    RpmCalc calc;

    boolean showGauge;
    ImageView imgNeedle;

    /**
     * Since 1 m/s is 2.23693629 mph, 10 m/s is shown as 22 mph.
     */
    final float mphPerMSec = 2.23693629f; //miles per hour for every meter per second
    LocationListener locationListener;
    LocationManager locationManager;
    boolean captureSpeed = true;


    /**
     * Reloads the car list on every resume, so a car chosen on the settings screen takes effect
     * here.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Get the current car from the settings
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        // carId is the spinner position saved by SettingsFragment, not the _id column.
        long carId = settings.getLong("carId", -1);
        showGauge = settings.getBoolean("useGauge", false);
        if(showGauge)
        {
            getView().findViewById(R.id.main_graphic).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.main_simple).setVisibility(View.GONE);
        }
        else
        {
            getView().findViewById(R.id.main_simple).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.main_graphic).setVisibility(View.GONE);
        }

        //Show car details
        ArrayList<Car> cars = new ArrayList<>();
        CarStorage cs = new CarStorage(getActivity());
        SQLiteDatabase db = cs.getReadableDatabase();
        Cursor data = cs.getData(db);
        // The list index must follow the same order as the settings spinner, which is built from
        // the same query.
        while(data.moveToNext())
        {
            //get the details from the db
            String name = data.getString(data.getColumnIndex("name"));
            String ratios = data.getString(data.getColumnIndex("ratios"));
            String final_drive = data.getString(data.getColumnIndex("final_drive"));
            String gear_ranges = data.getString(data.getColumnIndex("gear_ranges"));
            String tyre_size = data.getString(data.getColumnIndex("tyre_size"));

            Car car = new Car(name, ratios, final_drive, gear_ranges, tyre_size);
            cars.add(car);
        }
        data.close();
        cs.close();
        // -1 means no car was ever chosen, so the first car is used. If the table is empty, or the
        // index is past the end of the list, get throws IndexOutOfBoundsException.
        int currentCarId = (int) carId;
        if (currentCarId == -1) {
            Log.d(TAG, "No pref found, choosing first in list");
            currentCarId = 0;
        }
        TextView currentCar = (TextView) getActivity().findViewById(R.id.txtCurrentCar);
        currentCar.setText(cars.get(currentCarId).name);
        //calculate rpm
        calc = new RpmCalc(cars.get(currentCarId));
        // onResume follows onViewCreated, so updates start here, and start again after onPause, while
        // the switch is on.
        if(captureSpeed)
        {
            startCollectingSpeed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCollectingSpeed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    /**
     * onResume runs after this method, so showGauge here still holds its default or the value from
     * the previous resume.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        txtRpm = (TextView) getView().findViewById(R.id.rpm);
        txtSpeed = (TextView) getView().findViewById(R.id.speed);
        txtGear = (TextView) getView().findViewById(R.id.gear);
        txtGearGauge = (TextView) getView().findViewById(R.id.gear_gauge);
        gaugeRpm = (TextView) getView().findViewById(R.id.gaugeRpm);
        imgNeedle = (ImageView) getView().findViewById(R.id.imgNeedle);

        if(showGauge)
        {
            gaugeRpm.setVisibility(View.GONE);
        }
        else
        {
            gaugeRpm.setVisibility(View.GONE);
        }

        locationManager = (LocationManager)
                getActivity().getSystemService(Context.LOCATION_SERVICE);

        Switch toggle = (Switch) getView().findViewById(R.id.captureSpeed);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                captureSpeed = value;
                if(value)
                {
                    //start collecting speed data
                    startCollectingSpeed();
                }
                else
                {
                    //stop collecting speed data
                    stopCollectingSpeed();
                }
            }
        });

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location ) {
                // Called when a new location is found by the GPS provider.
                updateView(location.getSpeed());
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) {}

            public void onProviderDisabled(String provider) {}
        };
    }

    private void startCollectingSpeed()
    {
        // A minimum time and distance of 0 request every fix the GPS provider delivers.
        if(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            // Register the listener with the Location Manager to receive location updates
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }
        else
        {
            Log.d(TAG, "Permission denied");
        }
    }
    private void stopCollectingSpeed()
    {
        if(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))
        {
            // Unregister the listener from the Location Manager
            locationManager.removeUpdates(locationListener);
        }
        else
        {
            Log.d(TAG, "Permission denied");
        }
    }

    /**
     * Checks that the manifest requests the permission and that it is granted at runtime. Any
     * failure during the lookup is logged and counts as not held.
     */
    private boolean hasPermission(String permission)
    {
        try
        {
            PackageInfo info = getActivity()
                .getPackageManager()
                .getPackageInfo(
                    getContext().getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if ( info.requestedPermissions != null ) {
                for ( String p : info.requestedPermissions ) {
                    if ( p.equals(permission) ) {
                        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG,"Permissions check exception");
        }
        return false;
    }

    /**
     * The typed text is treated as metres per second, the unit updateView expects. Text that is
     * not a number, such as an empty field, is ignored.
     */
    public void calculate(View v)
    {
        // find the selected speed
        TextView selectedSpeed = (TextView) getView().findViewById(R.id.setSpeed);
        String speed = selectedSpeed.getText().toString();

        float speedVal;
        try
        {
            speedVal = Float.parseFloat(speed);
        }
        catch (NumberFormatException e)
        {
            return;
        }
        //do the update
        updateView(speedVal);// pass the results to a textView
    }

    /**
     * currentSpeed arrives in metres per second, as Location.getSpeed returns it.
     */
    public void updateView(float currentSpeed)
    {
        View v = getView();
        if(v != null)
        {
            // Written as a negated >= so that NaN is replaced by 0 as well as negative speeds.
            if(!(currentSpeed >= 0))
            {
                currentSpeed = 0;
            }
            double result = calc.calculateRPM(currentSpeed);
            String txtResult = "" + Math.round(result);
            txtRpm.setText(txtResult);
            if(showGauge)
            {
                //rpm is shown on graphic gauge
            }
            // From here on currentSpeed is in mph, the unit that gearRanges use in selectGear.
            currentSpeed = mphPerMSec * currentSpeed;
            txtSpeed.setText(Math.round(currentSpeed) + getString(R.string.mph));
            if(showGauge)
            {
                txtGearGauge.setText(getString(R.string.gear) + calc.selectGear(currentSpeed));
            }
            else
            {
                txtGear.setText(getString(R.string.gear) + calc.selectGear(currentSpeed));
            }

            if(showGauge)
            {
                // the angle of needle will depend on it's image
                final float degreesPer1kRpm = 31;
                // simpler to use the image itself and baseline 0 as 12o'clock
                if(!(result > 0))
                    result = 0;
                // add the additional rotation for the next rpm
                float revAngle = degreesPer1kRpm * ( (float) result / 1000 );

                // The needle rests at 41.5 degrees for 0 rpm and turns 31 degrees per 1000 rpm, so
                // 3000 rpm gives 41.5 + 93 = 134.5 degrees. Negative or NaN rpm was clamped to 0
                // above.
                float zeroAngle = 36.5f + 5f;

                float angle = zeroAngle + revAngle;

                imgNeedle.setRotation(angle);
            }
        }

    }
}
