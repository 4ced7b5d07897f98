/*
 * Downloads one app update into a local file with an HTTP range request, resuming from the byte
 * count already stored in the AppUpdateInfo. run() first checks for a finished file, marks the
 * info as downloading, fetches and writes the body chunk by chunk, then sets the final status and
 * pause reason on the same info object. Another thread stops the transfer through pauseDownload,
 * which raises a volatile flag that the write loop checks after each chunk. Started, progress,
 * pause and completion events are posted to the listener on the Android main thread. Failures are
 * turned into cancel-status codes based on the exception type or its text.
 */
package com.ralsadex.ota.downloadengine;

import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.network.RangeDownloadApi;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.Closeable;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A task to download application updates.
 *
 */
public class AppDownloadTask implements Runnable {

    private static final String TAG = AppDownloadTask.class.getSimpleName();

    public static final int ACTION_UPDATE_PROGRESS = 0;

    public static final int ACTION_PAUSE = 1;

    public static final int ACTION_DOWNLOAD_COMPLETE = 2;

    public static final int ACTION_DONWLOAD_STARTED = 3;


    /**
     * Receives the events posted by runInMainThread; when it is null, no event is posted at all.
     */
    DownloadStatusChangeListener callback;
    AppUpdateInfo mInfo;

    /**
     * Volatile because pauseDownload is called from another thread while run() loops in
     * writeFiles; it also records pauses caused by errors inside this task.
     */
    private volatile boolean paused = false;
    private boolean downloadComplete = false;
    /**
     * Bytes written since the last progress event; updateProgress turns this into per-mille of the
     * total to decide when to report.
     */
    private long unreportedBytes = 0;
    private int pauseType = Ota.App.PAUSE_REASON_BY_OTHER;
    
    private boolean isMobile = false;

    /**
     * Collects diagnostics for this task; each startDownload appends the package name and any
     * failure detail, alongside the error flag.
     */
    StringBuilder errorMsg = new StringBuilder("message: ");
    boolean error = false;

    public AppDownloadTask(AppUpdateInfo info, DownloadStatusChangeListener callback) {
        this.mInfo = info;
        this.callback = callback;
    }

    public AppDownloadTask(AppUpdateInfo info, DownloadStatusChangeListener callback, boolean isMobile) {
        this.mInfo = info;
        this.callback = callback;
        this.isMobile = isMobile;
    }

    long progress = 0;
    long unreportedPermille = 0;

    @Override
    public void run() {
        Logger.info(TAG, mInfo.getName());
        boolean isComplete = isDownloadComplete();
        if (!isComplete) {
            mInfo.setUpdateStatus(Ota.App.STATUS_DOWNLOADING);
            runInMainThread(ACTION_DONWLOAD_STARTED);
            mInfo.setCancelStatus(Ota.App.PAUSE_REASON_NOT_PAUSE);
            startDownload();
        }

        // A paused task whose reason is a network or user pause returns without any event. Other
        // pauses, such as the file or HTTP errors set in startDownload, are reported as
        // ACTION_PAUSE.
        int action = paused ? ACTION_PAUSE : ACTION_DOWNLOAD_COMPLETE;
        if (paused) {
            mInfo.setUpdateStatus(Ota.App.STATUS_PAUSED);
            int curStatus = mInfo.getCancelStatus();
            switch (curStatus) {
                case Ota.App.PAUSE_REASON_BY_NETWORK_WIFI:
                case Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE:
                case Ota.App.PAUSE_REASON_BY_USER:
                    return;
                default:
                    break;
            }
        } else {
            mInfo.setUpdateStatus(Ota.App.DOWNLOAD_SUCCESS);
            mInfo.setCancelStatus(Ota.App.PAUSE_REASON_NOT_PAUSE);
        }
        runInMainThread(action);
    }

    /**
     * Treats the file as complete when the stored downloaded byte count equals the expected size,
     * e.g. 5000000 of 5000000; once set, the flag stays true for this task.
     */
    public boolean isDownloadComplete() {
        // check datasize with file size.
        long size = mInfo.getSize();
        if (mInfo.getDownloadSize() == size) {
            downloadComplete = true;
        }
        return downloadComplete;
    }

