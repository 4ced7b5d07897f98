/*
 * Implements KeyValueStore over the app's default SharedPreferences, the same store
 * NetworkWarnDialogFragment writes its "networkwarn" value to. Each write opens a new editor and
 * calls apply, so the change is visible in memory at once and is written to disk in the
 * background.
 */
package com.ralsadex.ota.common.prefs.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsadex.ota.common.prefs.KeyValueStore;

public class SharedPrefsKeyValueStore implements KeyValueStore {

    private SharedPreferences prefs;

    public SharedPrefsKeyValueStore(Context context) {
        // Uses the default preferences for the context's package, so these keys share one
        // namespace with every other user of the default preferences, for example FlagStore's key
        // "1".
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        // SharedPreferences throws ClassCastException if the key already holds a value of a
        // different type.
        return prefs.getBoolean(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
