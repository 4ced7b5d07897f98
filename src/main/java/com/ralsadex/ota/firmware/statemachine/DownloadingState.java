/*
 * On entry, logs the entry and then calls onDownloading on every listener registered on this
 * state, in HashMap iteration order.
 */
package com.ralsadex.ota.firmware.statemachine;

import com.ralsadex.ota.firmware.FirmwareStateListener;

import java.util.Collection;

class DownloadingState extends BaseState {

    @Override
    public void on() {
        super.on();
        Collection<FirmwareStateListener> listeners = handlerMap.values();
        for (FirmwareStateListener listener : listeners) {
            listener.onDownloading();
        }
    }
}
