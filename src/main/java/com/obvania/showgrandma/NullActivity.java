/*
 * Does no work of its own: on creation it returns the intent that started it to the caller as an
 * OK result and closes at once.
 */
package com.obvania.showgrandma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class NullActivity extends ActionBarActivity {
    private static final String TAG = "NullActivity";

    private static void Logd(String Mesg) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logd(String.format("in NullActivity"));
        // hand the incoming intent straight back as an OK result
        Intent intent = getIntent();
        setResult(Activity.RESULT_OK,intent);
        // No layout is ever set, so the activity ends without showing anything.
        finish();

    }

}
