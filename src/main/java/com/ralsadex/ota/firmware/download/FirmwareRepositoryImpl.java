/*
 * Runs the firmware update flow: an update check, a download request that becomes a stored
 * DownloadTask, and a resumable multi-source download of the package into one preallocated file.
 * checkAndDownload keeps its results in the pending fields and copies them into updateInfo, state
 * and downloadInfo only when the download response parses. resumeDownload splits the package into
 * byte ranges, one per mirror URL, and fetches them concurrently with Range requests, each writer
 * seeking to its own offset. The single instance shares api, host, request and urls across calls,
 * and the stored task id is kept in FlagStore under download_id.
 */
package com.ralsadex.ota.firmware.download;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.common.FlagStore;
import com.ralsadex.ota.downloadengine.SmallDownloadTask;
import com.ralsadex.ota.firmware.error.FirmwareError;
import com.ralsadex.ota.firmware.error.FirmwareMessageException;
import com.ralsadex.ota.firmware.error.FirmwareStateException;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.firmware.statemachine.FirmwareStateMachine;
import com.ralsadex.ota.model.DownloadInfo;
import com.ralsadex.ota.model.DownloadTask;
import com.ralsadex.ota.model.UpdatePackageInfo;
import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.SpopListener;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.StreamUtils;
import com.ralsadex.ota.FotaSystemUpdatePolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

class FirmwareRepositoryImpl implements FirmwareRepository {
    public static final String TAG = FirmwareRepositoryImpl.class.getSimpleName();

    /**
     * Results of the check in flight; parseDownloadTask copies them into the committed fields, and
     * clearPending drops them when the check chain ends either way.
     */
    private UpdatePackageInfo pendingUpdateInfo;
    private DownloadInfo pendingDownloadInfo;
    
    FirmwareApi api;
    /**
     * State name of the committed task, compared with the state machine during the next check.
     */
    String state;
    UpdatePackageInfo updateInfo;
    DownloadInfo downloadInfo;
    
    /**
     * Listener handed to StreamUtils.parseUpdatePackageInfo for every check response.
     */
    SpopListener spopListener = new SpopHandler(this);
    private RequestParams request;
    /**
     * Deduplicated mirror URLs for the current task, rebuilt by calculateUrls and read during
     * retries on io threads; Vector synchronizes each single call.
     */
    private Vector<String> urls = new Vector<>();
    private String host = OtaUtils.getServerHost();
    
    static FirmwareRepositoryImpl getInstance() {
        return FirmwareRepositoryHolder.instance;
    }

    @Override
    public void changeState(int type) {
        // Every handled case ends with OtaUtils.resetDownloadState; an unhandled type returns
        // early and resets nothing.
        switch (type) {
            case 0: {
                // drop everything, including the stored download task
                api = null;
                updateInfo = null;
                downloadInfo = null;
                // The id is read before it is blanked below, because after that the stored task
                // could no longer be found to delete.
                String id = FlagStore.store.getString("download_id", "");
                Ota.Firmware.deleteDownloadTask(OtaApp.getInstance().getContentResolver(), id);
                FlagStore.store.putString("download_id", "");
                break;
            }
            case 1: {
                // restart the stored download task from the beginning
                String id = FlagStore.store.getString("download_id", "");
                DownloadTask task = Ota.Firmware.findDownloadTaskById(OtaApp.getInstance().getContentResolver(), id);
                if (task != null) {
                    // Zero progress and an empty small-task JSON make the next resume start at
                    // byte 0 without the saved chunk split; the in-memory fields are then reloaded
                    // from this task.
                    task.setCurrentBytes(0L);
                    task.setSmallTasksJson("");
                    Ota.Firmware.updateDownloadTask(OtaApp.getInstance().getContentResolver(), task);
                    updateInfo = task.getUpdateInfo();
                    state = task.getState();
                    downloadInfo = task.getDownloadInfo();
                }
                break;
            }
            // Clears memory only; the stored task and download_id are kept.
            case 2:
                api = null;
                updateInfo = null;
                downloadInfo = null;
                state = null;
                break;
            default:
                return;
        }
        OtaUtils.resetDownloadState();
    }

