package com.ralsadex.ota;

/**
 * Public name for the pending "open this app" action; the member is AppUpdateCallback's.
 */
public interface AppActionListener extends AppUpdateCallback {
}
