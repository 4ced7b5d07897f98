/*
 * On entry, calls onError on each registered listener and then sets SHOWED_BEFORE. The flag is
 * static, so all ErrorState objects share it, and listeners still see its earlier value.
 */
package com.ralsadex.ota.firmware.statemachine;

import com.ralsadex.ota.firmware.FirmwareStateListener;

import java.util.Collection;

public class ErrorState extends BaseState {

    public static boolean SHOWED_BEFORE = false;

    @Override
    public void on() {
        super.on();
        Collection<FirmwareStateListener> listeners = handlerMap.values();
        for (FirmwareStateListener listener : listeners) {
            listener.onError();
        }
        SHOWED_BEFORE = true;
    }

}
