/*
 * Builds and posts the OTA app's status bar notifications: per-app progress, installing and
 * failure notices keyed by app id, a combined updates notice with an action button, and a batch
 * summary. updateNotification picks among the per-app notices by an action code, and
 * updateActiveNotification rebuilds or removes the combined notice only while it is still
 * displayed. All builders use the channel "aota_notification", whose name is read once in the
 * static initializer. Failure icons are rendered from vector drawables and kept in a static cache
 * keyed by resource id.
 */
package com.ralsadex.ota;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.SparseArray;

import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationHelper {

    private static final String TAG = NotificationHelper.class.getSimpleName();
    /**
     * Bitmaps rendered from vector resources, keyed by resource id; filled lazily by
     * getVectorBitmap and never cleared in this class, so each icon is drawn once per process.
     */
    private static SparseArray<Bitmap> iconCache = new SparseArray<Bitmap>();
    /**
     * Starts at 0 and is set by showUpdatesNotification to 35 for upgrades or 36 otherwise, the id
     * that notice is posted under.
     */
    public static int notificationId = 0;
    /**
     * Channel display name, loaded once in the static block and used by both channel-creating
     * helpers.
     */
    private static String channelName;

    /**
     * Posts, replaces or removes one app's notification, using its app id cast to int as the
     * notification id so each app has its own entry. The action code chooses the notice, and codes
     * with no case do nothing.
     */
    public final static void updateNotification(int updateAction, AppUpdateInfo app, Context context) {

        final NotificationManager notificationManger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int id = (int) app.getAppId();
        switch (updateAction) {
            // Posting again under the same id replaces the earlier notice, so repeated calls move
            // the progress bar in place.
            case 1:
                Notification generalNotification = buildProgressNotification(context, app);
                // createChannel runs before every notify in this switch, because the builders made
                // by createBuilder do not register the channel themselves.
                createChannel(notificationManger);
                notificationManger.notify(id, generalNotification);
                break;
            case 2:
                // The progress entry is removed before an ongoing installing notice is posted
                // under the same id.
                notificationManger.cancel(id);
                Logger.info("AotaNotification=====", app.getName() + " download complete, start install!");
                Notification installingNotification = buildInstallingNotification(context, app);
                createChannel(notificationManger);
                notificationManger.notify(id, installingNotification);
                break;
            case 4:
                // A successful install only removes the app's notice. Any other status replaces it
                // with a failure notice that clears itself when tapped.
                if (app.getUpdateStatus() == Ota.App.STATUS_INSTALL_SUCCESS) {
                    notificationManger.cancel(id);
                } else {
                    notificationManger.cancel(id);
                    final Notification updateNotification = buildAppNotification(context, app);
                    updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    createChannel(notificationManger);
                    notificationManger.notify(id, updateNotification);
                }
                break;
            case 6:
                // Removes the app's notice and posts nothing in its place.
                notificationManger.cancel(id);
                break;
            case 5:
                // Unlike the status check above, this case always posts the failure notice,
                // whatever the update status.
                notificationManger.cancel(id);
                final Notification updateNotification = buildAppNotification(context, app);
                updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                createChannel(notificationManger);
                notificationManger.notify(id, updateNotification);
                break;
        }
    }

    /**
     * Registers the shared channel with default importance on API 26 and later. On older versions
     * it does nothing, because notifications there have no channel.
     */
    private static void createChannel(NotificationManager notificationManger) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("aota_notification", channelName, importance);
            notificationManger.createNotificationChannel(channel);
        }
    }

    /**
     * Refreshes the combined updates notice from appLists only if it is still shown, so a notice
     * the user dismissed is not posted again. It looks for id 35 or 36 among the active
     * notifications. If found, an empty list cancels it; otherwise showUpdatesNotification
     * rebuilds it.
     */
    public static void updateActiveNotification(ArrayList<AppUpdateInfo> appLists, Context context, boolean isUpgrade) {
        int id = isUpgrade ? 35 : 36;

        // Only refresh the notification if it is still shown
        boolean isFound = false;
        NotificationManager notificationManger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] barNotifications;
        barNotifications = notificationManger.getActiveNotifications();
        if (barNotifications == null && id < 1) {
            return;
        }
        // Linear scan of the shown notifications that stops at the first matching id.
        for (StatusBarNotification notification : barNotifications) {
            if (notification.getId() == id) {
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            return;
        }

        // An empty list leaves nothing to offer, so the shown notice is removed rather than
        // rebuilt.
        int size = appLists.size();
        if (size <= 0) {
            notificationManger.cancel(id);
            return;
        }

        showUpdatesNotification(appLists, context, isUpgrade);
    }

    /**
     * Posts the combined notice listing every app in appList by name. A tap opens the updates
     * activity, and an action button broadcasts the list. Nothing is posted for an empty list, and
     * an earlier notice under the same id is replaced.
     */
    public final static void showUpdatesNotification(ArrayList<AppUpdateInfo> appList, Context context, boolean isUpgrade) {
        int count = appList.size();

        if (count <= 0) {
            return;
        }

        PendingIntent clickIntent = buildPendingIntent(context, appList);

        Resources res = context.getResources();
        int label = 0;
        int buttonLabel = 0;
        // The string set depends on count and isUpgrade: one app on an upgrade gives title
        // upgrade_appx and button repair; three apps on an update give updates_app and updates.
        if (count == 1) {
            label = isUpgrade ? R.string.upgrade_appx : R.string.update_appx;
            buttonLabel = isUpgrade ? R.string.repair : R.string.update;
        } else {
            label = isUpgrade ? R.string.upgrade_app : R.string.updates_app;
            buttonLabel = isUpgrade ? R.string.repairs : R.string.updates;
        }

        notificationId = isUpgrade ? 35 : 36;

        String textTitle = res.getString(label);
        // The button text is upper-cased in the user's locale; from API 26 the locale for the
        // display category is used.
        String btnUpgrade = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) ? res.getString(buttonLabel).toUpperCase(Locale.getDefault()) :
                res.getString(buttonLabel).toUpperCase(Locale.getDefault(Locale.Category.DISPLAY));

        // Names are joined with ", " and no trailing separator: names A, B and C give "A, B, C".
        StringBuilder str = new StringBuilder();
        int i = 0;
        for (AppUpdateInfo app : appList) {
            str.append(app.getName());
            if (++i < count) {
                str.append(", ");
            }

        }

        // The broadcast carries action 3, the notice id and the full parcelable list of apps.
        Intent updateIntent = new Intent("com.ralsadex.ota.aota.notification");
        updateIntent.putExtra("action", 3);
        updateIntent.putExtra("notification_id", notificationId);
        updateIntent.putParcelableArrayListExtra("app", appList);
        // With the notice id as request code, the upgrade and update broadcasts stay separate
        // pending intents. FLAG_UPDATE_CURRENT replaces the extras of an existing one with this
        // list.
        final PendingIntent updatePendingIntent = PendingIntent.getBroadcast(context, notificationId, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Action updateNotificationAction = new NotificationCompat.Action(R.drawable.ic_notification_update,
                btnUpgrade, updatePendingIntent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        NotificationCompat.Builder notificationBuilder = createBuilderWithChannel(context, notificationManger);
        bigTextStyle.bigText(str);

        notificationBuilder.setContentTitle(textTitle)
                .setContentText(str)
                .setOngoing(false)
                .setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_color, context.getTheme()))
                .addAction(updateNotificationAction)
                .setStyle(bigTextStyle)
                .setSmallIcon(R.drawable.ic_stat_ota)
                .setContentIntent(clickIntent)
                .setWhen(System.currentTimeMillis());

        Notification updateNotification = notificationBuilder.build();
        // Auto-cancel removes the notice once the user taps it.
        updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManger.notify(notificationId, updateNotification);
    }

    /**
     * Replaces the per-app notifications of the listed apps with one summary posted under id 37.
     * Each app's own notice is cancelled by its app id while the comma-separated name list is
     * built. A tap opens the updates activity with no chosen app.
     */
    public final static void showBatchNotification(Context context, List<AppUpdateInfo> appList) {
        final NotificationManager notificationManger = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final PendingIntent clickIntent = createDefaultPendingIntent(context);
        final StringBuilder str = new StringBuilder();

        int count = appList.size();

        int i = 0;
        for (AppUpdateInfo app : appList) {
            notificationManger.cancel((int) app.getAppId());
            str.append(app.getName());
            if (++i < count) {
                str.append(", ");
            }

        }

        int smallIcon = 0;
        String summary;
        final Resources res = context.getResources();

        // For zero or one app, the title is the count, a space, then the text. For two or
        // more, the count is formatted into notification_updates, e.g. 3.
        if (count < 2) {
            smallIcon = R.drawable.ic_stat_update;
            final StringBuilder notiTitle = new StringBuilder();
            summary = notiTitle.append(count).append(" ").append(res.getString(R.string.notification_upgradable_new)).toString();
        } else {
            smallIcon = R.drawable.ic_stat_updates;
            summary = String.format(res.getString(R.string.notification_updates), count);
        }

        // createBuilderWithChannel also registers the channel, so no separate createChannel call
        // is needed here.
        NotificationCompat.Builder notificationBuilder = createBuilderWithChannel(context, notificationManger);
        notificationBuilder.setOngoing(false)
                .setContentTitle(summary)
                .setContentText(str)
                .setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_color, context.getTheme()))
                .setSmallIcon(smallIcon)
                .setContentIntent(clickIntent)
                .setWhen(System.currentTimeMillis());

        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The fixed id 37 makes each batch call replace the previous summary.
        notificationManger.notify(37, notification);
    }

    //Create a default pending intent
    private static PendingIntent createDefaultPendingIntent(Context context) {
        return buildPendingIntent(context, null);
    }

    //Build a pendingIntent for opening specific application activity
    private static PendingIntent buildPendingIntent(Context context, List<AppUpdateInfo> appList) {
        // CLEAR_TOP with SINGLE_TOP reuses an activity already at the top instead of stacking a
        // new one. NEW_TASK is required when starting an activity from a non-activity context.
        final Intent mIntent = new Intent(context, SystemUpdatesActivity.class);
        mIntent.setAction("com.ralsadex.ota.action.VIEW_APP");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);

        //if notification intent with one app, start activity with that app.
        if (appList != null && appList.size() == 1) {
            AppUpdateInfo app = appList.get(0);
            mIntent.putExtra("one_app", app);
            // Using the app id as request code gives each single-app notice its own PendingIntent,
            // so their one_app extras do not overwrite each other. All other calls share request
            // code 0, whose extras FLAG_UPDATE_CURRENT refreshes.
            return PendingIntent.getActivity(context, (int) app.getAppId(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the failure notice for one app. A tap opens the updates activity with action 1 and a
     * one-element app list, through a PendingIntent keyed by the app id. The title depends on the
     * cancel status, the text is the notification_retry string, and the large icon is the cached
     * failure bitmap.
     */
    private final static Notification buildAppNotification(Context context, AppUpdateInfo data) {
        final Intent intent = new Intent(context, SystemUpdatesActivity.class);
        intent.setAction("com.ralsadex.ota.action.VIEW_APP");
        intent.putExtra("action", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // The app is sent as a one-element parcelable list under "app", the same key and form the
        // combined notice's broadcast uses.
        ArrayList<AppUpdateInfo> apps = new ArrayList<>();
        apps.add(data);
        intent.putParcelableArrayListExtra("app", apps);
        PendingIntent clickIntent = PendingIntent.getActivity(context, (int) data.getAppId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String textTitle;
        String textSummary;
        Resources res = context.getResources();
        StringBuilder str = new StringBuilder();
        // Cancel status 493 selects the "download canceled" title. Any other status gets "fail to
        // upgrade", a space, then the name.
        if (data.getCancelStatus() == 493) {
            textTitle = String.format(res.getString(R.string.notification_download_canceled), data.getName());
        } else {
            textTitle = str.append(res.getString(R.string.fail_to_upgrade)).append(" ").append(data.getName()).toString();
        }

        textSummary = res.getString(R.string.notification_retry);

        final Bitmap largeIcon = getVectorBitmap(context, R.drawable.ic_update_failure);

        NotificationCompat.Builder notificationBuilder = createBuilder(context);
        notificationBuilder
                .setOngoing(false)
                .setLargeIcon(largeIcon)
                .setContentTitle(textTitle)
                .setContentText(textSummary)
                .setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_color, context.getTheme()))
                .setSmallIcon(R.drawable.ic_stat_ota)
                .setContentIntent(clickIntent)
                .setWhen(System.currentTimeMillis());

        return notificationBuilder.build();
    }

    /**
     * Returns the cached bitmap for resId, or renders the vector drawable at its intrinsic size
     * onto a new ARGB_8888 bitmap and caches it. If the drawable cannot be created it returns null
     * and caches nothing, so the next call tries again.
     */
    private static Bitmap getVectorBitmap(Context context, int resId) {
        final Bitmap bitmap = iconCache.get(resId);
        if (bitmap != null)
            return bitmap;

        final VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());
        if (icon == null)
            return null;

        Bitmap bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Bounds must be set before draw; covering the whole canvas makes the vector fill the
        // bitmap exactly.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);

        iconCache.put(resId, bmp);
        return bmp;
    }

    /**
     * Builds a notification with the download progress of an app.
     *
     * @return a Notification
     */
    private final static Notification buildProgressNotification(Context context, AppUpdateInfo app) {
        PendingIntent clickIntent = createDefaultPendingIntent(context);

        long max = app.getSize();
        Resources res = context.getResources();

        // Integer percent of bytes downloaded, with the multiply done in long before the divide;
        // it expects a positive size. Example: 30,000,000 of 120,000,000 bytes gives 3,000,000,000
        // / 120,000,000 = 25.
        int progress = (int) (app.getDownloadSize() * 100L / max);

        String textTitle = String.format(res.getString(R.string.notification_downloading_update), app.getName());

        NotificationCompat.Builder notificationBuilder = createBuilder(context);
        // The notice is ongoing, so it cannot be swiped away while the download runs.
        notificationBuilder.setContentTitle(textTitle)
                .setProgress(100, progress, false)
                .setContentInfo(progress + "%")
                .setContentText(res.getString(R.string.info_downloading))
                .setOngoing(true)
                .setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_color, context.getTheme()))
                .setSmallIcon(R.drawable.ic_notification_update)
                .setContentIntent(clickIntent)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the percentage also replaces the downloading text as the content text.
            notificationBuilder.setContentText(progress + "%");
        }

        return notificationBuilder.build();
    }

    private final static Notification buildInstallingNotification(Context context, AppUpdateInfo app) {

        PendingIntent clickIntent = createDefaultPendingIntent(context);

        Resources res = context.getResources();

        NotificationCompat.Builder notificationBuilder = createBuilder(context);
        String textTitle = String.format(res.getString(R.string.notification_downloading_update), app.getName());
        Logger.info("AotaNotification=====", app.getName() + " " + res.getString(R.string.auto_install_msg));
        // The bar is indeterminate, so the 50 is not shown. The notice stays ongoing while the
        // install runs.
        notificationBuilder.setContentTitle(textTitle)
                .setContentText(res.getString(R.string.auto_install_msg))
                .setProgress(100, 50, true)
                .setOngoing(true)
                .setColor(ResourcesCompat.getColor(context.getResources(), R.color.notification_color, context.getTheme()))
                .setSmallIcon(R.drawable.ic_notification_update)
                .setContentIntent(clickIntent)
                .setWhen(System.currentTimeMillis());

        return notificationBuilder.build();
    }

    /**
     * Uses the channel-less builder up to API 25 and the shared channel id after it. It does not
     * register the channel, so its callers depend on createChannel running before notify.
     */
    private static NotificationCompat.Builder createBuilder(Context context) {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 ? new NotificationCompat.Builder(context)
                : new NotificationCompat.Builder(context, "aota_notification");
    }

    /**
     * Makes the same choice of builder as createBuilder, but on API 26 and later also registers
     * the channel before returning.
     */
    private static NotificationCompat.Builder createBuilderWithChannel(Context context, NotificationManager notificationManger) {
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            notificationBuilder = new NotificationCompat.Builder(context);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, "aota_notification");
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("aota_notification", channelName, importance);
            notificationManger.createNotificationChannel(channel);
        }
        return notificationBuilder;
    }

    static {
        // Runs once when the class loads and needs OtaApp's instance and resources to be available
        // by then.
        channelName = OtaApp.getInstance().getResources().getString(R.string.ota_title_text);
    }
}
