package com.ralsadex.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.ota.common.AlertDialogFragment;
import com.ralsadex.ota.common.NetworkWarnDialogFragment;
import com.ralsadex.ota.library.storage.StorageUtils;
import com.ralsadex.ota.receiver.ActionReceiver;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.SDcardUtil;
import com.ralsadex.ota.widget.TestFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.shadows.ShadowRecoverySystem;

/** SD-card upgrade, advanced mode, project test, help and the dialogs (issue 8, jobs 3 to 5). */
@RunWith(RobolectricTestRunner.class)
public class SdcardAdvancedDialogsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final String cu = OtaUtils.getDeviceInfo();
    File storage;

    @Before
    public void setUp() throws Exception {
        // SDcardUtil keeps its first context and list for the whole JVM: a fresh one per test.
        Field f = SDcardUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // The phone's storage; the screen scans each volume's root.
        storage = ShadowEnvironment.addExternalDir("sdcard");
        for (File old : storage.listFiles()) {
            old.delete();
        }
        ShadowEnvironment.setExternalStorageState(storage, Environment.MEDIA_MOUNTED);
        assertEquals(storage, StorageUtils.getExternalDataDirs().get(0).getParentFile().getParentFile());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    File zip(String name) throws Exception {
        File file = new File(storage, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("payload.bin"));
            out.write(new byte[1000]);
        }
        return file;
    }

    static void press(DialogFragment f, int button) {
        ((AlertDialog) f.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdcardListsInstallsAndDeletesPackages() throws Exception {
        SDcardUpgradeActivity empty = Robolectric.buildActivity(SDcardUpgradeActivity.class).setup().get();
        waitFor("the empty scan", () -> empty.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        empty.finish();

        File older = zip("JSU_" + cu + "_0AA1234567890.zip");
        File newer = zip("jsu_" + cu + "_0BB1234567890.zip");
        SDcardUpgradeActivity a = Robolectric.buildActivity(SDcardUpgradeActivity.class).setup().get();
        ListView list = a.findViewById(R.id.list);
        waitFor("the list", () -> list.getVisibility() == View.VISIBLE);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getCount());
        SdcardupgradeListItem row = (SdcardupgradeListItem) list.getAdapter().getView(0, null, list);
        assertEquals(newer.getName(), ((TextView) row.findViewById(R.id.title)).getText().toString());

        // Install: popup, info dialog, battery read, then recovery gets the file.
        row.findViewById(R.id.more).performClick();
        row.popupWindow.performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        press((DialogFragment) a.getFragmentManager().findFragmentByTag("dialog"), DialogInterface.BUTTON_POSITIVE);
        waitFor("recovery", () -> !ShadowRecoverySystem.installed().isEmpty());
        assertEquals(newer.getPath(), ShadowRecoverySystem.installed().get(0).getPath());

        // Delete: cancelling keeps the file, confirming removes it from storage, list and list file.
        SdcardupgradeListItem second = (SdcardupgradeListItem) list.getAdapter().getView(1, null, list);
        second.findViewById(R.id.more).performClick();
        second.popupWindow.performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        press((DialogFragment) a.getFragmentManager().findFragmentByTag("dialog"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(older.exists());
        second.findViewById(R.id.more).performClick();
        second.popupWindow.performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        press((DialogFragment) a.getFragmentManager().findFragmentByTag("dialog"), DialogInterface.BUTTON_POSITIVE);
        waitFor("the delete", () -> list.getAdapter().getCount() == 1);
        assertFalse(older.exists());
        assertEquals(1, new SDcardUtil(app).loadUpgradeList().size());
    }

    @Test
    public void sdcardScanKeepsThisHandsetsPackagesNewestFirst() throws Exception {
        String[] parts = cu.split("-");
        zip("JSU_" + cu + "_0AA1234567890.zip");
        zip("JSU_" + parts[0] + "-[" + parts[1].charAt(0) + "]" + parts[1].substring(1) + "_0CC1234567890.zip");
        zip("JSU_" + cu + "_short.zip");
        zip("JSU_" + parts[0] + "-other_0DD1234567890.zip");
        zip("JSU_other-" + parts[1] + "_0EE1234567890.zip");
        zip("update_" + cu + "_0FF1234567890.zip");
        SDcardUtil util = SDcardUtil.getInstance(app);
        assertEquals(1, util.scanUpgradeFiles(storage, false, true));
        assertTrue(util.getUpgradeList().isEmpty());
        util.refreshUpgradeFiles(app);
        ArrayList<HashMap<String, Object>> found = util.getUpgradeList();
        new SdcardUpgradeAdapter(app).setItems(found);
        assertEquals(3, found.size());
        assertTrue(found.get(0).get("fileName").toString().contains("_0CC"));
        assertTrue(found.get(1).get("fileName").toString().contains("_0AA"));
        assertTrue(found.get(2).get("fileName").toString().contains("_short"));
        assertEquals(new File(storage, "JSU_" + cu + "_short.zip").length(), found.get(2).get("size"));
        // The list file is read back by a new instance.
        assertEquals(new java.util.HashSet<>(found), new java.util.HashSet<>(new SDcardUtil(app).loadUpgradeList()));
    }

    @Test
    public void advancedModePasswordAsWritten() {
        AdvancedModeActivity a = Robolectric.buildActivity(AdvancedModeActivity.class).setup().get();
        AdvancedModeFragment f = (AdvancedModeFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        // Without the debug token, taps on the entry never ask for the password.
        for (int i = 0; i < 8; i++) {
            f.onPreferenceTreeClick(f.getPreferenceScreen(), f.findPreference("advanced_mode"));
        }
        assertNull(ShadowDialog.getLatestDialog());
        AlertDialog dialog = new AlertDialog.Builder(a).create();
        dialog.show();
        EditText input = new EditText(a);
        TextView hint = new TextView(a);
        hint.setVisibility(View.INVISIBLE);
        input.setText("fotaapp*#1221");
        new AdvancedModeClickListener(f, input, hint).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertFalse(prefs.getBoolean("userinadvancedmode", false));
        input.setText("FOTAAPP*#1221#");
        new AdvancedModeClickListener(f, input, hint).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("userinadvancedmode", false));
        AdvancedModeActivity again = Robolectric.buildActivity(AdvancedModeActivity.class).setup().get();
        assertEquals(-1, ((AdvancedModeFragment) again.getFragmentManager().findFragmentById(android.R.id.content)).unlockCountdown);
        // The menu entries stay hidden all the same.
        SystemUpdatesActivity main = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_advanced_mode).isVisible());
        assertFalse(menu.findItem(R.id.menu_sdcard_upgrade).isVisible());
    }

    @Test
    public void projectTestAndHelpScreens() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Settings.System.putString(app.getContentResolver(), "tcl_ota_locationinfo", "48.85,2.35");
        prefs.edit().putBoolean("pref_first_time_send_location", false).commit();
        ProjectTestActivity a = Robolectric.buildActivity(ProjectTestActivity.class).setup().get();
        TestFragment f = (TestFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(OtaUtils.getRef(), f.findPreference("key_test_ref").getSummary());
        assertEquals(OtaUtils.getVersion(), f.findPreference("key_test_version").getSummary());
        assertEquals("356938035643809", f.findPreference("key_test_imei").getSummary());
        assertTrue(f.findPreference("key_test_locationinfo").getTitle().toString().contains("48.85,2.35"));
        assertTrue(f.findPreference("key_test_locationinfo").getSummary().toString().contains("true"));
        assertEquals("true", f.findPreference("key_test_se").getSummary());
        // The red-dot test mode is stored and sent to the launcher.
        ((android.preference.CheckBoxPreference) f.findPreference("key_red_dot")).setChecked(true);
        assertTrue(prefs.getBoolean("key_red_dot", false));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.intent.unread".equals(i.getAction())));

        SystemUpdatesActivity main = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(FotaHelpActivity.class.getName(), help.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(FotaHelpActivity.class, help).setup().get().getSupportActionBar());
    }

    @Test
    public void remindAndMobileDataDialogs() {
        RemindDialogActivity r = Robolectric.buildActivity(RemindDialogActivity.class).setup().get();
        android.support.v7.app.AlertDialog remind = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, remind.getListView().getCheckedItemPosition());
        remind.getListView().performItemClick(null, 3, 3);
        remind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("userSelected", -1));
        assertTrue(r.isFinishing());
        Robolectric.buildActivity(RemindDialogActivity.class).setup();
        assertEquals(3, ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());

        MobileDataWarningActivity m = Robolectric.buildActivity(MobileDataWarningActivity.class).setup().get();
        android.support.v7.app.AlertDialog warn = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        warn.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.isFinishing());
    }

    @Test
    public void postponeDialogAndFragmentDialogs() {
        app.sendBroadcast(new Intent("com.ralsadex.ota.action.POSTPONE").setClass(app, ActionReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent postpone = shadowOf(app).getNextStartedActivity();
        assertEquals(2, postpone.getIntExtra("extra_dialog_type", 0));
        DialogActivity d = Robolectric.buildActivity(DialogActivity.class, postpone).setup().get();
        DialogFragment shown = (DialogFragment) d.getFragmentManager().findFragmentByTag("dialog");
        assertEquals(app.getString(R.string.dialog_update_postponed),
                ((TextView) shown.getDialog().findViewById(R.id.text)).getText().toString());
        press(shown, DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d.isFinishing());

        // The network warning stores "don't remind again" and calls back.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] called = new boolean[1];
        NetworkWarnDialogFragment warn = NetworkWarnDialogFragment.newInstance(2).setCallback(new com.ralsadex.ota.common.NetworkWarnCallback() {
            public void onPositiveClick() { called[0] = true; }
            public void onNegativeClick() { }
            public void onNeutralClick() { }
        });
        warn.show(host.getSupportFragmentManager(), "warn");
        host.getSupportFragmentManager().executePendingTransactions();
        ((CheckBox) warn.getDialog().findViewById(2131755252)).setChecked(true);
        ((AlertDialog) warn.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, prefs.getInt("networkwarn", 0));
        assertTrue(called[0]);

        AlertDialogFragment alert = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", "Storage is full");
        alert.setArguments(args);
        alert.show(host.getSupportFragmentManager(), "alert");
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Storage is full", ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
