/*
 * An Rx action that starts the fragment's download on every call and ignores the emitted value.
 * The stored object must be a FirmwareFragment.
 */
package com.ralsadex.ota.firmware.presentation;

import rx.functions.Action1;

final class FirmwareFragmentCallback implements Action1 {
    private final Object fragment;

    @Override
    public final void call(Object object) {
        ((FirmwareFragment) this.fragment).startDownload();
    }

    public FirmwareFragmentCallback(Object fragment) {
        this.fragment = fragment;
    }
}
