/*
 * Wipes the update state when its broadcast arrives. It resets firmware and app state through
 * OtaUtils, clears UpdatePreferences, and empties the _has_set_default_values file and the default
 * shared preferences.
 */
package com.ralsadex.ota.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.UpdatePreferences;

public class FotaResetReceiver extends BroadcastReceiver {
    private final String tag = "FotaResetReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // In an ordered broadcast each receiver doing this adds one, so the sender's final result
        // code grows with every receiver that ran.
        setResultCode(getResultCode() + 1);
        Logger.info(tag, "Receive " + action);
        OtaUtils.resetFirmwareState();
        UpdatePreferences.getInstance(context).clearAll();
        OtaUtils.resetAppState();
        // clear() on the editor removes every key in the file.
        context.getSharedPreferences("_has_set_default_values", Context.MODE_PRIVATE).edit().clear().apply();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().clear().apply();
    }
}
