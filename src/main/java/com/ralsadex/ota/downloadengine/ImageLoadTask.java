/*
 * Fetches one bitmap in the background for an AsyncImageLoader, then caches it and shows it on the
 * main thread. doInBackground stores the view and URL in fields that onPostExecute reads
 * afterwards.
 */
package com.ralsadex.ota.downloadengine;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads one image from its URL off the main thread, params {ImageView, String url}. The bitmap is
 * cached in the loader and shown only if the view still waits for the same URL.
 */
final class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
    final AsyncImageLoader loader;
    private final int sampleSize;
    private final boolean cleanCache;
    private ImageView imageView;
    private String url;

    ImageLoadTask(AsyncImageLoader loader, int sampleSize, boolean cleanCache) {
        this.loader = loader;
        this.sampleSize = sampleSize;
        this.cleanCache = cleanCache;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        imageView = (ImageView) params[0];
        url = (String) params[1];
        Bitmap bitmap = null;
        // Makes up to mRetryTimes attempts and stops at the first non-null bitmap: with 3 tries
        // and success on the second, the third never runs. With mRetryTimes 0 nothing is fetched
        // and the result is null.
        for (int i = 0; i < loader.mRetryTimes && bitmap == null; i++) {
            bitmap = loader.loadImageFromUrl(url, sampleSize);
        }
        // The cache size is unknown until the first clean; it trims the icon files once.
        if (cleanCache && AsyncImageLoader.mCacheSize < 0) {
            loader.cleanCache();
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        loader.mImageBuffer.put(url, bitmap);
        // A view can be reused for another URL while the load runs, so the tag is compared before
        // the bitmap is set; the cache entry above is kept either way.
        if (url.equals(imageView.getTag(AsyncImageLoader.VIEW_ICON_TAG))) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
