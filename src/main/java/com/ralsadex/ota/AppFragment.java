/*
 * Shows the apps the shared download manager reports, in three groups (updatable, new, installed),
 * and turns list, intent and dialog actions into download, cancel and detail requests on that
 * manager. A load starts in onResume and ends in onResult or onStatus, which swap the loading view
 * for the list, an empty view or a message. onResult sorts the apps into the three lists that the
 * adapter displays, and onAppUpdate refreshes single rows as download state changes. Before any
 * download starts, canDownload checks storage, network, battery and the saved mobile-data
 * preference. Actions that arrive while the fragment is not in front are held and replayed on the
 * next resume.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.ota.aota.AppDetailFragment;
import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.aota.AppUpdateCallback;
import com.ralsadex.ota.common.NetworkWarnCallback;
import com.ralsadex.ota.common.NetworkWarnDialogFragment;
import com.ralsadex.ota.downloadengine.AppStatusChangeListener;
import com.ralsadex.ota.model.AppDetail;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists app updates in three groups (updatable, new, installed) and hands download, cancel
 * and detail actions to the shared AotaDownloadManager.
 */
public class AppFragment extends Fragment implements AppUpdateCallback, AppStatusChangeListener, AppActionListener {

    /**
     * Read by onAppUpdate and startUpdate to tell whether the detail dialog is showing; this class
     * never assigns it.
     */
    public static boolean detailVisible = false;
    static String logTag = "AppFragment";
    /**
     * True while a list load is in progress, so onResume does not start a second one; onStatus and
     * onResult clear it.
     */
    boolean loading = false;
    private DialogFragment networkWarnDialog;
    boolean receiverRegistered;
    AotaDownloadManager downloadManager;
    Context context;
    boolean isError = false;
    /**
     * App id to record, rebuilt on each non-empty result; with a duplicate id, the later entry
     * wins.
     */
    HashMap<Long, AppUpdateInfo> appMap;
    AlertDialog dialog;
    BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
    private Activity activity;
    private AppListAdapter adapter;
    private ArrayList<AppUpdateInfo> appList = new ArrayList<>();
    /**
     * Package-visible because startAllDownloads and cancelAllDownloads act on it; categorizeApps
     * replaces it on each result.
     */
    ArrayList<AppUpdateInfo> updatableList = new ArrayList<>();
    private ArrayList<AppUpdateInfo> installedList = new ArrayList<>();
    private ArrayList<AppUpdateInfo> newAppsList = new ArrayList<>();
    private boolean handlerRegistered = false;
    /**
     * Together with pendingApp, holds one action from onAppAction until applyPendingUpdate runs; a
     * second action before then replaces the first.
     */
    private boolean hasPendingApp = false;
    private AppUpdateInfo pendingApp;
    private boolean paused = false;
    private RecyclerView recyclerView;
    private ViewGroup loadingView;
    private ViewGroup messageView;
    private ViewGroup noAppsView;
    private TextView retryButton;
    private ImageView emptyIcon;
    private AppDetailFragment detailDialog;
    private HashMap<String, AppDetail> cacheApps;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by onResume, onPause and setUserVisibleHint; startUpdate does nothing while it is false.
     */
    private boolean isResumed;
    private AppFragmentHandler listHandler;

    public AppFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        context = activity;
        // The context is kept from the attaching activity because canDownload, onStatus and onStop
        // use it outside the view lifecycle.
        downloadManager = AotaDownloadManager.getInstance();

        Logger.debug(logTag, "AppFragment onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Guards against a view being created before onAttach has set the manager.
        if (downloadManager == null) {
            downloadManager = AotaDownloadManager.getInstance();
        }
        Logger.debug(logTag, "onCreateView()");
        View view = inflater.inflate(R.layout.activity_apps, container, false);
        loadingView = (ViewGroup) view.findViewById(R.id.loading);
        messageView = (ViewGroup) view.findViewById(R.id.message);
        noAppsView = (ViewGroup) view.findViewById(R.id.no_apps);
        recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        // With no item animator, rows changed through updateItem are redrawn in place without
        // animation.
        recyclerView.setItemAnimator(null);

        retryButton = (TextView) view.findViewById(R.id.retry);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        retryButton.setOnClickListener(new RetryClickListener(this));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh_icon);
        refreshLayout.setColorSchemeResources(R.color.color2, R.color.red);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        downloadManager = AotaDownloadManager.getInstance();
        SystemUpdatesActivity activity = (SystemUpdatesActivity) getActivity();
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(logTag, "onViewCreated()");
        // The adapter starts out bound to the three current group lists; later results reach it
        // through updateList rather than a new adapter.
        adapter = new AppListAdapter(this.context, updatableList, this.newAppsList, this.installedList);
        listHandler = new AppFragmentHandler(this);
        listHandler.onReset();
        adapter.setListItemHandler(listHandler);