    private void startDownload() {
        InputStream in = null;
        ResponseBody body = null;
        RandomAccessFile f = null;
        try {
            int index = mInfo.appUrl.lastIndexOf('/');
            String name = mInfo.appUrl.substring(index + 1);
            String baseUrl = mInfo.appUrl.substring(0, index + 1);

            String path = mInfo.getDownloadPath();
            errorMsg.append(mInfo.getPackageName());
            // Without a save path nothing is requested; the task pauses with STATUS_FILE_ERROR,
            // and run() reports this as a pause.
            if (TextUtils.isEmpty(path)) {
                error = true;
                errorMsg.append(" PATH == NULL");
                Logger.debug(TAG, errorMsg.toString());
                mInfo.setUpdateStatus(Ota.App.STATUS_PAUSED);
                mInfo.setCancelStatus(Ota.App.STATUS_FILE_ERROR);
                paused = true;
                return;
            }

            StringBuilder builder = new StringBuilder();
            File toSavef = new File(path);
            // If the partial file has vanished, the stored count is reset so the download restarts
            // at byte 0 instead of seeking past the end of a new empty file.
            if (!toSavef.exists()) {
                if (mInfo.downloadSize > 0) {
                    builder.append(" File lost ").append(mInfo.downloadSize);
                }
                mInfo.downloadSize = 0;
            }
            long offset = mInfo.getDownloadSize();
            // "rws" writes content and metadata synchronously, so the file keeps pace with
            // downloadSize, which advances with every chunk.
            f = new RandomAccessFile(toSavef, "rws");
            f.seek(offset);
            RangeDownloadApi download = new Retrofit.Builder().client(HttpHelper.INSTANCE.getHttpClient()).baseUrl(baseUrl)
                    .build().create(RangeDownloadApi.class);
            // Requests the range from the resume offset up to the expected size, e.g. offset
            // 300000 of 1000000 gives "bytes=300000-1000000".
            StringBuilder bytes = new StringBuilder("bytes=").append(offset).append("-").append(mInfo.getSize());
            retrofit2.Response<ResponseBody> response = download.downloadRange(name, bytes.toString()).execute();
            int code = response.code();
            Headers header = response.headers();
            body = response.body();
            builder.append("Download response code ").append(code).append(bytes.toString()).append(header.toString());
            Logger.debug(TAG, builder.toString());
            // Only a 206 Partial Content answer is written. Any other code, a plain 200 included,
            // pauses the task with STATUS_UNHANDLED_HTTP_CODE.
            if (code == 206) {
                in = response.body().byteStream();
                writeFiles(in, f);
            } else {
                
                error = true;
                paused = true;
                errorMsg.append(" response.code:").append(code);
                errorMsg.append(" response header ").append(header.toString());

                mInfo.setUpdateStatus(Ota.App.STATUS_PAUSED);
                mInfo.setCancelStatus(Ota.App.STATUS_UNHANDLED_HTTP_CODE);
            }
        } catch (IOException e) {
            StringBuilder tmpbuilder = new StringBuilder("DOWNLOAD ERROR ").append(this.mInfo.getName()).append(" isPaused ")
                    .append(paused).append(" ").append(e.getMessage()).append(" ").append(Log.getStackTraceString(e));
            errorMsg.append(tmpbuilder);
            String errorInfo = tmpbuilder.toString();
            Logger.warn(TAG, errorInfo);
            error = true;
            // If the task was already paused, for example by pauseDownload, the existing pause
            // reason is kept and no status is overwritten.
            if (!paused) {
                paused = true;
                mInfo.setUpdateStatus(Ota.App.STATUS_PAUSED);
                // A timeout during a network pause keeps that pause reason and is not flagged as
                // an error; otherwise it becomes STATUS_HTTP_TIMEOUT_EXCEPTION.
                if (e instanceof java.net.SocketTimeoutException) {
                    switch (mInfo.getCancelStatus()) {
                        case Ota.App.PAUSE_REASON_BY_NETWORK_WIFI:
                        case Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE:
                            error = false;
                            break;
                        default:
                            mInfo.setCancelStatus(Ota.App.STATUS_HTTP_TIMEOUT_EXCEPTION);
                            break;
                    }

                } else if (e instanceof java.net.UnknownHostException) {
                    mInfo.setCancelStatus(Ota.App.STATUS_NETWORK_ERROR);
                } else if (e instanceof java.io.FileNotFoundException) {
                    mInfo.setCancelStatus(Ota.App.STATUS_FILR_CAN_NOT_FOUND);
                } else if (errorInfo.contains("No space left on device")) {
                    mInfo.setCancelStatus(Ota.App.STATUS_INSUFFICIENT_SPACE_ERROR);
                } else if (e instanceof java.net.SocketException || e instanceof javax.net.ssl.SSLException) {
                    // timeouts and aborted connections can also surface as socket or SSL errors
                    if (errorInfo.contains("ETIMEDOUT") || errorInfo.contains("connection abort")) {
                        error = false;
                        // Takes the pause reason from the current network type in OtaUtils.NET;
                        // anything other than Wi-Fi counts as mobile.
                        switch (OtaUtils.NET) {
                            case OtaUtils.NETWORK_WIFI:
                                mInfo.setCancelStatus(Ota.App.PAUSE_REASON_BY_NETWORK_WIFI);
                                break;
                            default:
                                mInfo.setCancelStatus(Ota.App.PAUSE_REASON_BY_NETWORK_MOBILE);
                                break;
                        }
                    } else if (errorInfo.contains("InputStream")) {
                        mInfo.setCancelStatus(Ota.App.STATUS_NETWORK_ERROR);
                    } else if (errorInfo.contains("OutputStream")) {
                        mInfo.setCancelStatus(Ota.App.STATUS_FILE_ERROR);
                    } else {
                        mInfo.setCancelStatus(Ota.App.STATUS_UNKNOWN_ERROR);
                    }
                } else {
                    mInfo.setCancelStatus(Ota.App.STATUS_UNKNOWN_ERROR);
                }
            }
        } finally {
            // Each close is attempted separately and its failures are only logged, so one failing
            // close does not skip the others.
            closeResouce(in);
            closeResouce(f);
            closeResouce(body);
        }

    }

