/*
 * Callback receiving a Switch and its new checked state.
 */
package com.ralsadex.faext;

import android.widget.Switch;

public interface SwitchToggleListener {

    void onSwitchToggled(Switch switchObj, boolean newState);
}
