/*
 * Tracks battery charge for the firmware screen. It warns when the charge drops below 30 percent
 * and otherwise re-announces a verified update through the presenter.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

final class FragmentBatteryReceiver extends BroadcastReceiver {
    final FirmwareFragment fragment;

    FragmentBatteryReceiver(FirmwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // An integer percent: for example, level 45 of scale 50 gives 90, which is stored on
            // the fragment.
            this.fragment.batteryPercent = (level * 100) / scale;
            Logger.info("batteryReceiver", "currentLevel " + level + "maxLevel " + scale);
            // Below 30 the warning takes precedence, even if the update is verified.
            if (this.fragment.batteryPercent < 30) {
                this.fragment.showBatteryNotEnough();
            } else if (this.fragment.mPresenter.currentState() == Ota.State.VERIFIED) {
                this.fragment.mPresenter.notifyVerifySuccess();
            }
        }
    }
}