        recyclerView.setAdapter(adapter);

        // A fresh cache is made each time the view is created, so entries do not outlive the view.
        cacheApps = new HashMap<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A load starts only when none is running; the loading view shows until onResult or
        // onStatus replaces it.
        if (!loading) {
            this.loading = true;
            downloadManager.loadAppList(false, this);
            showLoading();
            Log.i("loadAPPList", "onResume");
        }
        isResumed = true;
        // The listener is registered once per resume and removed in onPause, so status callbacks
        // only reach a fragment that is in front.
        if (!handlerRegistered) {
            handlerRegistered = true;
            downloadManager.setAppStateChangeListener(this);
        }
        Intent intent = getActivity().getIntent();
        int action = intent.getIntExtra("action", -1);
        // The activity's intent is replaced with an empty one so these extras are handled once and
        // a later resume does not repeat the action.
        getActivity().setIntent(new Intent());

        AppUpdateInfo info = intent.getParcelableExtra("one_app");
        // A single app in the extras is posted to the list handler with the adapter's item-click
        // message code, so it follows the path of a tap on that row.
        if (info != null) {
            Message message = Message.obtain(listHandler);
            message.what = AppListAdapter.MSG_LIST_ITEM_CLICK;
            message.obj = info;
            message.arg1 = 1;
            listHandler.sendMessage(message);
        }
        ArrayList<AppUpdateInfo> apps = intent.getParcelableArrayListExtra("app");
        if (apps != null && apps.size() > 0) {
            // Action 3 queues every app after the download checks pass; action 1 only asks about
            // mobile data for the first app.
            if (action == 3) {
                if (canDownload(0, apps)) {
                    downloadManager.addDownloadTask(apps);
                }
            } else if (action == 1) {
                showMobileDataDialog(apps.get(0));
            }
        }
        // Runs last, once the resume flags are set, because startUpdate returns early while
        // isResumed is false.
        applyPendingUpdate();
    }

    private void showMobileDataDialog(final AppUpdateInfo app) {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources resources = getResources();
        builder.setTitle(String.format(resources.getString(R.string.download_start_msg), app.getName()));
        String message = resources.getString(R.string.download_cont_msg) + "\n";
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);


        String reportErrorMessage = resources.getString(R.string.setting_title);
        // The settings label becomes a clickable span at the end of the message; without
        // LinkMovementMethod below, taps on it would not reach the span.
        ErrorReportSpan clickSpan = new ErrorReportSpan(this);
        SpannableString reportSpan = new SpannableString(reportErrorMessage);
        reportSpan.setSpan(clickSpan, 0, reportErrorMessage.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(reportSpan);

        TextView textView = (TextView) View.inflate(getContext(), R.layout.textview_report_error, null);
        textView.setText(ssb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(textView);
        // The dialog only has a cancel button; further action comes through the span.
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters only the receiver that onStatus registered after a lost connection.
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the listener registration from onResume, so the manager stops calling a paused
        // fragment.
        if (handlerRegistered) {
            Logger.debug(logTag, "AppFragment onDestroy");
            handlerRegistered = false;
            downloadManager.removeStatusChangeListner();
        }
        paused = true;
        isResumed = false;
    }

    final void showLoading() {
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        noAppsView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    @Override
    public void onStatus(int status) {
        // Both outcome callbacks end a pending load and stop the swipe spinner.
        if (loading) {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        switch (status) {
            // Status 0 means no connection: a connectivity receiver is registered until onStop.
            // The message is shown only while the fragment is attached, since getResources needs
            // an activity.
            case 0: {
                // Wait for connectivity to come back
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(connectivityReceiver, filter);
                receiverRegistered = true;
                if (isAdded()) {
                    showMessage(getResources().getString(R.string.disconnect_msg));
                }
                break;
            }
            case 3:
                if (isAdded()) {
                    showMessage(getResources().getString(R.string.check_error_msg2));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(ArrayList<AppUpdateInfo> apps, boolean success) {
        if (loading) {
            loading = false;
            refreshLayout.setRefreshing(false);
        }
        loadingView.setVisibility(View.GONE);
        int size = apps.size();
        int status = 0;
        // A non-empty result lists the apps; an empty one shows the no-apps view. For example,
        // three apps give status 1, and zero give status 2.
        if (size > 0) {
            status = 1;
        } else {
            status = 2;
        }
        Logger.warn(logTag, "size " + size + " status: " + status);
        switch (status) {
            case 1:
                isError = false;
                recyclerView.setVisibility(View.VISIBLE);
                noAppsView.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                // The manager's list is kept as given and indexed by app id before it is split
                // into groups.
                appList = apps;
                if (appList != null) {
                    appMap = new HashMap<Long, AppUpdateInfo>();
                    for (AppUpdateInfo info : appList) {
                        appMap.put(info.getAppId(), info);
                    }
                }
                categorizeApps(this.context, appList, adapter);
                break;
            case 2:
                showEmpty();
                isError = false;
                break;
            default:
                break;
        }
    }

    private void showEmpty() {
        // Three empty lists clear every group so old rows do not stay behind the empty view.
        adapter.updateList(new ArrayList<AppUpdateInfo>(), new ArrayList<AppUpdateInfo>(), new ArrayList<AppUpdateInfo>());
        noAppsView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
    }

    private void showMessage(String message) {
        noAppsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);

        TextView textView = (TextView) messageView.findViewById(R.id.message_text);
        textView.setText(message);
        // The icon follows isError, which onResult resets to false.
        if (isError) {
            emptyIcon.setImageResource(R.drawable.ic_app_back);
        } else {
            emptyIcon.setImageResource(R.drawable.ic_app_close);
        }
    }

    @Override
    public void onAppUpdate(final AppUpdateInfo info) {
        if (info == null) {
            return;
        }
        // Failures are shown only when the record is not queued again. Insufficient space reports
        // an install failure; a removed SD card or an unknown error reports a download error.
        // Every update then refreshes its row and, if open, the detail dialog.
        if (info.getCancelStatus() == Ota.App.STATUS_INSUFFICIENT_SPACE_ERROR && info.getUpdateStatus() != Ota.App.STATUS_QUEUED) {
            Toast.makeText(getActivity(), R.string.install_fail, Toast.LENGTH_SHORT).show();
        } else if ((info.getCancelStatus() == Ota.App.STATUS_SDCARD_REMOVED_ERROR || info.getCancelStatus() == Ota.App.STATUS_UNKNOWN_ERROR) && info.getUpdateStatus() != Ota.App.STATUS_QUEUED) {
            Toast.makeText(getActivity(), R.string.download_error, Toast.LENGTH_SHORT).show();
        }
        adapter.updateItem(info);

        if (detailDialog != null && detailVisible) {
            detailDialog.updateInfo(info);
        }
    }

    @Override
    public void onAppAction(AppUpdateInfo info) {
        // Nothing runs now; the action waits for the next resume through applyPendingUpdate.
        hasPendingApp = true;
        pendingApp = info;
    }

    public void applyPendingUpdate() {
        if (hasPendingApp) {
            // Opens with type 1. The pending flag is cleared even if startUpdate returned early
            // because the fragment was not resumed.
            startUpdate(pendingApp, 1);
            hasPendingApp = false;
        }
    }

    final void addDownload(AppUpdateInfo info) {
        downloadManager.addDownloadTask(info);
    }

    /**
     * The checks run in order and stop at the first failure: low storage, then no network. Wi-Fi
     * passes at once, so battery is checked only on other links. Network types 0 and 2 consult the
     * networkwarn preference (default 1): 1 shows the warning dialog and returns false, leaving
     * the download to its callback; 2 allows it; any other value refuses. For example, on type 2
     * with the preference never set, the warning appears and false is returned. Other network
     * types are allowed.
     */
    public boolean canDownload(int shouldForce, ArrayList<AppUpdateInfo> list) {
        if (OtaUtils.isStorageLow(context)) {
            Toast.makeText(context, R.string.rorm_exist_no_space_in_local, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!OtaUtils.isNetworkConnected(context)) {
            Toast.makeText(getActivity(), R.string.disconnect_msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (OtaUtils.isWifiConnected(context)) {
            return true;
        }

        int connectionType = OtaUtils.getNetworkType(context);
        if (OtaUtils.isBatteryLow(context)) {
            Toast.makeText(context, R.string.tip_battery_power_low, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (connectionType == 0 || connectionType == 2) {
            int warnType = PreferenceManager.getDefaultSharedPreferences(context).getInt("networkwarn", 1);
            switch (warnType) {
                case 1:
                    showNetworkWarning(list);
                    return false;
                case 2:
                    return true;
                case 3:
                default:
                    return false;
            }
        }

        return true;
    }

    private void showNetworkWarning(ArrayList<AppUpdateInfo> list) {
        // The callback keeps the list, so it can act on the same apps once the user answers.
        showWarningDialog(2, new NetworkWarnDownloadCallback(this, list));
    }

    private void showWarningDialog(int type, NetworkWarnCallback networkWarnCallback) {
        // At most one warning stays on screen; a visible earlier one is dismissed first.
        if (networkWarnDialog != null && networkWarnDialog.isResumed()) {
            networkWarnDialog.dismiss();
        }
        NetworkWarnDialogFragment f = NetworkWarnDialogFragment.newInstance(type);
        f.setCallback(networkWarnCallback);
        networkWarnDialog = f;
        networkWarnDialog.show(getFragmentManager(), "NetworkWarn");
    }

    final void cancelDownload(AppUpdateInfo info, int cancelStatus) {
        Logger.debug(logTag, "cancelDownload " + info);
        downloadManager.cancelDownloadTask(info);
    }

    final void cancelUserDownload(AppUpdateInfo info) {
        downloadManager.cancelDownloadTaskByUser(info);
    }

    public void cancelAllDownloads() {
        downloadManager.cancelDownloadTask(this.updatableList);
    }

    public void startAllDownloads() {
        downloadManager.addDownloadTask(this.updatableList);
    }

    /**
     * Utils.categorizeUpdates fills the new lists. The fields are replaced, not cleared, so the
     * adapter and the bulk start and cancel actions all see the same current group lists.
     */
    private void categorizeApps(final Context context, ArrayList<AppUpdateInfo> list, AppListAdapter adapter) {
        ArrayList<AppUpdateInfo> updatable = new ArrayList<>();
        ArrayList<AppUpdateInfo> newApps = new ArrayList<>();
        ArrayList<AppUpdateInfo> installed = new ArrayList<>();
        ArrayList<AppUpdateInfo> restoreList = new ArrayList<>();
        Utils.categorizeUpdates(context, list, updatable, newApps, installed, restoreList);
        this.updatableList = updatable;
        this.newAppsList = newApps;
        this.installedList = installed;
        adapter.updateList(updatable, newApps, this.installedList);
    }

    /**
     * Each call makes a new detail fragment, with the app and open type passed as arguments. The
     * list handler is attached after show, and onAppUpdate reaches the fragment through
     * detailDialog.
     */
    public void showDetail(AppUpdateInfo info, int openType) {
        detailDialog = new AppDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("appinfo", info);
        bundle.putInt("open_type", openType);
        detailDialog.setArguments(bundle);
        detailDialog.show(getActivity().getSupportFragmentManager(), "tag");
        detailDialog.setHandler(listHandler);
    }

    final void startUpdate(final AppUpdateInfo info, int openType) {
        if (!isResumed) {
            return;
        }
        // Closes a visible detail dialog before showDetail opens a new one.
        if (detailVisible) {
            if (detailDialog != null) {
                detailDialog.dismiss();
            }
        }
        try {
            // Throws NameNotFoundException when the package is not installed; the catch still
            // shows the details.
            final PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(info.getPackageName(), 0);
            // The installed version already matches: mark the record as updated
            if (packageInfo.versionCode >= Integer.parseInt(info.versionCode) && info.getUpdateStatus() != Ota.App.STATUS_INSTALL_SUCCESS) {
                info.setUpdateStatus(Ota.App.STATUS_INSTALL_SUCCESS);
                info.setCancelStatus(0);
                // The resolver is taken here on the calling thread, so the worker thread does not
                // call getActivity.
                final ContentResolver resolver = getActivity().getContentResolver();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ContentValues values = new ContentValues();
                        values.put("update_status", Integer.valueOf(Ota.App.STATUS_INSTALL_SUCCESS));
                        values.put("cancel_status", Integer.valueOf(0));
                        values.put("versionCode", Integer.valueOf(packageInfo.versionCode));
                        values.put("versionName", packageInfo.versionName);
                        resolver.update(info.getUri(), values, null, null);
                    }
                }).start();
            }
            showDetail(info, openType);
        } catch (PackageManager.NameNotFoundException e) {
            showDetail(info, openType);
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes, such as paging away, update isResumed as well as the lifecycle calls
        // do; hiding the page also closes any open detail dialog.
        isResumed = isVisibleToUser;
        if (!isVisibleToUser) {
            if (detailDialog != null) {
                detailDialog.dismiss();
            }
        }

    }
}
