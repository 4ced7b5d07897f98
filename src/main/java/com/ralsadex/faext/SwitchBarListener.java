/*
 * Passes each new checked state of a switch to the SwitchBar's setTextViewLabel.
 */
package com.ralsadex.faext;

import android.widget.Switch;

import com.ralsadex.ota.widget.SwitchBar;

class SwitchBarListener implements SwitchToggleListener {
    final SwitchBar bar;

    SwitchBarListener(SwitchBar bar) {
        this.bar = bar;
    }

    @Override
    public void onSwitchToggled(Switch switchView, boolean isChecked) {
        bar.setTextViewLabel(isChecked);
    }
}
