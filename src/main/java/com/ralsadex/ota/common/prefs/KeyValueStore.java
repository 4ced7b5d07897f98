/*
 * Minimal typed key-value storage used by FlagStore, where each getter takes a default for a
 * missing key; it has a shared-preferences implementation and a no-op one.
 */
package com.ralsadex.ota.common.prefs;

public interface KeyValueStore {

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defValue);

    void putInt(String key, int value);

    int getInt(String key, int defValue);

    void putLong(String key, long value);

    long getLong(String key, long defValue);

    void putString(String key, String value);

    String getString(String key, String defValue);

    void remove(String key);

    boolean contains(String key);

}
