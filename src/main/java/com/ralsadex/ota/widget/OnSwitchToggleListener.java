package com.ralsadex.ota.widget;

import android.widget.Switch;

/**
 * Single-method callback that carries a Switch view and a boolean checked state.
 */
public interface OnSwitchToggleListener {
    void onToggle(Switch switchView, boolean isChecked);
}
