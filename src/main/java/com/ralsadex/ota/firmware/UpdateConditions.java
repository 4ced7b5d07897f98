/*
 * Computes integer block codes that decide whether a firmware check or download may proceed, where
 * 0 means no block. checkDeviceState holds the shared device checks in priority order.
 * checkAutoUpdateBlock adds an off-peak window for non-Activity callers, and checkDownloadBlock
 * adds mobile-data and storage checks against the presenter's current DownloadTask.
 */
package com.ralsadex.ota.firmware;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStatVfs;
import android.util.Log;

import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

/**
 * Checks conditions that block firmware updates.
 */
public class UpdateConditions {
    private static final String TAG = UpdateConditions.class.getSimpleName();

    /**
     * Compares the current HOUR_OF_DAY with the OtaUtils hours; an equal or out-of-range pair
     * disables the window by returning true.
     */
    private static boolean isOffPeakTime(Context context) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        int offPeakTimeFrom = OtaUtils.getOffPeakTimeFrom(context);
        int offPeakTimeTo = OtaUtils.getOffPeakTimeTo(context);
        Log.d(TAG, "isOnOffPeekTime : off-peek from="+offPeakTimeFrom+" off-peek to="+offPeakTimeTo);
        if (offPeakTimeFrom == offPeakTimeTo) {
            return true;
        } else if (offPeakTimeFrom < 0 || offPeakTimeFrom > 24 ||
                offPeakTimeTo < 0 || offPeakTimeTo > 24) {
            return true;
        } else if (offPeakTimeFrom < offPeakTimeTo) {
            // Same-day window, end exclusive: from 9 to 17 allows hours 9 through 16.
            if(currentHour >= offPeakTimeFrom && currentHour < offPeakTimeTo) {
                return true;
            }
        } else if(offPeakTimeFrom > offPeakTimeTo) {
            if(currentHour >= offPeakTimeFrom && currentHour <= 24) {
                return true;
            } else if(currentHour >= 0 && currentHour < offPeakTimeTo) {
                return true;
            }
        }

        return false;
    }

    /**
     * The first failing check wins, so a rooted device reports 1 even with no network. Operator
     * lock blocks only when it is enabled, the operator is unmatched and no bypass is set.
     */
    private static int checkDeviceState(Context context){
        if(OtaUtils.isDeviceRooted()) {
            return 1;
        }

        if (OtaUtils.isOperatorLockEnabled() && !OtaUtils.isOperatorMatched(context)
                && !OtaUtils.isOperatorLockBypassed()) {
            return 7;
        }

        // 8: no network; 2: module mismatch
        if (OtaUtils.isNetworkUnavailable(context)) {
            return 8;
        }

        if (!OtaUtils.isSystemCodeMatched(context)) {
            return 2;
        }

        if(OtaUtils.isBatteryLow(context)) {
            return 5;
        }

        return 0;
    }


    /**
     * Checks pre-conditions for auto update
     * @param context
     * @return block condition
     */
    public static int checkAutoUpdateBlock(Context context) {
        boolean isActivity = context instanceof Activity;

        int state = checkDeviceState(context);
        if(state != 0) {
            return state;
        }

        // An Activity context skips the window, so only services and other non-Activity callers
        // get 3 outside off-peak hours.
        if(!isActivity && OtaUtils.isOffPeakUpdateEnabled(context)) {
            if (!isOffPeakTime(context)) {
                Logger.verbose(TAG, "not no off-peek time, return");
                return 3;
            }
        }
        return 0;
    }

    /**
     * Checks pre-conditions for manual update
     * @param context
     * @return  block condition
     */
    public static int checkManualUpdateBlock(Context context) {
        int state;

        // Manual updates use exactly the download checks and add nothing of their own.
        state = checkDownloadBlock(context);
        if(state != 0)
            return state;

        return 0;
    }

    /**
     * Checks pre-conditions for to download
     * @param context
     * @return  block condition
     */
    public static int checkDownloadBlock(Context context) {
        int state = checkDeviceState(context);
        if(state != 0) {
            return state;
        }

        // On mobile data without Wi-Fi the result is never 0. It is 9 when a non-zero limit is
        // below the task's total bytes, and 4 otherwise, including when the limit is 0.
        if(!OtaUtils.isWifiConnected(context) && OtaUtils.isMobileDataConnected(context)) {
            if(OtaUtils.getMobileDataDownloadLimit(context) != 0 &&
                    OtaUtils.getMobileDataDownloadLimit(context) <
                            (int) FirmwarePresenter.getInstance().getDownloadTask().getTotalBytes()) {
                return 9;
            }
            return 4;
        }
        File dataDir = OtaUtils.getDataDirectory();
        if (dataDir.exists()) {
            long available = getAvailableStorage(dataDir);

            DownloadTask downloadTask = FirmwarePresenter.getInstance().getDownloadTask();
            //set some additional space
            if (available <= downloadTask.getTotalBytes() - downloadTask.getCurrentBytes() + (20 * 1024 * 1024)) {
                return 11;
            }
        }
        return 0;
    }

    /**
     * Starts from File.getFreeSpace and replaces it with f_bavail times f_frsize when fstatvfs
     * succeeds; on any caught exception the getFreeSpace value is returned.
     */
    private static long getAvailableStorage(File dir) {
        long availableBytes = dir.getFreeSpace();
        Logger.info(TAG, "getFreeSpace " + availableBytes);
        try {
            RandomAccessFile raf = new RandomAccessFile(dir, "rws");
            StructStatVfs vfs = Os.fstatvfs(raf.getFD());

            availableBytes = vfs.f_bavail * vfs.f_frsize;
            Logger.info(TAG, "available " + availableBytes);
            raf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ErrnoException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return availableBytes;
    }

    /**
     * Checks low battery power level.
     * @param context
     * @return 6 if the battery level is below 30 percent, else 0
     */
    public static int checkBatteryLow(Context context) {
        // A null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
        // registering; if there is none, percentage stays 100.
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int percentage = 100;

        if (batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float f = (float)level/(float)scale;
            // The cast truncates, so 25 of 100 gives 25 and returns 6, while 299 of 1000 gives
            // 29.9 and becomes 29.
            percentage = (int) (f * 100);
        }

        if (percentage < 30) {
            return 6;
        }

        return 0;
    }
}
