/*
 * Map step of the screenshot chain that downloads an image into a Bitmap with AsyncImageLoader; it
 * runs on the io scheduler set up in AppDetailCallback.
 */
package com.ralsadex.ota.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralsadex.ota.downloadengine.AsyncImageLoader;

import rx.functions.Func1;

final class ScreenshotLoader implements Func1<String, Bitmap> {
    final AppDetailCallback caller;
    final Context context;
    final String url;

    ScreenshotLoader(AppDetailCallback caller, Context context, String url) {
        this.caller = caller;
        this.context = context;
        this.url = url;
    }

    @Override
    public Bitmap call(String s) {
        // Reads the url field rather than the emitted string; AppDetailCallback passes the same
        // screenshot as both.
        AsyncImageLoader loader = new AsyncImageLoader(context, false);
        return loader.loadImageFromUrl(url, 1);
    }
}
