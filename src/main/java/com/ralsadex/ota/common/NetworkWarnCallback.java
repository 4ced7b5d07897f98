/*
 * Optional hooks for the three network-warning dialog buttons; each one does nothing unless
 * overridden.
 */
package com.ralsadex.ota.common;

public abstract class NetworkWarnCallback {

    public void onPositiveClick() {
    }

    public void onNegativeClick() {
    }

    public void onNeutralClick() {
    }

}
