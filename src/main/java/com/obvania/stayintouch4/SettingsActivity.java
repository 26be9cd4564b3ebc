/*
 * Shows a settings screen with one am/pm toggle and a send button. The toggle state lives in the
 * static settings_ampm, which is loaded from the app settings under the key "ampm" only on the
 * first onCreate in the process. Both the toggle and the send button write the value back to the
 * settings, and the send button also closes the screen.
 */
package com.obvania.stayintouch4;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

public class SettingsActivity extends ActionBarActivity {
    final String TAG= "SettingsActivity" ;
    /**
     * Static, so it survives the activity being destroyed and recreated. Once it is true, later
     * onCreate calls keep the in-memory settings_ampm instead of reading the settings again.
     */
    private static boolean doneOnce = false;
    public static boolean settings_ampm;
    public static final String ampm = "ampm";

    private void Logd(String toLog) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_activity);

        if (!doneOnce) {
            setupSettings();
        }
        // Runs after setupSettings, so the toggle starts from the loaded value.
        setupButtons();
    }

    private void setupButtons() {
        Logd("setup buttons");


        Button sendButton;

        sendButton = (Button) findViewById(R.id.sendsettingsbutton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



               StayInTouch.getSettings().putSettings(ampm, SettingsActivity.settings_ampm);
                StayInTouch.getSettings().toString();


                SettingsActivity.this.finish();
            }
        });

        ToggleButton toggle = (ToggleButton) findViewById(R.id.ampmbutton);
        toggle.setChecked(settings_ampm);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    SettingsActivity.settings_ampm = true;
                    Logd(String.format("checked %b", SettingsActivity.settings_ampm));
                } else {
                    SettingsActivity.settings_ampm = false;
                    Logd(String.format("unchecked %b", SettingsActivity.settings_ampm));
                }

                // Each change is written to the settings at once, so leaving with Back keeps the
                // new value even without pressing the send button.
                StayInTouch.getSettings().putSettings(ampm, SettingsActivity.settings_ampm);
                StayInTouch.getSettings().toString();
            }
        });
    }

    private void setupSettings() {
        doneOnce = true;

        settings_ampm = StayInTouch.getSettings().getBoolSettings(ampm);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The action_settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
