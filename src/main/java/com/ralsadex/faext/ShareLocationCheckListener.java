/*
 * Saves each checked-state change under "SHARE_LOCATION_ENABLE" in the preferences object held by
 * InformedConsentActivity.
 */
package com.ralsadex.faext;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.ralsadex.ota.InformedConsentActivity;

class ShareLocationCheckListener implements CompoundButton.OnCheckedChangeListener {
    final InformedConsentActivity activity;

    ShareLocationCheckListener(InformedConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = activity.preferences.edit();
        editor.putBoolean("SHARE_LOCATION_ENABLE", isChecked);
        // apply() writes asynchronously, so the value may not be on disk when this returns.
        editor.apply();
    }
}
