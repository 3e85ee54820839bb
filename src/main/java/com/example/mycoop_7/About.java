/*
 * Shows a single text view, created in code with no layout file, holding the version string
 * resource filled with the build's version name.
 */
package com.example.mycoop_7;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the app's version. */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView version = new TextView(this);
        version.setText(getString(R.string.version, BuildConfig.VERSION_NAME));
        setContentView(version);
    }
}
