/*
 * Stores boolean flags under the decimal string of an int, through a KeyValueStore chosen once
 * when the class is loaded. On Android that store is backed by the default shared preferences.
 * Under a unit test or a plain JVM it is the no-op store, so writes are lost and every read
 * returns false.
 */
package com.ralsadex.ota.common;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.common.prefs.KeyValueStore;
import com.ralsadex.ota.common.prefs.impl.NoOpKeyValueStore;
import com.ralsadex.ota.common.prefs.impl.SharedPrefsKeyValueStore;

public class FlagStore {

    public static KeyValueStore store;

    static {
        switch (RuntimeDetector.detectRuntime()) {
            case 1:
                store = new SharedPrefsKeyValueStore(OtaApp.getInstance());
                break;
            default:
                store = new NoOpKeyValueStore();
        }
    }

    public static void enableFlag(int whichFlag) {
        // For example, enableFlag(2) stores true under the key "2".
        store.putBoolean(String.valueOf(whichFlag), true);
    }

    public static void disableFlag(int whichFlag) {
        store.putBoolean(String.valueOf(whichFlag), false);
    }

    public static boolean getFlag(int whichFlag, boolean defaultValue) {
        // 包含 如果不存在key ，返回默认值
        return store.getBoolean(String.valueOf(whichFlag), defaultValue);
    }

}