    /**
     * Combines the parsed check result with id, cktp, rtd and chnl from the request saved by
     * checkAndDownload, so request must be set first. Every call uses a fresh nonce as salt.
     */
    private HashMap<String, String> buildDownloadRequestParams(UpdatePackageInfo uInfo) {
        Logger.verbose(TAG, "doAfterCheck");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        String salt = OtaUtils.generateNonce();
        params.put("id", request.getParam("id"));
        params.put("salt", salt);
        params.put("curef", uInfo.mCuref);
        params.put("fv", uInfo.mFv);
        params.put("tv", uInfo.mTv);
        params.put("type", "Firmware");
        params.put("fw_id", uInfo.mFirmwareId);
        params.put("mode", "2");
        params.put("cltp", "10");
        // computeVk receives the map while it holds only the nine entries above, so cktp, rtd and
        // chnl are not part of its input; moving those puts above this line would change what it
        // receives.
        params.put("vk", OtaUtils.computeVk(params));
        params.put("cktp", request.getParam("cktp"));
        params.put("rtd", request.getParam("rtd"));
        params.put("chnl", request.getParam("chnl"));
        return params;
    }

    /**
     * Builds the client lazily over HTTPS; changeState 0 and 2 set api to null, so the next call
     * rebuilds it at whatever host OtaUtils reports then.
     */
    final void ensureApi() {
        if (api == null) {
            host = OtaUtils.getServerHost();
            api = new Retrofit.Builder()
                    .client(HttpHelper.INSTANCE.getHttpClient())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl("https://" + host + "/")
                    .build().create(FirmwareApi.class);
        }
    }

    @Override
    public Observable<DownloadTask> loadTask() {
        return Observable.create(new DownloadTaskLoader(this));
    }

