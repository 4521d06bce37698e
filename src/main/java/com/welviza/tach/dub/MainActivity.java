package com.welviza.tach.dub;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Hosts RevCounterFragment, and later SettingsFragment, in one container, so that both share this
 * activity's preferences.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        if ( savedInstanceState == null ) {
            getSupportFragmentManager().beginTransaction()
                .add( R.id.container, new RevCounterFragment() )
                .commit();
        }
    }

    /**
     * android:onClick in the fragment's layout resolves on the activity, so the click is handed on.
     */
    public void calculate( View v ) {
        ( (RevCounterFragment) getSupportFragmentManager().findFragmentById( R.id.container ) ).calculate( v );
    }
}
