/*
 * Holds one FirmwarePresenter, created by the static initializer when this class is first
 * initialized.
 */
package com.ralsadex.ota.firmware.presentation;

class FirmwarePresenterHolder {
    static FirmwarePresenter instance;

    static {
        instance = new FirmwarePresenter();
    }

    private FirmwarePresenterHolder() {
    }
}
