/*
 * Turns firmware update states into a single system notification and handles taps on its buttons.
 * Each overridden view callback picks icons, texts and buttons and calls notificationRich,
 * notificationProgress or notificationNormal. All three post under NOTIFICATION_ID, so every post
 * replaces the one shown and onIdle removes it. Buttons carry broadcast PendingIntents from
 * generatePendingIntent, and ActionReceiver handles those actions by calling FirmwarePresenter,
 * starting activities or reposting. Progress posts are throttled through lastProgress, which
 * belongs to one instance, so a fresh instance from newInstance starts at 0.
 */
package com.ralsadex.ota.firmware.presentation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.ralsadex.ota.MobileDataWarningActivity;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.R;
import com.ralsadex.ota.RemindDialogActivity;
import com.ralsadex.ota.SystemUpdatesActivity;
import com.ralsadex.ota.firmware.FirmwareViewBase;
import com.ralsadex.ota.firmware.UpdateConditions;
import com.ralsadex.ota.firmware.statemachine.ErrorState;
import com.ralsadex.ota.library.KeyguardHelper;
import com.ralsadex.ota.library.SystemPropertiesUtils;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.service.FotaDownloadService;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.utils.ReportUtil;

/**
 * Show notifications to user when current state is changed.
 */
public class FirmwareNotifications extends FirmwareViewBase {

    private static final String TAG = FirmwareNotifications.class.getSimpleName();

    public static final int NOTIFICATION_ID = 1; // Use a single notification to notify all
    private static final String ACTION_LATER =
            "com.ralsadex.ota.firmware.presentation.FirmwareNotifications.ACTION_LATER";
    private static final String ACTION_INSTALL =
            "com.ralsadex.ota.firmware.presentation.FirmwareNotifications.ACTION_INSTALL";
    private static final String ACTION_DOWNLOAD =
            "com.ralsadex.ota.firmware.presentation.FirmwareNotifications.ACTION_DOWNLOAD";
    private static final String ACTION_PAUSE =
            "com.ralsadex.ota.firmware.presentation.FirmwareNotifications.ACTION_PAUSE";
    public static final String ACTION_POSTPONE =
            "com.ralsadex.ota.firmware.presentation.FirmwareNotifications.ACTION_POSTPONE";
    /**
     * Each button action has its own request code, so FLAG_UPDATE_CURRENT on one button's
     * PendingIntent does not rewrite another's.
     */
    private static final int REQUEST_CODE_START_ACTIVITY = 0;
    private static final int REQUEST_CODE_LATER = 1;
    private static final int REQUEST_CODE_DOWNLOAD = 2;
    private static final int REQUEST_CODE_INSTALL = 3;
    private static final int REQUEST_CODE_PAUSE = 4;
    private Context mContext;
    /**
     * Last percent stored by notificationProgress; -1 marks a paused download, and 0 means nothing
     * posted yet or just resumed.
     */
    private int lastProgress = 0;
    /**
     * Read once when the class loads, so OtaApp's instance must already exist by then; it is the
     * visible name of both notification channels.
     */
    private static String channelTitle = OtaApp.getInstance().getResources().getString(R.string.app_name);

    /**
     * Handles the button broadcasts. It first closes system dialogs, which collapses the
     * notification shade, then dispatches on the action; an intent without an action is ignored.
     * The auto_check_update preference, true when unset, gates the later and postpone actions:
     * with it off they do nothing and the notification stays.
     */
    public static class ActionReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Logger.info(TAG, "receive action: " + action);

