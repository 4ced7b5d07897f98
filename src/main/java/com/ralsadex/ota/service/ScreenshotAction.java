/*
 * End of the screenshot chain built in AppDetailCallback: it receives the downloaded bitmap on the
 * main thread and has that callback's service show the notification with the bitmap and the
 * AppUpdateInfo.
 */
package com.ralsadex.ota.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralsadex.ota.model.AppUpdateInfo;

import rx.functions.Action1;

final class ScreenshotAction implements Action1<Bitmap> {
    final AppDetailCallback caller;
    final Context context;
    final AppUpdateInfo info;

    ScreenshotAction(AppDetailCallback caller, Context context, AppUpdateInfo info) {
        this.caller = caller;
        this.context = context;
        this.info = info;
    }

    @Override
    public void call(Bitmap bigImage) {
        caller.service.showNotification(context, bigImage, info);
    }
}
