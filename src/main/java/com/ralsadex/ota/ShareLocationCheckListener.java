/*
 * Saves the share-location checkbox state under "share_location_enable" in the consent activity's
 * preferences on every change. Both branches write the new isChecked value, and apply writes in
 * the background.
 */
package com.ralsadex.ota;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class ShareLocationCheckListener implements CompoundButton.OnCheckedChangeListener {

    final InformedConsentActivity activity;

    ShareLocationCheckListener(InformedConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.preferences.edit();
        if (isChecked) {
            editor.putBoolean("share_location_enable", true);
        } else {
            editor.putBoolean("share_location_enable", false);
        }
        editor.apply();
    }
}
