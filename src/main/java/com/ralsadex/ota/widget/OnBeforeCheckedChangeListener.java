package com.ralsadex.ota.widget;

/**
 * Consulted before a ToggleSwitch changes state; returning true stops the change.
 */
public interface OnBeforeCheckedChangeListener {
    boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean isChecked);
}
