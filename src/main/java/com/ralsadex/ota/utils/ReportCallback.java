/*
 * Logs the full body of a user-data report response. Reading the body consumes it, and a read
 * failure is only printed.
 */
package com.ralsadex.ota.utils;

import java.io.IOException;

import okhttp3.ResponseBody;
import rx.functions.Action1;

final class ReportCallback implements Action1<ResponseBody> {

    @Override
    public void call(ResponseBody body) {
        try {
            Logger.info(ReportUtil.TAG, "reportUserData " + body.string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
