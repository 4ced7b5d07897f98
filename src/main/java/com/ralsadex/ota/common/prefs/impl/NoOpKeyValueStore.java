/*
 * Discards every write and answers every read with a fixed value, ignoring the default: false, 0
 * or null, and contains is always false. FlagStore uses it outside Android, so getFlag(x, true)
 * there still returns false.
 */
package com.ralsadex.ota.common.prefs.impl;

import com.ralsadex.ota.common.prefs.KeyValueStore;

public class NoOpKeyValueStore implements KeyValueStore {
    @Override
    public void putBoolean(String key, boolean value) {
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return false;
    }

    @Override
    public void putInt(String key, int value) {
    }

    @Override
    public int getInt(String key, int defValue) {
        return 0;
    }

    @Override
    public void putLong(String key, long value) {

    }

    @Override
    public long getLong(String key, long defValue) {
        return 0;
    }

    @Override
    public void putString(String key, String value) {

    }

    @Override
    public String getString(String key, String defValue) {
        return null;
    }

    @Override
    public void remove(String key) {

    }

    @Override
    public boolean contains(String key) {
        return false;
    }
}
