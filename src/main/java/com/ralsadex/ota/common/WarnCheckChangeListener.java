/*
 * Keeps the fragment's remindAgain flag set to the inverse of the checkbox: ticked means do not
 * remind again, and a later positive click saves that choice.
 */
package com.ralsadex.ota.common;

import android.widget.CompoundButton;

import com.ralsadex.ota.utils.Logger;

final class WarnCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final NetworkWarnDialogFragment fragment;

    WarnCheckChangeListener(NetworkWarnDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.debug("checked :" + isChecked);
        fragment.remindAgain = !isChecked;
    }
}
