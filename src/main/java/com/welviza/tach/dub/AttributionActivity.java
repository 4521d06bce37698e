/*
 * Displays attribution text from a string resource as HTML in a single text view, with links the
 * user can tap.
 */
package com.welviza.tach.dub;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AttributionActivity extends Activity {
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.attributions );
        TextView content = (TextView) findViewById( R.id.attr_text );
        content.setText( Html.fromHtml( getString( R.string.attr_content ) ) );
        // Without this movement method, links in the parsed HTML would render but not respond to
        // taps.
        content.setMovementMethod( LinkMovementMethod.getInstance() );
    }
}
