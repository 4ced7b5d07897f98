/*
 * Loads app icon bitmaps by URL through three layers: an in-memory map of URL to Bitmap, a disk
 * directory of raw image bytes named from the URL, and a network fetch. getBitmap tries memory
 * first, then decodes a disk file and stores the result in memory. Otherwise it starts an
 * ImageLoadTask that is given this loader, and it returns null at once. loadImageFromUrl fetches
 * synchronously and writes the bytes to disk only if they decoded. Callers shrink memory with the
 * recycle methods and the disk directory with cleanCache.
 */
package com.ralsadex.ota.downloadengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.widget.BaseImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import okhttp3.Request;
import okhttp3.Response;

public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";

    /**
     * Size budget for the files kept by cleanCache: 10 MiB.
     */
    private static final long CLEAR_CACHE_SIZE = 10 * 1024 * 1024;

    private Context mContext;
    private String mCacheDir;
    /**
     * Static, so shared by all instances; it stays -1 until cleanCache stores the total size of
     * the files it kept.
     */
    static long mCacheSize = -1;

    /**
     * Largest response body, 20 MiB, that loadImageFromUrl will buffer and decode; bigger or
     * unknown lengths yield null.
     */
    private static final long MAX_CACHE_SIZE = 20 * 1024 * 1024;

    public static final int MAX_CACHE_BITMAP_NUM = 40;

    private static final String FILE_ICON_TAG = "icon_";

    /**
     * View tag key under which getBitmap records the URL last requested for an image view.
     */
    static final int VIEW_ICON_TAG = "asyncimageloader".hashCode();

    int mRetryTimes = 3;

    /**
     * Set while recycleBitmapByCacheArray's background thread runs, so a second call returns at
     * once; that thread clears it when it ends.
     */
    private boolean isRecycling = false;

    /**
     * Maps a URL to its decoded bitmap; it is a ConcurrentHashMap because the recycle threads edit
     * it while callers may read it.
     */
    ConcurrentHashMap<String, Bitmap> mImageBuffer = null;

    public AsyncImageLoader(Context context, boolean cleanCache) {
        this.mContext = context;
        if (mImageBuffer == null) {
            mImageBuffer = new ConcurrentHashMap<String, Bitmap>();
        }

        // When the icon path is empty, mCacheDir stays empty and the disk layer is off: no cache
        // file is found, written or cleaned.
        if (TextUtils.isEmpty(mCacheDir)) {
            mCacheDir = OtaUtils.getAppIconPath(mContext);
            Logger.debugIfEnabled(TAG, "AppIconPath  " + mCacheDir);
            if (TextUtils.isEmpty(mCacheDir))
                return;

            File file = new File(mCacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    public Bitmap getBitmap(Context context, BaseImageView iv, String url, int sampleSize) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The tag is set before any branch, so it always reflects the most recent request for this
        // view.
        iv.setTag(VIEW_ICON_TAG, url);
        File file = getFileFromCache(url);
        // Both branches end the same way; a present key whose bitmap is gone falls through to the
        // disk file and then to the network.
        if (mImageBuffer.containsKey(url)) {
            Bitmap bitmap = mImageBuffer.get(url);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
                return bitmap;
            }

            if (file != null && file.exists()) {
                Bitmap nBitmap = tryToDecodeImageFile(file.getPath(), sampleSize,
                        true);
                if (nBitmap != null) {
                    iv.setImageBitmap(nBitmap);
                    mImageBuffer.put(url, nBitmap);
                    return nBitmap;
                }
            }

            LoadImageByAsyncTask(iv, url, sampleSize);
            return null;
        } else {
            if (file != null && file.exists()) {
                Bitmap bm = tryToDecodeImageFile(file.getPath(), sampleSize,
                        true);
                if (bm != null) {
                    iv.setImageBitmap(bm);
                    mImageBuffer.put(url, bm);
                    return bm;
                }
            }

            LoadImageByAsyncTask(iv, url, sampleSize);
            return null;
        }
    }

    private void LoadImageByAsyncTask(ImageView iv, String url,
                                      int sampleSize) {
        // Each call builds a new cached thread pool and passes the view and URL as the task's
        // parameters; a rejection is only logged, leaving the view unchanged.
        try {
            new ImageLoadTask(this, sampleSize, true).executeOnExecutor(Executors.newCachedThreadPool(), new Object[]{iv, url});
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "RejectedExecutionException " + e.getMessage());
        }
    }

    public Bitmap loadImageFromUrl(String url, int sampleSize) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            // This call blocks on the current thread, so callers must be off the main thread.
            Response response = HttpHelper.INSTANCE.getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            inputStream = response.body().byteStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = sampleSize;
            final long contentLength = response.body().contentLength();
            // A length of -1 means the length is unknown, so such responses and ones over
            // MAX_CACHE_SIZE are not read at all.
            if (contentLength >= 0 && contentLength <= MAX_CACHE_SIZE) {
                byte[] byteData = new byte[(int) contentLength];

                int len = 0;
                int offset = 0;
                byte[] buffer = new byte[512];
                // Each pass copies at most the room left, so no more than contentLength bytes are
                // read; for example, 1300 bytes arrive as 512, 512 and 276. The loop also stops as
                // soon as read returns no bytes.
                while (offset < byteData.length
                        && (len = inputStream.read(buffer, 0,
                        Math.min(buffer.length, byteData.length - offset))) > 0) {
                    System.arraycopy(buffer, 0, byteData, offset, len);
                    offset += len;
                }

                bitmap = BitmapFactory.decodeByteArray(byteData, 0,
                        byteData.length, options);

                // Bytes that did not decode are never cached.
                if (bitmap != null) {
                    writeBitmapToCache(byteData, url);
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError " + e.getMessage());
        } finally {
            OtaUtils.closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Writes the raw bytes to icon_ plus OtaUtils.toFileName(url) in mCacheDir, the same name
     * getFileFromCache looks for; a write error deletes the partial file, so a truncated image is
     * not found later.
     */
    private void writeBitmapToCache(byte[] byteData, String url) {
        if (TextUtils.isEmpty(mCacheDir))
            return;
        File file = null;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(mCacheDir + File.separator
                    + FILE_ICON_TAG
                    + OtaUtils.toFileName(url));

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(byteData);
            bos.flush();
            fos.flush();
        } catch (IOException e) {
            if (file != null && file.exists()) {
                file.delete();
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Sets inSampleSize only when it differs from 1. On OutOfMemoryError with needScale, it
     * retries once with a coarser sample and needScale false: 1 becomes 4, 3 becomes 12 and 4
     * becomes 8. Any other failure, such as a missing file, is logged and the method returns null.
     */
    public static Bitmap tryToDecodeImageFile(String file,
                                              int sampleSize, boolean needScale) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            fileInputStream = new FileInputStream(file);
            if(sampleSize == 1){
                bitmap = BitmapFactory.decodeStream(fileInputStream, null,
                        options);
            }
            else{
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeStream(fileInputStream, null,
                        options);
            }
        } catch (OutOfMemoryError e) {
            if (needScale) {
                sampleSize = sampleSize < 4 ? sampleSize * 4 : sampleSize * 2;
                bitmap = tryToDecodeImageFile(file, sampleSize, false);
            } else {
                Log.e(TAG, "Decode the file failed!, out of memory!");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e.getMessage());
                }
            }
        }
        return bitmap;
    }

    public int getCacheNum() {
        return mImageBuffer != null ? mImageBuffer.size() : 0;
    }

    /**
     * Runs on a new thread: every cached bitmap whose URL is not in cacheImageArray is recycled
     * and dropped from the map, while entries that are already recycled or null are left in place.
     * Returns at once when nothing is cached, when the keep list is empty, or when a run is
     * already in progress.
     */
    public void recycleBitmapByCacheArray(final ArrayList<String> cacheImageArray) {
        if (isRecycling || mImageBuffer == null || mImageBuffer.isEmpty()
                || cacheImageArray == null || cacheImageArray.isEmpty()) {
            return;
        }
        isRecycling = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Iterator<String> keyIterator = mImageBuffer.keySet().iterator();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        if (!cacheImageArray.contains(key)) {
                            Bitmap bmRemove = mImageBuffer.get(key);
                            if (bmRemove != null && !bmRemove.isRecycled()) {
                                bmRemove.recycle();
                                keyIterator.remove();
                                mImageBuffer.remove(key);
                            }
                        }
                    }
                    isRecycling = false;
                } catch (Exception e) {
                    Log.e(TAG, "recycleBitmapByCacheArray exception " + e.getMessage());
                    isRecycling = false;
                }
            }
        }).start();
    }

    /**
     * Recycles every cached bitmap on a new thread and then empties the map; because this runs
     * asynchronously, the map may still hold entries right after the call returns.
     */
    public void recycleBitmap() {
        if (mImageBuffer == null || mImageBuffer.isEmpty()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String key : mImageBuffer.keySet()) {
                        Bitmap bm = mImageBuffer.get(key);
                        if (bm != null && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                    mImageBuffer.clear();
                } catch (Exception e) {
                    Log.e(TAG, "exception " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Returns the cache file for url only if it exists on disk; it returns null for an empty url
     * or when the disk layer is off.
     */
    public File getFileFromCache(String url) {
        if (TextUtils.isEmpty(mCacheDir)) {
            return null;
        }
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            file = new File(mCacheDir + File.separator + FILE_ICON_TAG
                    + OtaUtils.toFileName(url));
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Collects the regular files under file into fileList, walking subdirectories recursively; a
     * missing root adds nothing, and a null list throws IllegalArgumentException.
     */
    private void getAllFile(File file, List<File> fileList) {
        if (fileList == null) {
            throw new IllegalArgumentException("fileList is null");
        }
        if (file == null || !file.exists()) {
            return;
        }

        File[] files = file.listFiles();
        for (File cFile : files) {
            if (cFile.isFile()) {
                fileList.add(cFile);
            } else if (cFile.isDirectory()) {
                getAllFile(cFile, fileList);
            }
        }
    }

    /**
     * Total bytes of all files under mCacheDir: 0 when the disk layer is off, and a partial sum if
     * listing fails midway.
     */
    private long computeDirSize() {
        if (TextUtils.isEmpty(mCacheDir)) {
            return 0;
        }
        long result = 0;
        Iterator<File> iterator;
        try {
            LinkedList<File> fileList = new LinkedList<File>();
            getAllFile(new File(mCacheDir), fileList);
            iterator = fileList.iterator();
            while (iterator.hasNext()) {
                File temp = iterator.next();
                result += temp.length();
            }
        } catch (Exception e) {
            Log.e(TAG, "computeDirSize exception " + e.getMessage());
        }
        return result;
    }

    /**
     * Sorts the cache files with FileAgeComparator, then keeps or deletes each one in that order
     * and records the kept total in mCacheSize.
     */
    final void cleanCache() {
        if (TextUtils.isEmpty(mCacheDir)) {
            return;
        }
        try {
            LinkedList<File> filesList = new LinkedList<File>();
            getAllFile(new File(mCacheDir), filesList);
            Collections.sort(filesList, new FileAgeComparator(this));
            // keep files in sorted order while their total stays below CLEAR_CACHE_SIZE, delete the rest
            long clearCacheSize = 0;
            for (File temp : filesList) {
                long fileSize = temp.length();
                // The total must stay strictly below the budget. A file that does not fit is
                // deleted, but later, smaller files may still be kept: sizes of 6, 3, 2 and 0.5
                // MiB keep 6 and 3 (total 9), delete 2 and keep 0.5 (total 9.5).
                if (clearCacheSize + fileSize < CLEAR_CACHE_SIZE) {
                    clearCacheSize += fileSize;
                } else {
                    temp.delete();
                }
            }
            mCacheSize = clearCacheSize;
        } catch (Exception e) {
            Log.e(TAG, "cleanCache exception " + e.getMessage());
        }
    }

    /**
     * Synchronous lookup with no network fetch and no view. Unlike getBitmap, a URL present in the
     * map with no bitmap returns null without trying the disk file.
     */
    public Bitmap getBitmapBySync(String url, int sampleSize) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = getFileFromCache(url);
        if (mImageBuffer.containsKey(url)) {
            Bitmap bm = mImageBuffer.get(url);
            if (bm != null) {
                return bm;
            }
        } else {
            if (file != null && file.exists()) {
                Bitmap bm = tryToDecodeImageFile(file.getPath(), sampleSize,
                        true);
                if (bm != null) {
                    mImageBuffer.put(url, bm);
                    return bm;
                }
            }
        }
        return null;
    }

}
