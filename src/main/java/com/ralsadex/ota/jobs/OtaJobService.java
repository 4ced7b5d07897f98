/*
 * On each start, logs a timestamp and launches update services directly: AppUpdateService unless
 * updateMode is 2, and AutoCheckService when the auto_check_update preference is on and updateMode
 * is not 1. It then marks the job finished in the same call.
 */
package com.ralsadex.ota.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.firmware.AutoCheckService;
import com.ralsadex.ota.service.AppUpdateService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OtaJobService extends JobService {
    private static final String TAG =
            OtaJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters params) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        Date resultDate = new Date(System.currentTimeMillis());
        Log.e(TAG, "onStartJob " + sdf.format(resultDate));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (OtaApp.updateMode != 2) {
            Intent aotaUpdateServiceIntent = new Intent(this, AppUpdateService.class);
            startService(aotaUpdateServiceIntent);
        }
        // An unset preference counts as enabled, so the auto check runs unless the preference is
        // explicitly false.
        if (sharedPref.getBoolean("auto_check_update", true)) {
            if (OtaApp.updateMode != 1) {
                Intent autoCheckServiceIntent=new Intent(this, AutoCheckService.class);
                startService(autoCheckServiceIntent);
            }
        }
        // The started services run on their own, so the job reports done right away and asks for
        // no reschedule.
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Work was handed to services in onStartJob, so the job has nothing to cancel. Returning
        // false asks for no reschedule.
        Log.e(TAG, "onStopJob");
        return false;
    }

}
