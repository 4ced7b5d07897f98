/*
 * Lists upgrade packages known to SDcardUtil and lets the user install or delete one. onStart
 * calls refreshList, which either shows the cached list or starts SdcardLoadTask and shows a
 * loading view; showList later switches between the empty view and the list. The adapter gets an
 * SdcardUpgradeHandler built with this activity, which is the route for row choices. The positive
 * dialog button reaches onClick, which acts on the shared action and filePath fields. Both jobs go
 * through ProgressRunner.runWithProgress with a work runnable, a follow-up runnable and a progress
 * message.
 */
package com.ralsadex.ota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.ralsadex.ota.utils.FotaManager;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.SDcardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;

public class SDcardUpgradeActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    BatteryLevelReceiver batteryReceiver = null;
    /**
     * Battery level in percent, set by BatteryLevelReceiver; -1 until its first reading. It is
     * static, so every instance shares it. The install job polls it and refuses to install when
     * it is below 30.
     */
    static int batteryPercent = -1;

    private ListView listView;
    private View emptyView;
    private View loadingView;

    private SdcardUpgradeAdapter adapter;
    /**
     * Built at field initialisation with this activity, before onCreate runs, and passed to the
     * adapter so rows can post install or delete requests.
     */
    private Handler handler = new SdcardUpgradeHandler(this);

    /**
     * Read by onClick: 101 means delete and any other value means install. It is saved with
     * filePath across recreation.
     */
    int action;
    String filePath;

    /**
     * Set in onCreate so the first refreshList always reloads, even when SDcardUtil already holds
     * a list. refreshList then clears it.
     */
    private boolean firstLoad = false;
    ArrayList<HashMap<String, Object>> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored on the row class as a static before any row is inflated, so every row shares the
        // screen density.
        com.ralsadex.ota.SdcardupgradeListItem.density = metrics.density;
        setContentView(R.layout.activity_sdcard_upgrade);

        listView = (ListView) findViewById(R.id.list);
        loadingView = findViewById(R.id.loading);
        emptyView = findViewById(R.id.empty);
        adapter = new SdcardUpgradeAdapter(this);
        adapter.setHandler(handler);
        listView.setAdapter(adapter);
        // The mask limits the change to the up affordance and leaves other display options as they
        // are; the press is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        batteryReceiver = new BatteryLevelReceiver(this);
        firstLoad = true;
        // A dialog restored after a recreation acts on the file and action chosen before it.
        if (savedInstanceState != null) {
            action = savedInstanceState.getInt("action");
            filePath = savedInstanceState.getString("filePath");
        }
        Logger.debug("SDcardUpgradeActivity", "onCreate");
    }

    @Override
    protected void onStart() {
        Logger.debug("SDcardUpgradeActivity", "onStart");
        super.onStart();
        // Runs on every start, so coming back to the screen re-reads the list.
        refreshList();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("action", action);
        outState.putString("filePath", filePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Example: on the first start with 3 cached items, it still runs the load task. On a later
     * start with 3 cached items, it shows them directly. A null or empty cache always triggers a
     * load.
     */
    private void refreshList() {
        items = SDcardUtil.getInstance(this).getUpgradeList();
        if (firstLoad || items == null || items.size() == 0) {
            // The flag is passed before it is cleared, so the task receives true only on the first
            // load.
            new SdcardLoadTask(this, this).execute(firstLoad);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            firstLoad = false;
        } else {
            adapter.setItems(items);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects a non-null list; a size of 0 shows the empty view instead of the list.
     */
    final void showList(ArrayList<HashMap<String, Object>> result) {
        if (result.size() == 0) {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(result);
        }
    }

    /**
     * Shared between the install work runnable, which writes it, and its follow-up, which reads
     * it. The value 0 means no error.
     */
    private int errorMessageRes;

    /**
     * Only the low-battery message is formatted. Its argument is 30, the same threshold the
     * install job uses; every other resource is shown unformatted.
     */
    private void showErrorDialog(int resId) {
        String message;
        int resArg = -1;
        if (resId == R.string.fota_install_low_battery_dialog_message) {
            resArg = 30;
        }
        if (resArg == -1) {
            message = getString(resId);
        } else {
            message = String.format(getString(resId), resArg);
        }
        new AlertDialog.Builder(this).setTitle(R.string.fota_file_chooser_dialog_title).setMessage(message)
                .setNegativeButton(R.string.fota_general_dialog_ok_button, null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; other buttons leave this dialog with nothing to do.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // action 101 selects deleting the chosen file, anything else installs it
                if (action == 101) {
                    new ProgressRunner(this).runWithProgress(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File file = new File(filePath);
                                // Sends a media-scanner broadcast for the file's URI before
                                // deleting it, so the scanner is told about that path.
                                Intent deleteIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                deleteIntent.setData(Uri.fromFile(file));
                                sendBroadcast(deleteIntent);
                                // The delete result is ignored, so the entry is removed from
                                // SDcardUtil even if the file stayed. Any exception is caught and
                                // logged, and the runnable returns normally.
                                file.delete();
                                SDcardUtil.getInstance(SDcardUpgradeActivity.this).removeUpgradeFile(filePath);
                            } catch (Exception e) {
                                Logger.debug("SDcardUpgradeActivity", "delete failed:" + e.toString());
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads SDcardUtil's list, which no longer holds the removed path,
                            // and redraws it.
                            showList(SDcardUtil.getInstance(SDcardUpgradeActivity.this).getUpgradeList());
                        }
                    }, R.string.fota_delete_progress_dialog_message);
                } else {
                    new ProgressRunner(this).runWithProgress(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This checks once per second until batteryPercent leaves -1.
                                while (true) {
                                    // The sleep comes before the first check, so even a known
                                    // battery level waits at least one second.
                                    Thread.sleep(1000);
                                    if (batteryPercent == -1) {
                                        continue;
                                    }
                                    // Example: a reading of 29 sets the low-battery message and
                                    // skips installing. A reading of 30 installs.
                                    if (batteryPercent < 30) {
                                        errorMessageRes = R.string.fota_install_low_battery_dialog_message;
                                    } else {
                                        FotaManager.getInstance(SDcardUpgradeActivity.this).installPackage(filePath);
                                        // Cleared only after installPackage returns; if it throws,
                                        // control jumps to the catch, which sets an error message
                                        // instead.
                                        errorMessageRes = 0;
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                Logger.debug("SDcardUpgradeActivity", "install failed:" + e.toString());
                                // Maps exception types to messages: a missing file, a security
                                // failure, or anything else. An InterruptedException from the
                                // sleep falls into the last group.
                                if (e instanceof FileNotFoundException) {
                                    errorMessageRes = R.string.fota_install_file_not_found_dialog_message;
                                } else if (e instanceof GeneralSecurityException) {
                                    errorMessageRes = R.string.fota_install_invalid_signature_dialog_message;
                                } else {
                                    errorMessageRes = R.string.fota_install_unknown_error_dialog_message;
                                }
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // The follow-up stays silent on success and shows a dialog only for a
                            // nonzero message.
                            if (errorMessageRes != 0) {
                                showErrorDialog(errorMessageRes);
                            }
                        }
                    }, R.string.fota_install_progress_dialog_message);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fota_help_setting, menu);
        // The menu is inflated, but returning false means it is not displayed on this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP brings back an existing SystemUpdatesActivity and drops the activities
            // above it; finish then closes this screen.
            Intent upIntent = new Intent(this, SystemUpdatesActivity.class);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
