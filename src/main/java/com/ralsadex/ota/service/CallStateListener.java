/*
 * Mirrors the call state into the service: ringing or off-hook sets callActive, while idle clears
 * it and, if showUpdateOnCallEnd was set during the call, opens SystemUpdatesActivity with target
 * "fota".
 */
package com.ralsadex.ota.service;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralsadex.ota.SystemUpdatesActivity;

final class CallStateListener extends PhoneStateListener {
    final FotaUpdateService service;

    CallStateListener(FotaUpdateService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            service.callActive = false;
            if (service.showUpdateOnCallEnd) {
                Intent i = new Intent(service.getApplicationContext(), SystemUpdatesActivity.class);
                i.putExtra("target", "fota");
                // Needed because the activity is started from the application context, not from an
                // activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.getApplicationContext().startActivity(i);
            }
            // Cleared on every idle state, so one request opens the screen at most once.
            service.showUpdateOnCallEnd = false;
        } else if (state == TelephonyManager.CALL_STATE_RINGING
                || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            service.callActive = true;
        }
    }
}
