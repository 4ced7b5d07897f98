/*
 * Callbacks through which AutoResumeWorkReceiver reports each connectivity change to its
 * listeners.
 */
package com.ralsadex.ota.common;

import android.content.Context;

public interface NetworkStateListener {

    void onWifiConnected();

    void onMobileConnected(boolean isRoaming, Context context);

    void onDisconnected(boolean isMobile);

}
