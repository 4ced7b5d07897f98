package com.ralsadex.ota.firmware.presentation;

import rx.functions.Action1;

/**
 * Rx action that passes each emitted value to the wrapped FirmwareFragment. The value must be a
 * Long or null.
 */
final class FirmwareFragmentCallback implements Action1 {
    private final Object fragment;

    @Override
    public final void call(Object object) {
        ((FirmwareFragment) this.fragment)._lambda$_com_ralsadex_ota_firmware_presentation_FirmwareFragment_38317((Long) object);
    }

    public FirmwareFragmentCallback(Object fragment) {
        this.fragment = fragment;
    }
}
