/*
 * Handles every button of NetworkWarnDialogFragment, picking an action from the button and the
 * fragment's type, then calling the fragment's callback for that button if one is set.
 */
package com.ralsadex.ota.common;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class WarnDialogClickListener implements DialogInterface.OnClickListener {

    final NetworkWarnDialogFragment fragment;

    WarnDialogClickListener(NetworkWarnDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling the dialog with back or an outside tap does not reach this listener, so no
        // callback fires in that case.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                switch (fragment.type) {
                    case 1:
                        fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        break;
                    case 2:
                        // The choice is stored as an int: 1 while reminders are still wanted, 2
                        // once the checkbox is ticked. For example, ticking the box and then
                        // tapping download writes networkwarn = 2.
                        int networkWarn = fragment.remindAgain ? 1 : 2;
                        fragment.prefs.edit().putInt("networkwarn", networkWarn).apply();
                }
                if (fragment.callback != null) {
                    fragment.callback.onPositiveClick();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                switch (fragment.type) {
                    case 1:
                        Intent intent = new Intent();
                        // Opens the system data usage screen by explicit component name;
                        // startActivity throws ActivityNotFoundException on devices where that
                        // activity does not exist.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
                        fragment.startActivity(intent);
                        break;
                    case 2:
                        break;
                }
                if (fragment.callback != null) {
                    fragment.callback.onNegativeClick();
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                if (fragment.type == 2) {
                    FlagStore.disableFlag(1);
                    FlagStore.enableFlag(2);
                }
                if (fragment.callback != null) {
                    fragment.callback.onNeutralClick();
                }
                break;
        }
    }
}
