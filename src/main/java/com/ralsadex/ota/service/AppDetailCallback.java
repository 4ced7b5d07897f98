/*
 * Handles the reply to an app-detail request: the string body is parsed into the shared AppDetail,
 * and when that lists at least one screenshot, the first one is downloaded and shown as a
 * big-picture notification. The download runs in ScreenshotLoader on an io thread. The bitmap then
 * reaches ScreenshotAction on the main thread, which calls back into the service with it and the
 * AppUpdateInfo given here.
 */
package com.ralsadex.ota.service;

import android.content.Context;

import com.ralsadex.ota.model.AppDetail;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.utils.AppJsonParser;
import com.ralsadex.ota.utils.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

final class AppDetailCallback implements Callback<String> {
    final FotaPushService service;
    final Context context;
    final AppDetail detail;
    final AppUpdateInfo info;

    AppDetailCallback(FotaPushService service, Context context, AppDetail detail, AppUpdateInfo info) {
        this.service = service;
        this.context = context;
        this.detail = detail;
        this.info = info;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String appDetailJson = response.body();
        AppJsonParser appJsonParser = new AppJsonParser(context);
        // The parse result is only logged; whether a notification follows is decided only by the
        // screenshot check below.
        int result = appJsonParser.parseAppDetail(appDetailJson, detail);
        Logger.info(FotaPushService.TAG, "appDetail:" + appDetailJson + "\nresult:" + result);
        // Without a screenshot (none listed, or no parsable detail) there is no picture and no
        // notification.
        if (detail.getScreenshot() == null || detail.getScreenshot().length == 0) {
            return;
        }
        final String screenshot = detail.getScreenshot()[0];
        Observable.just(screenshot)
                .map(new ScreenshotLoader(this, context, screenshot))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ScreenshotAction(this, context, info));
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A failed request is only logged, so no notification appears.
        Logger.info(FotaPushService.TAG, "GET APPDETAIL FAILED" + t.toString());
    }
}