    private void closeResouce(Closeable toClose) {
        if (toClose != null) {
            try {
                toClose.close();
            } catch (IOException e) {
                Logger.debug(TAG, "CLOSE ERROR " + e.toString());
            }
        }
    }

    /**
     * Copies in 8 KB chunks and adds each chunk to downloadSize before checking the pause flag.
     * The stored count therefore matches what was written, even when the copy stops mid-stream.
     */
    private void writeFiles(InputStream in, DataOutput out) throws IOException {
        int bytesRead = 0;
        byte[] buf = new byte[8 * 1024];
        while ((bytesRead = in.read(buf)) > 0) {

            out.write(buf, 0, bytesRead);
            this.mInfo.downloadSize += bytesRead;
            this.unreportedBytes += bytesRead;
            // A pause returns without a final progress event; the bytes already written stay
            // counted for the next resume.
            if (this.paused) {
                return;
            }
            updateProgress(mInfo.downloadSize,mInfo.getSize());
        }
        // Setting the unreported count to the whole download forces the final updateProgress to
        // report, since any download above 0.5% of the total passes the threshold.
        this.unreportedBytes=this.mInfo.downloadSize;
        updateProgress(mInfo.downloadSize,mInfo.getSize());
    }

    /**
     * Records the reason in the info first and then raises the flag. The write loop stops after
     * its current chunk, and run() then skips the pause event for network or user reasons.
     */
    public void pauseDownload(int err) {
        this.pauseType = err;
        mInfo.setCancelStatus(this.pauseType);
        this.paused = true;
    }


    private void updateProgress(long down, long totalSize) {
        // Integer division: 250000 of 1000000 bytes gives progress 25. 6000 unreported bytes give
        // 6 per-mille, which exceeds 5, so an event is posted and the counter is reset.
        progress = down * 100 / totalSize;
        unreportedPermille = this.unreportedBytes * 1000 / totalSize;
        if (unreportedPermille > 5) {
            unreportedBytes = 0;
            StringBuilder builder = new StringBuilder(mInfo.getName()).append(" ").append(mInfo.getPackageName())
                    .append(" progress ").append(progress).append(" ").append(down).append("/").append(totalSize);
            Logger.debug(TAG,builder.toString());
            runInMainThread(ACTION_UPDATE_PROGRESS);
        }
    }

    public long getAppID() {
        return mInfo.id;
    }

    /**
     * Hands the action to an AppDownloadEmitter and subscribes an AppDownloadAction, observed on
     * the Android main thread, so listener work runs off the download thread.
     */
    private void runInMainThread(int action) {
        if (this.callback == null) {
            return;
        }
        Observable.create(new AppDownloadEmitter(this, action)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AppDownloadAction(this));
    }

    public AppUpdateInfo getmInfo() {
        return mInfo;
    }

}
