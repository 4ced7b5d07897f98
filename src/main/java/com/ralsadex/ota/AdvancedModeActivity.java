/*
 * Shows an up arrow, places AdvancedModeFragment in the content view on first creation, and
 * finishes when the arrow is tapped.
 */
package com.ralsadex.ota;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Hosts AdvancedModeFragment.
 */
public class AdvancedModeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument is a mask, so only the home-as-up bit changes; the theme must supply
        // an action bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        // After recreation the restored fragment is already there; adding it again would stack a
        // copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new AdvancedModeFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
