/*
 * Hosts TestFragment under an app-compat action bar whose home arrow leads back to
 * SystemUpdatesActivity.
 */
package com.ralsadex.ota;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ralsadex.ota.widget.TestFragment;

/**
 * 项目测试Activity页面类
 *
 */
public class ProjectTestActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // The mask limits the change to DISPLAY_HOME_AS_UP, so the other display options keep
        // their values.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        // After a recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content,
                    new TestFragment()).commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                final Intent intent = new Intent(this, SystemUpdatesActivity.class);
                // CLEAR_TOP reuses an existing SystemUpdatesActivity in the task and finishes the
                // activities above it instead of stacking a new one; this activity then finishes
                // itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                ProjectTestActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
