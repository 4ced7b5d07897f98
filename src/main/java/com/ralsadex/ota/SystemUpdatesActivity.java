/*
 * Main update screen: a ViewPager whose firmware and/or app pages depend on OtaApp.updateMode,
 * plus an options menu. onCreate builds the pages and picks one from the intent action;
 * onNewIntent repeats that choice. It then runs shouldShowConsent on an io thread and opens
 * ConsentActivity on the main thread when that returns true. onResume may show a one-time contacts
 * tip. The advanced, project test and SD card menu entries appear only when the advanced-mode
 * preference is set and a debug token is present.
 */
package com.ralsadex.ota;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ralsadex.ota.firmware.UpdateConditions;
import com.ralsadex.ota.firmware.presentation.FirmwareDetailFragment;
import com.ralsadex.ota.firmware.presentation.FirmwareFragment;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.utils.DebugTokenChecker;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.UpdatePreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SystemUpdatesActivity extends AppCompatActivity {
    /**
     * Set when the tip dialog is shown, so later resumes of this instance skip it. A new instance
     * starts with false.
     */
    private boolean tipShown;
    /**
     * Filled in onCreate before the pager adapter is made. In the two-tab mode, firmware is page 0
     * and apps page 1, matching the indices gotoRightPage selects.
     */
    List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Stays null in mode 2, which is why gotoRightPage checks it before forwarding app info.
     */
    private AppFragment appFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_update);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_tab);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // update mode 1: app updates only, 2: firmware updates only, otherwise both tabs
        if (OtaApp.updateMode == 1) {
            appFragment = new AppFragment();
            fragments.add(appFragment);
            tabLayout.setVisibility(View.GONE);
        } else if (OtaApp.updateMode == 2) {
            fragments.add(new FirmwareFragment());
            tabLayout.setVisibility(View.GONE);
        } else {
            appFragment = new AppFragment();
            fragments.add(new FirmwareFragment());
            fragments.add(appFragment);
        }
        tipShown = false;

        SystemUpdatesPagerAdapter adatper = new SystemUpdatesPagerAdapter(this, getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(adatper);
        tabLayout.setupWithViewPager(viewPager);

        // Called after the adapter is attached, so the page index it picks exists.
        gotoRightPage(getIntent());

        UpdatePreferences.getInstance(this).setTryAgain(false);

        // subscribeOn moves the map, and with it shouldShowConsent's preference, file and package
        // lookups, onto the io scheduler. observeOn delivers the result to the main thread, where
        // startActivity is called.
        Observable.just(Boolean.TRUE)
                .map(this::checkPolicyAsync)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openConsentIfNeeded);
    }

    /**
     * The input only triggers the map and is ignored.
     */
    Boolean checkPolicyAsync(Boolean visible) {
        return shouldShowConsent();
    }

    void openConsentIfNeeded(Boolean isShow) {
        if (isShow) {
            startActivity(new Intent(this, ConsentActivity.class));
        }
    }

    /**
     * May first start an automatic update check, then decides whether consent is needed. It
     * returns false when a diagnostic marker exists, when the policy file exists, or when the
     * preferences already hold hawkeye_enable. Otherwise it returns true only if the named package
     * is installed and is not a system app. Example: not installed gives NameNotFoundException, so
     * isExit is false and it returns false; installed as a user app returns true; installed as a
     * system app returns false.
     */
    private boolean shouldShowConsent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OtaApp.getAppContext());
        // The check starts only when auto_check_update is true and checkAutoUpdateBlock returns 0.
        if (prefs.getBoolean("auto_check_update", false) && UpdateConditions.checkAutoUpdateBlock(this) == 0) {
            FirmwarePresenter.getInstance().checkUpdate(this, true);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDiagnoseExit = false;
        if (OtaUtils.hasDiagnosticExist(getApplicationContext())) {
            Logger.info("SystemUpdatesActivity","HAWKEYE DiagnosticExist exist!! "
                    + OtaUtils.getDiagnosticExistInfo(getApplicationContext()));
            isDiagnoseExit = true;
            // isDiagnoseExit is set to true and negated, so this branch always returns false.
            return !isDiagnoseExit;
        } else {
            File fp = OtaUtils.getPolicyFile();
            if (fp.exists()) {
                // The file's hawkeye_enable value is passed to setHawkeyeEnabled. The return is
                // false whatever that value is.
                isDiagnoseExit = OtaUtils.readPolicyFlag(fp, "hawkeye_enable");
                boolean mShareDataEnabled = OtaUtils.readPolicyFlag(fp, "share_location_enable");
                OtaUtils.setHawkeyeEnabled(getApplicationContext(), isDiagnoseExit);
                Logger.info("SystemUpdatesActivity","HAWKEYE Policyfilepath exist!! ");
                isDiagnoseExit = true;
                return !isDiagnoseExit;
            } else {
                // Only the key's presence decides the return value; its stored value is forwarded
                // to setHawkeyeEnabled.
                if (prefs.contains("hawkeye_enable")) {
                    isDiagnoseExit = prefs.getBoolean("hawkeye_enable",false);
                    OtaUtils.setHawkeyeEnabled(getApplicationContext(), isDiagnoseExit);
                    Logger.info("SystemUpdatesActivity","HAWKEYE HAWKEYE_ENABLE exist!! ");
                    isDiagnoseExit = true;
                    return !isDiagnoseExit;
                } else {
                    boolean isSystemApp = false;
                    boolean isExit = false;
                    try {
                        ApplicationInfo info = getPackageManager().getApplicationInfo(
                                "com.tct.diagnostics", 0);
                        isSystemApp = OtaUtils.isSystemApp(info);
                        isExit = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        Logger.info("SystemUpdatesActivity","diagnostics is not exit!");
                        isSystemApp = false;
                        isExit = false;
                    }
                    Logger.info("SystemUpdatesActivity", "issystemapp: " + isSystemApp+",,isExit: "+isExit);
                    if (!isSystemApp) {
                        if (isExit) {
                            isDiagnoseExit = false;
                            return !isDiagnoseExit;
                        } else {
                            isDiagnoseExit = true;
                            return !isDiagnoseExit;
                        }
                    } else {
                        isDiagnoseExit = true;
                        return !isDiagnoseExit;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tip appears only when the resource flag is true and this instance has not shown it.
        // showContactsTip also checks a stored preference.
        if(getApplicationContext().getResources().getBoolean(R.bool.def_need_auth_data) && !tipShown){
            showContactsTip();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void showContactsTip(){
        // Skipped once preferences_show_contacts_tip is true. The dialog cannot be cancelled, so
        // the user must press OK or finish, and both listeners receive the inflated view.
        if(!OtaUtils.getSharedBoolean(getApplicationContext(),"preferences_show_contacts_tip",false)){

            View ll = getLayoutInflater().inflate(R.layout.layout_contacts_tip, null);

            AlertDialog tipsDialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_contacts_tip)
                    .setView(ll)
                    .setPositiveButton(R.string.dialog_ok, new ContactsTipOkListener(this, ll))
                    .setCancelable(false)
                    .setNegativeButton(R.string.dialog_finish, new ContactsTipFinishListener(this, ll)).create();

            // Set before show, so a resume while the dialog is open does not stack a second one.
            tipShown = true;
            tipsDialog.show();
        }
    }

    /**
     * VIEW_APP selects page 1 and forwards appinfoFromDb to the app page when both exist.
     * VIEW_FIRMWARE selects page 0. Any other action, or a null intent, changes nothing.
     */
    private void gotoRightPage(Intent intent) {
        if (null == intent) return;
        String action = intent.getAction();
        Logger.info("SystemUpdatesActivity", "gotoRightPage " + action);

        if (TextUtils.equals("com.ralsadex.ota.action.VIEW_APP", action)) {
            viewPager.setCurrentItem(1);
            AppUpdateInfo appinfoFromDb = intent.getParcelableExtra("appinfoFromDb");
            if(appinfoFromDb !=null){
                Logger.info("SystemUpdatesActivity","appinfoFromDb != null");
                if(appFragment!=null) {
                    Logger.info("SystemUpdatesActivity","appFragment != null:"+ appinfoFromDb.toString());
                    appFragment.onAppAction(appinfoFromDb);
                }
            }else{
                Logger.info("SystemUpdatesActivity","appinfoFromDb == null");
            }

        } else if (TextUtils.equals("com.ralsadex.ota.action.VIEW_FIRMWARE", action)) {
            viewPager.setCurrentItem(0);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gotoRightPage(intent);
        // After this, getIntent returns the new intent rather than the one the activity was
        // created with.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fota_help_setting, menu);
        // In app-only mode, the help entry is removed.
        if(OtaApp.updateMode == 1){
            menu.removeItem(R.id.menu_help);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The three items must exist in the inflated menu, or findItem returns null. Below API 21,
        // the SD card entry keeps its visibility from the menu resource even in advanced mode.
        MenuItem advancedMode = menu.findItem(R.id.menu_advanced_mode);
        MenuItem projectTest = menu.findItem(R.id.menu_project_test);
        MenuItem sdcardupgrade = menu.findItem(R.id.menu_sdcard_upgrade);
        if (isAdvancedMode() && DebugTokenChecker.isTokenPresent()) {
            advancedMode.setVisible(true);
            projectTest.setVisible(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sdcardupgrade.setVisible(true);
            }
        } else {
            advancedMode.setVisible(false);
            projectTest.setVisible(false);
            sdcardupgrade.setVisible(false);

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                //show settings activity
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.menu_help:
                //show help doc
                startActivity(new Intent(this, FotaHelpActivity.class));
                break;
            case R.id.menu_sdcard_upgrade:
                startActivity(new Intent(this, SDcardUpgradeActivity.class));
                break;
            case R.id.menu_advanced_mode:
                startActivity(new Intent(this, AdvancedModeActivity.class));
                break;
            case R.id.menu_project_test:
                startActivity(new Intent(this, ProjectTestActivity.class));
                break;
        }
        // Every item, handled or not, falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads userinadvancedmode, which defaults to false when unset.
     */
    private boolean isAdvancedMode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        return prefs.getBoolean("userinadvancedmode", false);
    }

    /**
     * Shown as a dialog fragment under the tag "tag".
     */
    public void showFirmwareDetail() {
        FirmwareDetailFragment dialog = new FirmwareDetailFragment();
        dialog.show(getSupportFragmentManager(), "tag");
    }
}
