/*
 * Drives the help screen and three dialogs under Robolectric and checks what each one shows or
 * stores. One test follows the menu's help item to the intent it starts, then builds the help
 * activity from that same intent. The other finishes the mobile data warning through its negative
 * button, then shows two fragment dialogs on a plain FragmentActivity host. Both tests share the
 * application and its default shared preferences, which is where the network warning's choice is
 * looked for.
 */
package com.ralsadex.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.ota.common.AlertDialogFragment;
import com.ralsadex.ota.common.NetworkWarnDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The help screen and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndDialogsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void helpScreenFromTheMenu() {
        // setup() runs the activity through create, start and resume, so its options menu and
        // views exist before the click.
        SystemUpdatesActivity main = Robolectric.buildActivity(SystemUpdatesActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_help);
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call would
        // return the next started activity, not this one.
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(FotaHelpActivity.class.getName(), help.getComponent().getClassName());
        // Building the help screen from the captured intent gives it whatever extras the menu put
        // in.
        FotaHelpActivity a = Robolectric.buildActivity(FotaHelpActivity.class, help).setup().get();
        assertEquals(app.getString(R.string.fota_help_content), ((TextView) a.findViewById(R.id.help_text)).getText().toString());
    }

    @Test
    public void mobileDataWarningAndFragmentDialogs() {
        MobileDataWarningActivity m = Robolectric.buildActivity(MobileDataWarningActivity.class).setup().get();
        // The warning activity shows its dialog during setup, and getLatestDialog returns the most
        // recently shown dialog, cast here to the support AlertDialog type.
        android.support.v7.app.AlertDialog mobile = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        mobile.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the click posted before the activity is checked for
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.isFinishing());

        // The network warning stores "don't remind again" and calls back.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous callback set a flag the test can read, because
        // captured locals must be effectively final.
        boolean[] called = new boolean[1];
        // The value passed to newInstance is the one the test later expects under "networkwarn"
        // once the box is ticked and the positive button is clicked.
        NetworkWarnDialogFragment warn = NetworkWarnDialogFragment.newInstance(2).setCallback(new com.ralsadex.ota.common.NetworkWarnCallback() {
            public void onPositiveClick() { called[0] = true; }
            public void onNegativeClick() { }
            public void onNeutralClick() { }
        });
        warn.show(host.getSupportFragmentManager(), "warn");
        // executePendingTransactions commits the show right away, so getDialog() returns the
        // dialog instead of null.
        host.getSupportFragmentManager().executePendingTransactions();
        ((CheckBox) warn.getDialog().findViewById(2131755252)).setChecked(true);
        ((AlertDialog) warn.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of 0 tells a missing write apart from the stored 2.
        assertEquals(2, prefs.getInt("networkwarn", 0));
        assertTrue(called[0]);

        AlertDialogFragment alert = new AlertDialogFragment();
        Bundle args = new Bundle();
        // The text under "msg" is what the fragment is expected to show in the dialog's message
        // view.
        args.putString("msg", "Storage is full");
        alert.setArguments(args);
        alert.show(host.getSupportFragmentManager(), "alert");
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Storage is full", ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