    @Override
    public void checkUpdate(RequestParams params) {
        ensureApi();
        // The request runs on an io thread and the parsed body reaches the subscriber on the main
        // thread, with nothing returned to the caller. Unlike checkAndDownload, this does not save
        // params into request.
        api.checkV2(params.getAgent(), params.getParams())
                .map(new ResponseBodyReader(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SettingLogSubscriber(this));
    }

    @Override
    public Observable<DownloadTask> checkAndDownload(RequestParams params) {
        request = params;
        Observable<ResponseBody> fetchOb = fetchCheckResponse(params);
        // Steps: fetch, retry with 2 passed as the limit, parse the update info, post the download
        // request, then parse and save the task. Any exception ends the chain with no task
        // emitted; both error and completion clear the pending fields.
        return fetchOb
                .retryWhen(createCheckRetry(2, fetchOb))
                .map(this::parseCheckResponse)
                .flatMap(this::requestDownload)
                .map(this::parseDownloadResponse)//解析下载json串
                .doOnNext(this::saveTask) //把下载任务存在数据库里面
                .doOnError(this::onCheckError)//check失败时，清空一些数据
                .doOnCompleted(this::onCheckDone);//check成功，清空一些数据
    }

    UpdatePackageInfo parseCheckResponse(ResponseBody body) {
        return parseUpdateInfo(body);
    }

    Observable<ResponseBody> requestDownload(UpdatePackageInfo info) {
        return requestUpdate(info); //跟下载有关的postDownloadRequest/postDownloadRequestNew
    }

    DownloadTask parseDownloadResponse(ResponseBody body) {
        return parseDownloadTask(body);
    }

    void saveTask(DownloadTask task) {
        saveDownloadTask(task);
    }

    void onCheckError(Throwable t) {
        clearPending();
    }

    void onCheckDone() {
        clearPending();
    }

    private Observable<ResponseBody> fetchCheckResponse(RequestParams params) {
        return Observable.create(new ConfigEmitter(this))
                .flatMap(new UpdateRequestFunc(this, params));
    }

    /**
     * 跟下载有关的postDownloadRequest/postDownloadRequestNew
     */
    private Observable<ResponseBody> requestUpdate(UpdatePackageInfo info) {
        if (OtaUtils.useLegacyDownloadRequest()) {
            return api.postDownloadRequest(
                    OtaUtils.getUserAgent(OtaApp.getInstance()),
                    buildDownloadRequestParams(info));
        } else {
            return api.postDownloadRequestNew(
                    OtaUtils.getUserAgent(OtaApp.getInstance()),
                    buildDownloadRequestParams(info));
        }
    }

    private Func1<Observable<? extends Throwable>, Observable<?>> createCheckRetry(
            int maxerror, Observable<?> fetchOnce) {
        // The limit is held in a one-element array created on each call, a mutable holder shared
        // by every error of this chain.
        final int[] maxAttempts = { maxerror };
        return errors -> applyCheckRetry(maxAttempts, fetchOnce, errors);
    }

    Observable applyCheckRetry(int[] maxAttempts, Observable fetchOnce, Observable observable) {
        return observable.flatMap(new UnknownHostRetryFunc(this, maxAttempts, fetchOnce));
    }

    /**
     * Saves a non-empty target version, notifies the policy with the current time, and can veto
     * the update on policy. Returns the new info as pending, or throws to end the chain when there
     * is nothing new; the catch below wraps every exception in a RuntimeException.
     */
    private UpdatePackageInfo parseUpdateInfo(ResponseBody body) {
        InputStream is = null;
        try {
            is = body.byteStream();
            UpdatePackageInfo uInfo = StreamUtils.parseUpdatePackageInfo(is, spopListener, null);
            Logger.debugIfEnabled(TAG, " httpGetForCheck uInfo = " + uInfo);
            if (uInfo != null && uInfo.mTv != null && !uInfo.mTv.isEmpty()) {
                OtaUtils.saveTargetVersion(OtaApp.getInstance(), uInfo.mTv);
            }
            FotaSystemUpdatePolicy.notifyPendingFota(System.currentTimeMillis());
            if (OtaApp.getInstance().getResources().getBoolean(R.bool.def_apply_system_update_policy)) {
                if (!FotaSystemUpdatePolicy.isInstallAllowed()) {
                    throw new FirmwareMessageException("Can not update caused by current policy!");
                }
            }
            // no new version, or the same version as the known task
            if (uInfo == null || (this.updateInfo != null && this.updateInfo.mTv.equals(uInfo.mTv))) {
                Ota.State curState = FirmwareStateMachine.getInstance().getCurrentState();
                // A VERIFIED task gets VerifySuccessAction posted on the main thread while the
                // machine is not INSTALLING, whether or not the check then continues.
                if (Ota.State.VERIFIED.name().equals(state) && curState != Ota.State.INSTALLING) {
                    Single.just(1).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new VerifySuccessAction(this));
                }
                Logger.verbose(TAG, " curState  = " + curState + " mState = " + state);
                // The same version goes on only when the stored state and the machine state differ
                // and the machine is IDLE or CHECKING, for example a stored DOWNLOADING with the
                // machine IDLE.
                if (uInfo != null && (curState != null && !state.equalsIgnoreCase(curState.name()))
                        && (curState == Ota.State.IDLE || curState == Ota.State.CHECKING)) {
                    pendingUpdateInfo = uInfo;
                    return pendingUpdateInfo;
                }
                // Otherwise, while INSTALLING with a result file present, the presenter checks
                // that result before the check is stopped.
                File file = OtaUtils.getUpgradeResultFile();
                if (file != null && curState == Ota.State.INSTALLING) {
                    FirmwarePresenter.getInstance().verifyUpgradeResult(file);
                }
                throw new FirmwareMessageException("cold check interrupt!");
            }
            pendingUpdateInfo = uInfo;
            return pendingUpdateInfo;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            OtaUtils.closeQuietly(body);
            OtaUtils.closeQuietly(is);
        }
    }