            boolean autoCheckUpdate =
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_check_update", true);
            if (ACTION_LATER.equals(action)) {
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // In CHECKED it starts BatteryMonitorService and then, like every state except
                // VERIFIED, cancels the notification. In VERIFIED it opens the remind dialog and
                // returns with the notification left up.
                if (autoCheckUpdate) {
                    Ota.State state = FirmwarePresenter.getInstance().currentState();
                    if (state == Ota.State.CHECKED) {
                        // 当点击后显示“等会再说”，启动detector service
                        context.startService(new Intent(context, BatteryMonitorService.class));
                    }
                    if (state == Ota.State.VERIFIED) {
                        Intent remindIntent =
                                new Intent(context, RemindDialogActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(remindIntent);
                        return;
                    } else {
                        notificationManager.cancel(NOTIFICATION_ID);
                    }
                }
            } else if (ACTION_INSTALL.equals(action)) {
                // Launched like a launcher tap with RESET_TASK_IF_NEEDED, so an existing task for
                // the update screen is brought forward rather than a second one opened.
                unlock(context);
                Intent restartIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(context, SystemUpdatesActivity.class.getName()))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // install triggered from the notification
                restartIntent.putExtra("EXTRA_INSTALL_TRIGGER_NAME", 1);
                context.startActivity(restartIntent);
            } else if (ACTION_DOWNLOAD.equals(action)) {
                // The block type decides the outcome. 0 starts the download at once, 4 needs the
                // mobile-data confirmation screen and 8 shows the check-limit toast. Any other
                // value unlocks the screen and goes to showBaseEnsureWarning.
                int type = UpdateConditions.checkManualUpdateBlock(context);
                Logger.info(TAG, "type:" + type);
                switch (type) {
                    case 0:
                        FirmwarePresenter.getInstance().startDownload();
                        break;
                    case 4:
                        // downloading over mobile data needs confirmation
                        unlock(context);
                        Intent mobileDataIntent = new Intent(context, MobileDataWarningActivity.class);
                        mobileDataIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mobileDataIntent);
                        break;
                    case 8:
                        Toast.makeText(context, R.string.check_limit_toast, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    default:
                        unlock(context);
                        showBaseEnsureWarning(context, type);
                        break;
                }
            } else if (ACTION_PAUSE.equals(action)) {
                ReportUtil.recordOperation(OtaApp.getInstance(), "55",
                        "999",
                        FirmwarePresenter.getInstance().getDownloadTask());
                // paused by the user
                FirmwarePresenter.getInstance().pauseDownload(3);
            } else if (ACTION_POSTPONE.equals(action)) {
                // Reposts exactly the notification onVerified builds, with install and
                // remind-later buttons, through a new instance made from the receiving context.
                if (autoCheckUpdate) {
                    FirmwareNotifications notification = FirmwareNotifications.newInstance(context);
                    notification.notificationRich(R.drawable.ic_tcl_logo,
                            R.drawable.ic_phone_android_white_36px,
                            R.string.notification_update_verified_title,
                            R.string.notification_update_verified_text,
                            new NotificationCompat.Action(R.drawable.ic_settings_white_24px,
                                    context.getString(R.string.action_update),
                                    notification.generatePendingIntent(REQUEST_CODE_INSTALL, ACTION_INSTALL)),
                            new NotificationCompat.Action(R.drawable.ic_snooze_white_24px,
                                    context.getString(R.string.action_remind_later),
                                    notification.generatePendingIntent(REQUEST_CODE_LATER, ACTION_LATER)));
                }
            }
        }

        /**
         * Dismisses the keyguard only when it is locked, so the activity this receiver starts next
         * can be shown to the user.
         */
        private void unlock(Context context) {
            // 判断是否锁屏，如果是就取消
            boolean isLock = KeyguardHelper.isKeyguardLocked();
            Logger.info(TAG, "WindowManagerHelper.isLocked " + isLock);
            if (isLock) {
                //  锁屏，不能开屏界面
                KeyguardHelper.dismissKeyguard();
            }
        }

        /**
         * Maps the remaining block types to toasts. 1, 2, 5, 7, 9 and 11 each show their own
         * message, 3 shows nothing, and any other value is only logged.
         */
        private void showBaseEnsureWarning(Context context, int type) {
            switch (type) {
                case 1:
                    Toast.makeText(context, R.string.battery_limit_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, R.string.space_limit_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // do nothing
                    break;
                case 5:
                    Toast.makeText(context, R.string.storage_base_limit_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(context, R.string.engineer_collstat_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(context, R.string.root_need_uninstall_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    Toast.makeText(context, R.string.ota_network_unavailable_toast, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Logger.info(TAG, "Unkonw type");
                    break;
            }
        }
    }

    /**
     * Keeps the application context passed by newInstance, reads the primary color once as every
     * notification's accent, and starts an empty large-icon cache.
     */
    private FirmwareNotifications(Context context) {
        mContext = context;
        accentColor = ResourcesCompat.getColor(mContext.getResources(), R.color.colorPrimary, mContext.getTheme());
        largeIconCache = new SparseArray<>();
    }

    private int accentColor;
    private SparseArray<Bitmap> largeIconCache;

    /**
     * Always wraps the application context, so the instance does not hold on to the caller's
     * activity or receiver.
     */
    public static FirmwareNotifications newInstance(Context context) {
        return new FirmwareNotifications(context.getApplicationContext());
    }

    /**
     * Builds a broadcast PendingIntent for one button. The intent names only the action, so
     * delivery goes by intent filter. FLAG_UPDATE_CURRENT reuses the PendingIntent for the same
     * request code and action and updates it.
     */
    private PendingIntent generatePendingIntent(int requestCode, String action) {
        Intent intent = new Intent(action);
        // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden API)
        intent.addFlags(0x01000000);

        return PendingIntent.getBroadcast(mContext, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts an ongoing, non-auto-cancel notification that stays until cancelled by id. When
     * SystemPropertiesUtils.isTargetEcid() is true, the builder uses the second channel at default
     * importance; otherwise it uses firmware_notification at low importance.
     */
    private void notificationRich(@DrawableRes int smallIconRes, @DrawableRes int largeIconRes,
                                  @StringRes int titleRes, @StringRes int textRes, NotificationCompat.Action... actions) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (!SystemPropertiesUtils.isTargetEcid()) {
            builder = createNotificationBuilder(notificationManager, mContext);
        } else {
            builder = createATTNotificationBuilder(notificationManager, mContext);
        }
        builder.setPriority(NotificationCompat.PRIORITY_MAX).
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setOngoing(true).setAutoCancel(false).setColor(
                accentColor);

        builder.setSmallIcon(smallIconRes);

        builder.setContentTitle(
                mContext.getString(titleRes));
        builder.setContentText(mContext.getString(textRes));

        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification's body tap shares one
        // PendingIntent that opens SystemUpdatesActivity with the VIEW_FIRMWARE action.
        Intent intent = new Intent(mContext, SystemUpdatesActivity.class);
        intent.setAction("com.ralsadex.ota.action.VIEW_FIRMWARE");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * 通知栏进度: shows the download / install progress, posted only when the percentage has advanced
     * (verifying and installing, which pass no actions, always).
     */
    private void notificationProgress(@DrawableRes int smallIconRes, @DrawableRes int largeIconRes,
                                      @StringRes int titleRes, String content,
                                      NotificationCompat.Action... actions) {

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = createNotificationBuilder(notificationManager, mContext);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).
                setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setOngoing(true).setAutoCancel(false).setColor(
                accentColor);

        builder.setSmallIcon(smallIconRes);

        builder.setContentTitle(
                mContext.getString(titleRes));
        // The percent is always recomputed from the presenter's downloaded and total sizes, so
        // caller text containing % is replaced when it disagrees. For example, passing 40% while
        // the sizes give 41 shows 41%. Text without % is kept as given.
        int percent = OtaUtils.getDownloadPercent(FirmwarePresenter.
                getInstance().getFirmwareDownloadedSize(), FirmwarePresenter.getInstance().getFirmwareSize());
        if (content.contains("%")&& !TextUtils.equals(content,percent+"%")){
            Logger.info(TAG, "notificationProgress content: " + content+ " progress:"+percent
                    + "% downloadedSize: " + FirmwarePresenter.getInstance().getFirmwareDownloadedSize()+
                    " FirmwareSize: "+FirmwarePresenter.getInstance().getFirmwareSize());
            content = percent+"%";
        }
        builder.setContentText(content);
        Logger.info(TAG, " notificationProgress " + percent + "% title" + mContext.getString(titleRes)
                + "% content:"+content);
        // The three waiting texts mark a paused download. The bar turns indeterminate and
        // lastProgress becomes -1, which lets the throttle below post and keeps the final store
        // from running.
        if (content.equals(mContext.getString(R.string.ota_download_paused_waiting_network))
                || content.equals(mContext.getString(R.string.ota_download_paused_waiting_wifi))
                || content.equals(mContext.getString(R.string.ota_download_paused_autoupdate_upgrade_check))
                ){
            builder.setProgress(100, percent, true);
            lastProgress = -1;
        }else {
            // Leaving the paused state resets -1 to 0, so the first post after a resume goes
            // through and then stores the real percent.
            if(lastProgress==-1){
                lastProgress = 0;
            }
            // Calls with buttons, such as downloading, show a fixed bar at the percent; calls with
            // none, verifying and installing, show an indeterminate bar.
            builder.setProgress(100, percent, actions.length == 0);
        }

        // Throttle: post only when the percent has moved up by at least 1, or when lastProgress is
        // 0 or -1 (first post, just resumed, or paused). With lastProgress 42, a call at 42 is
        // skipped and one at 43 is posted. A drop from 42 to 10 is also skipped, but lastProgress
        // still becomes 10, so 11 posts. Calls without actions (verifying, installing) always post.
        if( (percent-lastProgress) >= 1 || lastProgress<=0 || actions.length == 0) {
            for (NotificationCompat.Action action : actions) {
                builder.addAction(action);
            }

            Intent intent = new Intent(mContext, SystemUpdatesActivity.class);
            intent.setAction("com.ralsadex.ota.action.VIEW_FIRMWARE");
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

        // Stores the percent for the next throttle check; while paused, -1 is kept until a
        // non-paused call resets it.
        if(lastProgress != -1){
            lastProgress = percent;
        }
    }

    /**
     * 正常通知
     *
     * @param smallIconRes
     * @param largeIconRes
     * @param titleRes
     * @param text
     */
    private void notificationNormal(@DrawableRes int smallIconRes, @DrawableRes int largeIconRes,
                                    @StringRes int titleRes, String text) {

        // Unlike the rich and progress posts, this one is not ongoing and auto-cancel removes it
        // when tapped. It still replaces whatever shares NOTIFICATION_ID. A large icon is drawn
        // only for ic_notifications_white_24dp, which showError and showUpgradeError pass; the
        // success post gets none.
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = createNotificationBuilder(notificationManager, mContext);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true).setColor(accentColor);

        builder.setSmallIcon(smallIconRes);
        if (largeIconRes == R.drawable.ic_notifications_white_24dp) {
            builder.setLargeIcon(buildLargeIcon(mContext, largeIconRes));
        }

        builder.setContentTitle(mContext.getString(titleRes)).setContentText(text);

        Intent intent = new Intent(mContext, SystemUpdatesActivity.class);
        intent.setAction("com.ralsadex.ota.action.VIEW_FIRMWARE");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Builds but does not post, leaving posting to the caller. The result is both ongoing and
     * auto-cancel and carries an extra boolean in its extras.
     */
    private Notification buildNormalNotification(@DrawableRes int smallIconRes,
                                             @StringRes int titleRes, String text) {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = createNotificationBuilder(notificationManager, mContext);
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.bbm.hideable", true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true).setOngoing(true).setColor(accentColor);

        builder.setSmallIcon(smallIconRes);

        builder.setContentTitle(mContext.getString(titleRes)).setContentText(text)
                .addExtras(bundle);

        Intent intent = new Intent(mContext, SystemUpdatesActivity.class);
        intent.setAction("com.ralsadex.ota.action.VIEW_FIRMWARE");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * Draws a vector resource into an ARGB_8888 bitmap at its intrinsic size and caches it by
     * resource id for the life of this instance, so repeated error posts reuse one bitmap. Returns
     * null, without caching, when the vector cannot be loaded.
     */
    private Bitmap buildLargeIcon(Context context, int largeIconRes) {
        Bitmap bitmap = largeIconCache.get(largeIconRes);
        if (bitmap != null) {
            return bitmap;
        }
        VectorDrawableCompat vectorDrawable =
                VectorDrawableCompat.create(context.getResources(), largeIconRes, context.getTheme());
        if (vectorDrawable == null) {
            return null;
        }

        bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);

        largeIconCache.put(largeIconRes, bitmap);
        return bitmap;
    }

    /**
     * With nothing to report, the single notification is removed.
     */
    @Override public void onIdle() {
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * A found update offers download and remind-later buttons, both handled by ActionReceiver.
     */
    @Override public void onChecked() {
        notificationRich(R.drawable.ic_tcl_logo, R.drawable.ic_phone_android_white_36px,
                R.string.notification_update_checked_title, R.string.notification_update_checked_text,
                new NotificationCompat.Action(R.drawable.ic_refresh_white_24px, mContext.
                        getString(R.string.action_download),
                        generatePendingIntent(REQUEST_CODE_DOWNLOAD, ACTION_DOWNLOAD)),
                new NotificationCompat.Action(R.drawable.ic_snooze_white_24px,
                        mContext.getString(R.string.action_remind_later),
                        generatePendingIntent(REQUEST_CODE_LATER, ACTION_LATER)));
    }

    /**
     * Posts the current percent, then starts or stops the background download service depending on
     * whether the app is in the foreground.
     */
    @Override public void onDownloading() {
        showNewDownloadSize(FirmwarePresenter.getInstance().getFirmwareDownloadedSize(),
                FirmwarePresenter.getInstance().getFirmwareSize());
        startOrStopServiceifNeed();
    }

    /**
     * This text is one of the three waiting strings, so the bar goes indeterminate and throttling
     * is bypassed. The resume button sends the same download action as a first download, so it
     * passes the same block checks.
     */
    @Override public void onPaused() {
        notificationProgress(R.drawable.ic_tcl_logo, R.drawable.ic_download_white_24px,
                R.string.notification_download_continued_title, mContext.getString(R.string.ota_download_paused_waiting_network),
                new NotificationCompat.Action(R.drawable.ic_refresh_white_no_ring_24px,
                        mContext.getString(R.string.action_resume),
                        generatePendingIntent(REQUEST_CODE_DOWNLOAD, ACTION_DOWNLOAD)));
    }

    /**
     * No buttons are passed, so this post always goes out with an indeterminate bar, whatever
     * lastProgress holds.
     */
    @Override public void onVerifying() {
        notificationProgress(R.drawable.ic_settings_white_24px, R.drawable.ic_download_white_24px,
                R.string.notification_download_continued_title,
                mContext.getString(R.string.ota_install_verify_in_progress));
    }

    @Override public void onVerified() {
        notificationRich(R.drawable.ic_tcl_logo, R.drawable.ic_phone_android_white_36px,
                R.string.notification_update_verified_title, R.string.notification_update_verified_text,
                new NotificationCompat.Action(R.drawable.ic_settings_white_24px,
                        mContext.getString(R.string.action_update),
                        generatePendingIntent(REQUEST_CODE_INSTALL, ACTION_INSTALL)),
                new NotificationCompat.Action(R.drawable.ic_snooze_white_24px,
                        mContext.getString(R.string.action_remind_later),
                        generatePendingIntent(REQUEST_CODE_LATER, ACTION_LATER)));
    }

    @Override public void onInstalling() {
        notificationProgress(R.drawable.ic_settings_white_24px, R.drawable.ic_phone_android_white_36px,
                R.string.notification_install_progress_title, mContext.getString(R.string.system_in_rebooting));
    }

    /**
     * The upgrade-error notification is skipped when ErrorState reports it was already shown.
     */
    @Override public void onError() {
        if (!ErrorState.SHOWED_BEFORE) {
            showUpgradeError();
        }
    }

    @Override
    public void showToastWhenCalling() {
    }

    /**
     * Same paused layout and resume button as onPaused, with the Wi-Fi waiting text.
     */
    @Override public void showPauseByWifiDisconnected() {
        notificationProgress(R.drawable.ic_tcl_logo, R.drawable.ic_download_white_24px,
                R.string.notification_download_continued_title, mContext.getString(R.string.ota_download_paused_waiting_wifi),
                new NotificationCompat.Action(R.drawable.ic_refresh_white_no_ring_24px,
                        mContext.getString(R.string.action_resume),
                        generatePendingIntent(REQUEST_CODE_DOWNLOAD, ACTION_DOWNLOAD)));
    }

    /**
     * Same paused layout and resume button as onPaused, with the third waiting text.
     */
    @Override public void showPauseByNetwork() {
        notificationProgress(R.drawable.ic_tcl_logo, R.drawable.ic_download_white_24px,
                R.string.notification_download_continued_title, mContext.getString(R.string.ota_download_paused_autoupdate_upgrade_check),
                new NotificationCompat.Action(R.drawable.ic_refresh_white_no_ring_24px,
                        mContext.getString(R.string.action_resume),
                        generatePendingIntent(REQUEST_CODE_DOWNLOAD, ACTION_DOWNLOAD)));
    }

    /**
     * The percent text built here is checked again inside notificationProgress against the
     * presenter's sizes. The pause button sends ACTION_PAUSE, which ActionReceiver reports before
     * pausing the download.
     */
    @Override public void showNewDownloadSize(long newSize, long totalSize) {
        notificationProgress(R.drawable.ic_settings_white_24px, R.drawable.ic_download_white_24px,
                R.string.notification_download_continued_title,
                OtaUtils.getDownloadPercent(newSize, totalSize) + "%",
                new NotificationCompat.Action(R.drawable.ic_pause_white_no_ring_24px,
                        mContext.getString(R.string.ota_pause),
                        generatePendingIntent(REQUEST_CODE_PAUSE, ACTION_PAUSE)));
        startOrStopServiceifNeed();
    }

    /**
     * Whatever autoRetry is, the generic download error is shown.
     */
    @Override public void showSDCardRemoved(boolean autoRetry) {
        showError();
    }

    public void showError() {
        notificationNormal(R.drawable.ic_tcl_logo, R.drawable.ic_notifications_white_24dp,
                R.string.notification_download_error_title, mContext.getString(R.string.notification_download_error_text));
    }

    public void showUpgradeError() {
        notificationNormal(R.drawable.ic_tcl_logo, R.drawable.ic_notifications_white_24dp,
                R.string.string_otaservicekext_upgrade_failed, mContext.getString(R.string.notification_upgrade_error_text));
    }

    /**
     * The success text is formatted with the firmware name OtaUtils returns for this context.
     */
    public void showUpgradeSuccess() {
        String firmwareName = OtaUtils.getFirmwareName(mContext);
        notificationNormal(R.drawable.ic_tcl_logo, R.drawable.ic_logo_one_variant_white_24dp,
                R.string.notification_upgrade_success_title,
                mContext.getString(R.string.notification_upgrade_success_text, firmwareName));
    }

    /**
     * Returns the background-download notification for the caller to use; nothing is posted here.
     */
    public Notification showFotaInBGWhenDownload() {
        return buildNormalNotification(R.drawable.ic_tcl_logo,
                R.string.notification_title_download_in_bg,
                mContext.getString(R.string.notification_text_download_in_bg));
    }

    /**
     * Acts only when the presenter is not in the setup wizard and DEVICE_PROVISIONED is nonzero; a
     * missing setting reads as 1. With the app in the background, it starts FotaDownloadService if
     * it is not running, as a foreground service on Android O and later. With the app in the
     * foreground, it stops a running one. If the service is already in the wanted state, nothing
     * happens.
     */
    private void startOrStopServiceifNeed() {
        int isDeviceProvisionFinished =
                Settings.Global.getInt(OtaApp.getInstance().getContentResolver(), Settings.Global.DEVICE_PROVISIONED,
                        1);
        Logger.info(TAG, "startOrStopServiceifNeed-IsInSetupWizard: "
                + FirmwarePresenter.getInstance().isSetupWizard + ", isInSetup: " + isDeviceProvisionFinished);
        if (!FirmwarePresenter.
                getInstance().isSetupWizard && isDeviceProvisionFinished != 0) {
            boolean isForeground = OtaUtils.isAppForeground(mContext.getApplicationContext().getApplicationInfo().uid,
                    mContext.getApplicationContext().getPackageName(), mContext);
            Logger.info(TAG, "###startOrStopServiceifNeed### isForeground: " + isForeground);
            Intent intent = new Intent(mContext, FotaDownloadService.class);
            if (!isForeground) {       // background
                if (!OtaUtils.isServiceRunning(FotaDownloadService.class.getCanonicalName(), mContext)) {
                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O) {
                        mContext.startForegroundService(intent);
                    } else {
                        mContext.startService(intent);
                    }
                }
            } else {    // foreground
                if (OtaUtils.isServiceRunning(FotaDownloadService.class.getCanonicalName(), mContext)) {
                    mContext.stopService(intent);
                }
            }
        }
    }

    /**
     * Up to N_MR1 no channel is used. From O on, the firmware_notification channel is created at
     * low importance before each build. Creating it again is allowed, and an existing channel
     * keeps the importance it already has.
     */
    private NotificationCompat.Builder createNotificationBuilder
            (NotificationManager notificationManager, Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            builder = new NotificationCompat.Builder(context);
        } else {
            builder = new NotificationCompat.Builder(context, "firmware_notification");
            NotificationChannel channel = new NotificationChannel("firmware_notification",
                    channelTitle, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        return builder;
    }

    /**
     * Same as createNotificationBuilder but on its own channel at default importance;
     * notificationRich uses it when SystemPropertiesUtils.isTargetEcid() is true.
     */
    private NotificationCompat.Builder createATTNotificationBuilder
            (NotificationManager notificationManager, Context context) {
        Logger.debug(TAG, "createATTNotificationBuilder");
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            builder = new NotificationCompat.Builder(context);
        } else {
            builder = new NotificationCompat.Builder(context, "att_notification");
            NotificationChannel channel = new NotificationChannel("att_notification",
                    channelTitle, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        return builder;
    }
}
