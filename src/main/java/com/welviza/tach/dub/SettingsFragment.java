/*
 * Lets the user pick a car and toggle the graphic gauge, storing both choices in the activity's
 * private preferences as carId and useGauge. On view creation it loads car names into a spinner,
 * selects the saved position, then commits each later change at once. The stored carId is the
 * spinner position, which is the row's position in the car view cursor, not a database key.
 */
package com.welviza.tach.dub;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;

public class SettingsFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    /**
     * Filled by loadData in cursor order, so index i matches cursor row i.
     */
    ArrayList<String> carNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loadData();

        //set up a car list spinner
        Spinner carSelect = (Spinner) getActivity().findViewById(R.id.spn_car_select);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
            android.R.layout.simple_spinner_item, carNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carSelect.setAdapter(adapter);
        //get the preference
        final SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The saved value is a spinner position written by onItemSelected, so it is cast back to
        // int for setSelection.
        final long carId = settings.getLong("carId", -1);
        //set currently selected car in spinner
        carSelect.setSelection((int) carId);


        // Registered after setSelection; the spinner still reports its initial selection to this
        // listener once laid out, which writes the shown position back as carId.
        carSelect.setOnItemSelectedListener(this); //when car selection changes, save new preference

        // set up the graphic gauge toggle
        Switch toggle = (Switch) getView().findViewById(R.id.swchGraphicGauge);
        // The switch starts from the saved value, defaulting to off; setChecked runs before the
        // listener is attached, so it writes nothing.
        boolean showGauge = settings.getBoolean("useGauge", false);
        toggle.setChecked(showGauge);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously; the main screen reads useGauge again in its
                // onResume.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("useGauge", isChecked);
                editor.commit();
            }
        });

    }

    /**
     * Stores the position, not the id argument; positions follow the order of the car names list.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        //get the preference
        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("carId", pos);
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Builds a full Car for each row only to take its name, so a row whose ratios, ranges or tyre
     * size cannot be parsed throws here.
     */
    private void loadData()
    {
        carNames = new ArrayList<>();
        CarStorage cs = new CarStorage(getActivity());
        SQLiteDatabase db = cs.getReadableDatabase();
        Cursor data = cs.getData(db);
        while(data.moveToNext())
        {
            //get the details from the db
            String name = data.getString(data.getColumnIndex("name"));
            String ratios = data.getString(data.getColumnIndex("ratios"));
            String final_drive = data.getString(data.getColumnIndex("final_drive"));
            String gear_ranges = data.getString(data.getColumnIndex("gear_ranges"));
            String tyre_size = data.getString(data.getColumnIndex("tyre_size"));

            Car car = new Car(name, ratios, final_drive, gear_ranges, tyre_size);
            carNames.add(car.name);
        }
        data.close();
        cs.close();
    }
}