    /**
     * Requires pendingUpdateInfo from parseUpdateInfo earlier in the same chain. The committed
     * fields change before the task is built, so they stay changed even if building fails.
     */
    private DownloadTask parseDownloadTask(ResponseBody responseBody) {
        InputStream is = null;
        try {
            is = responseBody.byteStream();
            pendingDownloadInfo = StreamUtils.parseDownloadInfo(is);
            Logger.debugIfEnabled(TAG, " httpPost uInfo  = " + pendingDownloadInfo);
            updateInfo = pendingUpdateInfo;
            state = Ota.State.CHECKED.name();
            downloadInfo = pendingDownloadInfo;
            DownloadTask task = new DownloadTask();
            task.setId(OtaUtils.generateNonce());
            task.setUpdateInfoJson(updateInfo.toJson());
            task.setDownlaodInfoJson(downloadInfo.toJson());
            task.setState(Ota.State.CHECKED.name());
            long totalBytes = 0;
            // Sums the first mFileCount sizes; for example, files of 700 and 300 bytes give 1000.
            // mFiles must hold at least that many entries.
            for (int i = 0; i < updateInfo.mFileCount; i++) {
              totalBytes += updateInfo.mFiles.get(i).mFileSize;
            }
            task.setTotalBytes(totalBytes);
            return task;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            responseBody.close();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null id fails before anything is stored. The saved id under download_id is what
     * changeState later reads.
     */
    private void saveDownloadTask(DownloadTask task) {
        OtaUtils.resetDownloadState();
        if (task.getId() == null) {
          throw new RuntimeException("a task must have an id");
        }
        Ota.Firmware.saveDownloadTask(OtaApp.getInstance().getContentResolver(), task);
        FlagStore.store.putString("download_id", task.getId());
        Ota.updateNewVersionIndicator(OtaApp.getInstance().getContentResolver(),
                "firmware_new", 1L);
    }

    private void clearPending() {
        pendingUpdateInfo = null;
        pendingDownloadInfo = null;
    }

    @Override
    public Observable<DownloadTask> resumeDownload(@NonNull DownloadTask task) {
        // A fully downloaded task is emitted with only its paused reason cleared in memory, and
        // neither storage nor the network is touched.
        if (task.getCurrentBytes() == task.getTotalBytes()) {
            task.setPausedReason(0);
            return Observable.just(task);
        }
        return Observable.just(task)
                .flatMap(t -> downloadSmallTasks(task, t));
    }

    Observable downloadSmallTasks(DownloadTask downloadTask, DownloadTask task) {
        // The task is stored as DOWNLOADING before storage is checked, so a storage failure leaves
        // it in that state while FirmwareError is emitted.
        downloadTask.setPausedReason(0);
        downloadTask.setState(Ota.State.DOWNLOADING.toString());

        Ota.Firmware.updateDownloadTask(OtaApp.getInstance().getContentResolver(), downloadTask);
        if(!prepareStorage(OtaApp.getInstance(), downloadTask)){
                return Observable.error(new FirmwareError());
        }
        // Finished chunks produce no observable, so only unfinished ranges are fetched. The id map
        // goes to ProgressUpdateFunc along with the parent task.
        final Iterable<SmallDownloadTask> smallTasks = getOrCreateSmallTasks(downloadTask);
        final Map<String, SmallDownloadTask> tasksById = new HashMap<>();
        ArrayList<Observable<SmallDownloadTask>> obs = new ArrayList<>();
        Iterator<SmallDownloadTask> it = smallTasks.iterator();
        while (it.hasNext()) {
            SmallDownloadTask smallDownloadTask = it.next();
            tasksById.put(smallDownloadTask.getId(), smallDownloadTask);
            Observable<SmallDownloadTask> sob = downloadSmallTask(smallDownloadTask);
            if (sob != null) {
                obs.add(sob);
            }
        }
        // merge runs every chunk at once, each on its own io subscription, and completes at once
        // if none is left. Errors are delayed and then seen by DownloadErrorAction, and
        // unsubscribing writes PAUSED to the stored task.
        return Observable.merge(obs)
                .onErrorResumeNext(FirmwareRepositoryImpl::delayedError)
                .flatMap(new ProgressUpdateFunc(this, tasksById, downloadTask))
                .doOnError(new DownloadErrorAction(this, downloadTask))
                .doOnUnsubscribe(() -> markPaused(downloadTask));
    }

    // Waits a second before passing the error on.
    static Observable<SmallDownloadTask> delayedError(Throwable t) {
        try {
            // The sleep blocks whichever thread delivers the error; an interruption is only logged
            // and the error still passes on.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return Observable.error(t);
    }

    static void markPaused(DownloadTask task) {
        task.setState(Ota.State.PAUSED.toString());
        Ota.Firmware.updateDownloadTask(OtaApp.getInstance().getContentResolver(), task);
    }

    /**
     * The connect retry wraps only the range request. The chunk and small-task retries wrap
     * request plus write, so when they retry, the range is requested again. subscribeOn puts each
     * chunk on an io thread.
     */
    private Observable<SmallDownloadTask> downloadSmallTask(SmallDownloadTask task) {
        Observable<ResponseBody> resObs = requestSmallTask(task);
        if (resObs == null) {
            return null;
        }
        Observable chunkOb = resObs
                .retryWhen(createConnectRetry(resObs))
                .flatMap(writeSmallTask(task));
        return chunkOb
                .retryWhen(createChunkRetry(chunkOb))
                .retryWhen(createSmallTaskRetry(chunkOb))
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io());
    }

    Observable<ResponseBody> requestSmallTask(SmallDownloadTask task) {
        if (task.getCurrentBytes() >= task.getTotalBytes()) {
            return null;
        }
        // Deferring through just().flatMap makes every resubscription call buildRangeRequest
        // again, so a retry recomputes the range from current progress.
        return Observable.just(task).flatMap(this::buildRangeRequest);
    }

    Observable buildRangeRequest(SmallDownloadTask task) {
        Logger.info(TAG, "small task: " + task.toString());
        // on retries, rotate through the known mirror urls
        if (task.mRetryTimes > 0) {
            int size = this.urls.size();
            // The first request keeps the chunk's own URL; later ones rotate, for example retry
            // count 3 over 2 URLs picks index 1.
            int idx = task.mRetryTimes % size;
            task.setUrl(this.urls.get(idx));
        }

        String url = task.getUrl();
        long from = task.getFrom();
        // The range is inclusive and resumes after the bytes already written: from 333, total 333
        // and 100 done give bytes=433-665.
        long start = (task.getFrom() + task.getCurrentBytes());
        long end = (from + task.getTotalBytes()) - 1;
        String range = "bytes=" + start + "-" + end;

        // The count grows on every request, including the first, so rotation begins with the
        // second.
        task.mRetryTimes++;
        ensureApi();
        return api.downloadRange(url, range);
    }

    private Func1<ResponseBody, Observable<SmallDownloadTask>> writeSmallTask(
            final SmallDownloadTask task) {
        return body -> saveSmallTaskBody(task, body);
    }

    Observable saveSmallTaskBody(SmallDownloadTask task, ResponseBody body) {
        return Observable.create(new ChunkWriteOnSubscribe(this, body, task));
    }

    private Func1<Observable<? extends Throwable>, Observable<?>> createSmallTaskRetry(Observable<?> ob) {
        final int[] maxAttempts = { 3 };
        return errors -> applySmallTaskRetry(maxAttempts, ob, errors);
    }

    Observable applySmallTaskRetry(
            int[] maxAttempts, Observable ob, Observable errors) {
        return errors.flatMap(new SocketTimeoutRetryFunc(this, maxAttempts, ob));
    }

    private Func1<Observable<? extends Throwable>, Observable<?>> createConnectRetry(Observable<?> resObs) {
        return errors -> applyConnectRetry(resObs, errors);
    }

    Observable applyConnectRetry(Observable resObs, Observable errors) {
        return errors.flatMap(new RetryOnErrorFunc(this, resObs));
    }

    private Func1<Observable<? extends Throwable>, Observable<?>>  createChunkRetry(Observable<?> chunkOb) {
        return errors -> applyChunkRetry(chunkOb, errors);
    }

    Observable applyChunkRetry(Observable chunkOb, Observable errors) {
       return errors.flatMap(new ChunkRetryFunc(this, chunkOb));
    }

    /**
     * True only for UnknownHostException while at least one mirror URL is known.
     */
    final boolean isUnknownHostError(Throwable t) {
        if (!(t instanceof UnknownHostException)) {
            return false;
        }
        return !this.urls.isEmpty();
    }

    /**
     * Any error other than FirmwareStateException qualifies, but only while urls is not empty.
     */
    final boolean isRetryableError(Throwable t) {
        if (!(t instanceof FirmwareStateException)) {
            return !this.urls.isEmpty();
        }
        return false;
    }

    /**
     * Returns false for a null task, no fitting storage, or a file that cannot be created or
     * sized. A saved path whose file still exists is reused untouched, so partial data survives a
     * resume.
     */
    private boolean prepareStorage( Context context, DownloadTask task){
        if(task == null){
            return false;
        }
        boolean hasSavedPath = FlagStore.store.contains("path_saving_update_package");
        if(hasSavedPath && OtaUtils.getUpdateFile().exists()){
            return true;
        }

        String path = OtaUtils.selectStoragePath(context, task.getTotalBytes() - task.getCurrentBytes());
        Logger.debugIfEnabled(TAG, "firmware store path = " + path);
        if (path.equals("no_available_storage") ||
                path.equals("storage_not_available") ||
                path.equals("storage_space_not_enough")) {
            return false;
        }
        // The path is saved before the file exists, so a later call that finds the path saved but
        // the file missing goes through selection again.
        FlagStore.store.putString("path_saving_update_package",path);
        OtaUtils.setUpdatePackagePath(path);

        File updateFile = OtaUtils.getUpdateFile();
        updateFile.deleteOnExit();

        try {
            updateFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        RandomAccessFile raf = null;

        // reserve the full package size up front
        try {
            raf = new RandomAccessFile(updateFile, "rw");
            // Sizing the file to the full total lets each chunk write at its own offset.
            raf.setLength(task.getTotalBytes());
        } catch (Exception e) {
            return false;
        }finally{
            try {
                if (raf != null) raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }


    /**
     * Seeks to from + currentBytes, the same start as the Range header; for example, from 333 with
     * 100 done gives 433. Failure becomes FirmwareStateException, which isRetryableError rejects.
     */
    final RandomAccessFile openWriter(SmallDownloadTask smallTask)
            throws FirmwareStateException {
        try {
            File file = OtaUtils.getUpdateFile();
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // seek
            raf.seek(smallTask.getFrom() + smallTask.getCurrentBytes());
            return raf;
        } catch (Exception e) {
            throw new FirmwareStateException("fail to access update.zip.");
        }
    }

    /**
     * A stored, non-empty split is reused, and calculateUrls still runs so retries have URLs.
     * Otherwise the total is divided over the distinct URLs.
     */
    private Set<SmallDownloadTask> getOrCreateSmallTasks(DownloadTask task) {
        Set smallTask = task.getSmallTasks();
        Logger.verbose(TAG, "mDownloadTask.getSmallTasks() :" + smallTask);
        if (smallTask != null && !smallTask.isEmpty()) {
            calculateUrls(task);
            return smallTask;
        } else {
            Logger.verbose(TAG, "create new smalltasks");
            // split the package evenly over the urls, the last one takes the remainder
            smallTask = new HashSet();
            ArrayList<String> urlList = new ArrayList<>(calculateUrls(task));
            int total =
                    urlList.size();
            // For example, 1000 bytes over 3 URLs gives tail 1 and perSize 333, so chunks start at
            // 0, 333 and 666, and the last one takes 334 bytes.
            long tail = task.getTotalBytes() % total;
            long perSize = (task.getTotalBytes() - tail) / total;
            Logger.verbose(TAG, "tail: " + tail);
            Logger.verbose(TAG, "perSize: " + perSize);
            for (int i = 0; i < total - 1; i++) {
                String url = urlList.get(i);
                smallTask.add(new SmallDownloadTask(url, i * perSize, perSize));
            }
            String url = urlList.get(total - 1);
            SmallDownloadTask last = new SmallDownloadTask(url,
                    (total - 1) * perSize, perSize + tail);
            smallTask.add(last);
            return smallTask;
        }
    }

    private Set<String> calculateUrls(DownloadTask downloadTask) {
        urls.clear();
        DownloadInfo downLoadInfo = downloadTask.getDownloadInfo();
        Set set = new HashSet();
        for (String server : downLoadInfo.mServers) {
            for (DownloadInfo.FileInfo fileInfo : downLoadInfo.mFiles) {
                String url;
                if (server.startsWith("http")) {
                    url = server + fileInfo.mUrl;
                } else {
                    url = "http://" + server + fileInfo.mUrl;
                }
                set.add(url);
                if (!urls.contains(url)) {
                    urls.add(url);
                }
            }
        }
        Logger.debug(TAG, "calculateUrls  " + urls.size());
        return set;
    }
}
