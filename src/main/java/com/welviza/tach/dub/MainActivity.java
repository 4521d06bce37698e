package com.welviza.tach.dub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Hosts RevCounterFragment and SettingsFragment in one container, so that both share this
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

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.main, menu );
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.id.action_settings:
                // Back returns to the rev counter, which reloads the settings in onResume.
                getSupportFragmentManager().beginTransaction()
                    .replace( R.id.container, new SettingsFragment() )
                    .addToBackStack( null )
                    .commit();
                return true;
            case R.id.action_attributions:
                startActivity( new Intent( this, AttributionActivity.class ) );
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * android:onClick in the fragment's layout resolves on the activity, so the click is handed on.
     */
    public void calculate( View v ) {
        ( (RevCounterFragment) getSupportFragmentManager().findFragmentById( R.id.container ) ).calculate( v );
    }
}
