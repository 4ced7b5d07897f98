/*
 * Runs the consent module's checkActionTimes on a new thread each time ACTION_TIME_TICK arrives,
 * which the system sends once a minute and delivers only to receivers registered at runtime. Every
 * other action is ignored.
 */
package com.ralsadex.mibc.library.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.faext.ConsentUtils;
import com.ralsadex.mibc.library.util.Logger;

/**
 * 推送时间改变监测
 */

public class PushTimeChangeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = PushTimeChangeBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.info(TAG, "action :  %s", action);
        switch (intent.getAction()) {
            case Intent.ACTION_TIME_TICK:
                // The work runs on its own thread so it stays off the main thread that calls
                // onReceive.
                new Thread() {
                    @Override
                    public void run() {
                        ConsentUtils.checkActionTimes(context);
                    }
                }.start();

                break;
            default:
                break;
        }
    }


}
