package com.obvania.stayintouch4;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Search activity. It accepts both the platform search action and the Play services search action.
 */
public class BloodGlucoseOK extends Activity {
	final static String TAG = "BloodGlucoseOK";
	
	private static void Logd(String toLog) {
	}

    String mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);

        Logd("going in...");

        // Get the intent and query
        Intent intent = getIntent();

        AgeingLib.dumpIntent(TAG, intent);

        
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) || GMS_SEARCH_ACTION.equals(intent.getAction())) {
            Logd("got this");
            mQuery = intent.getStringExtra(SearchManager.QUERY);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logd("new intent");

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SEARCH) || action.equals(GMS_SEARCH_ACTION)) {
            // mQuery is null when the intent carries no SearchManager.QUERY extra.
            mQuery = intent.getStringExtra(SearchManager.QUERY);
            Logd(mQuery);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.searchable, menu);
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
            // Returning true consumes the settings item, so the superclass never sees it.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it is set when the class loads, before onCreate runs, even though it is declared
     * last.
     */
    private static String GMS_SEARCH_ACTION = "com.google.android.gms.actions.SEARCH_ACTION";
}
