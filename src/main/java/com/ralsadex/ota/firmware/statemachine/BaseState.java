/*
 * Base for each firmware state: keeps listeners keyed by a string and logs entry, exit and
 * acknowledgement. Subclasses override on() to notify every listener stored in handlerMap when the
 * state machine enters that state.
 */
package com.ralsadex.ota.firmware.statemachine;

import com.ralsadex.ota.firmware.FirmwareStateListener;
import com.ralsadex.ota.utils.Logger;

import java.util.HashMap;

abstract class BaseState {

    public static final String TAG = "State";

    HashMap<String, FirmwareStateListener> handlerMap = new HashMap<>();

    void addHandler(String key, FirmwareStateListener listener) {
        // The first listener registered for a key wins. A later listener under the same key is
        // ignored until clear(key) or clear() removes the first one.
        if (!handlerMap.containsKey(key))
            handlerMap.put(key, listener);
    }

    public void on() {
        Logger.info(TAG, getClass().getSimpleName() + " on");
    }

    public void off() {
        Logger.info(TAG, getClass().getSimpleName() + " off");
    }

    final void acknowledge() {
        Logger.info(TAG, getClass().getSimpleName() + " ack");
    }

    void clear() {
        handlerMap.clear();
    }

    void clear(String key) {
        handlerMap.remove(key);
    }

}
