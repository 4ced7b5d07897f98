/*
 * Turns a pushed Message into one effect: an in-process broadcast, a started service or system
 * broadcast, or a system notification. handleDelayedMessage is the timed entry point. It either
 * calls handleMessage at once or sets one-shot exact alarms at the start and end times that target
 * PushInternalBroadcastReceiver, with -1 meaning no time is set. handleMessage picks the effect
 * from the message's action, and showNotification builds the notification through
 * buildNotificationBuilder, which may fetch images over the network. A message's id serves as its
 * notification id, channel id and PendingIntent request code.
 */
package com.ralsadex.mibc.library.view;

import android.Manifest.permission;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.annotation.WorkerThread;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.log.LogHelper;
import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.util.Logger;
import com.ralsadex.mibc.library.util.PushReporter;
import com.ralsadex.mibc.library.view.entity.Message;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Holds no state besides the static tag, so every method works only from its arguments and one
 * instance can be shared or recreated freely.
 */
public class NotificationHandler {

    private static final String TAG = NotificationHandler.class.getSimpleName();

    /**
     * Trace with now = 1000: start 1500 and end 2000 set a show alarm at 1500 and a dismiss alarm
     * at 2000. Start 500 and end 2000 show the message now and set the dismiss alarm. Start 500
     * and end 800 show nothing and only send the show log with state 2. A start of -1 shows the
     * message at once.
     */
    public void handleDelayedMessage(Context context, Message message) {
        Logger.info(TAG, " handleMessageDelay ");

        // The check needs AppOpsManager, which exists from KITKAT. A disabled or unreadable
        // notification state only reports the message; the handling below still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!isNotificationEnabled(context)) {
                Logger.info(TAG, " isNotificationEnabled ");
                PushReporter.reportPushMessage(context, message, "41");
            }
        }

        // One timestamp serves both the start and end checks, so the two decisions agree on the
        // same instant.
        long now = System.currentTimeMillis();
        if (!hasStartTime(message)) {
            handleMessage(context, message);
        } else {
            Logger.info(TAG, " shouldSpecificTimeShow, message.startShowTime -  current = %d", (message.startShowTime - now));
            boolean shouldSpecificTimeShow = message.startShowTime <= now;
            if (!shouldSpecificTimeShow) {
                registerSpecificTimeShow(context, message);
            } else {
                // Reached once the start time has passed; the message shows only if there is no
                // end time or the end is still ahead.
                if (!(message.startShowTime > now) && (!hasEndTime(message) || now < message.endShowTime)) {
                    handleMessage(context, message);
                }
            }
        }
        // Runs apart from the start branch, so a future end time gets its dismiss alarm even when
        // showing is itself deferred to an alarm.
        if (hasEndTime(message)) {
            Logger.info(TAG, " shouldSpecificTimeDismiss ");
            // An end time equal to now still counts as pending and gets an alarm.
            boolean shouldSpecificTimeDismiss = message.endShowTime >= now;
            if (!shouldSpecificTimeDismiss) {
                LogHelper.sendLog(context, message.id, "show", 2);
            } else {
                registerSpecificTimeDismiss(context, message);
            }
        }
    }

    /**
     * -1 marks an unset start time; any other value, including 0, counts as a real time.
     */
    private boolean hasStartTime(Message message) {
        return message.startShowTime != -1;
    }

    private boolean hasEndTime(Message message) {
        return message.endShowTime != -1;
    }

    /**
     * The action string lets the receiver tell a show alarm from a dismiss alarm or a click.
     */
    private void registerSpecificTimeShow(Context context, Message message) {
        Logger.info(TAG, "registerSpecificTimeShow message is %s  ", message.toString());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("com.ralsadex.mibc.library.ACTION_TIME_SHOW");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra("EXTRA_MESSAGE", message);
        }
        else {
            // the message is stored in preferences and only its id goes into the intent
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(String.valueOf(message.id),new Gson().toJson(message)).apply();
            // On this path message_id is a String, while the dismiss alarm stores it as an int, so
            // the receiver must read each with the matching type.
            intent.putExtra("message_id", String.valueOf(message.id));
        }

        // Request code message.id is shared with the dismiss alarm and the click intent, but
        // PendingIntent matching also compares the action, so the three never collide.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);

        // Before KITKAT, set is already exact; from KITKAT it may be batched, so setExact keeps
        // the time precise. RTC_WAKEUP wakes the device for it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, message.startShowTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, message.startShowTime, pendingIntent);
        }
    }

    /**
     * Mirrors the show alarm at endShowTime, but only the id travels, as an int extra.
     */
    private void registerSpecificTimeDismiss(Context context, Message message) {
        Logger.info(TAG, " registerSpecificTimeDismiss ");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("com.ralsadex.mibc.library.ACTION_TIME_DISMISS");
        intent.putExtra("message_id", message.id);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    message.endShowTime, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                    message.endShowTime, pendingIntent);
        }
    }


    /**
     * Runs on a worker thread because the notification path can fetch icon and image bitmaps
     * synchronously over the network. Branches are tried in order and only the first match runs. A
     * message that matches none, or arrives while notifications are off in preferences, is dropped
     * with no further log.
     */
    @WorkerThread
    public void handleMessage(Context context, Message message) {
        Logger.info(TAG, "handleMessage");
        if (message != null) {
            if(isControlNotification(message, context))
                sendControlBroadcast(context, message);
            else if (isDirectAction(message)) {
                sendLocalBroadcast(context, message);

            } else if (isServiceAction(message)) {
                Logger.info(TAG, "service = : %s ", message.toString());
                // Clearing the flag on the passed-in object stops a later handleMessage call with
                // the same instance from starting the service again; the broadcast flag stays set.
                if (message.isStartService) {
                    startMessageServices(context, message);
                    message.isStartService = false;
                    Logger.info(TAG, "service = :  isStartService");
                }
                if (message.isStartBroadcast) {
                    sendStartBroadcast(context, message);
                }
            } else if (isShowNotification(context)) {
                Logger.info(TAG, " isShowNotification ");
                showNotification(context, message);
            }

        } else {
            Logger.warn(TAG, "handleMessage is null");
        }
    }

    /**
     * Defaults to true, so notifications show until false is written under this key in the default
     * shared preferences.
     */
    private boolean isShowNotification(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ISSHOWNOTIFICATION", true);
    }

    /**
     * A control message is an open-app message whose start intent has the string extra Control
     * equal to "true". Any other value, a missing extra or a null intent falls through to the
     * later branches.
     */
    private boolean isControlNotification(Message message, Context context) {
        Logger.info(TAG, "isControlNotification ");
        if (message.action != Message.ACTION_OPEN_APP)
            return false;
        if (message.startActivityIntent == null)
            return false;
        if (!"true".equals(message.startActivityIntent.getStringExtra("Control")))
            return false;
        Logger.info(TAG, "Control =  true ");
        return true;
    }

    private boolean isDirectAction(Message message) {
        return message.action == Message.ACTION_CUSTOM;
    }

    private boolean isServiceAction(Message message) {
        return message.action == Message.ACTION_SILENCE;
    }

    /**
     * Delivered only inside this process. Custom entries become string extras first, then the
     * whole message goes under the library key, which wins if a custom key has the same name.
     */
    private void sendLocalBroadcast(Context context, Message message) {
        Intent intent = new Intent("ACTION_MESSAGE");
        for (Map.Entry<String, String> entry : message.customData.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.getStringExtra("type");
        intent.putExtra("com.ralsadex.push.library_message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Unlike the custom-action broadcast, this one carries only the message and none of its
     * customData entries.
     */
    private void sendControlBroadcast(Context context, Message message){
        Intent intent = new Intent("ACTION_CONTROLNOTIFICATION");
        intent.getStringExtra("type");
        intent.putExtra("com.ralsadex.push.library_message", message);
        Log.d(TAG, "service1111a = : " + intent.getAction());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Unlike the other two broadcasts, this one goes through the system to any matching receiver,
     * not just this process.
     */
    private void sendStartBroadcast(Context context, Message message) {
        Intent intent = new Intent(message.startBroadcastIntent);
        context.sendBroadcast(intent);
        Log.d(TAG, "IntenterBoradCastReceiver");
    }

    /**
     * message.id is the notification id, so a later message with the same id replaces the one
     * showing. From O a notification must name a channel, which createChannelNotification
     * supplies. The show log and the report are sent only after notify.
     */
    private void showNotification(Context context, Message message) {
        NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Notification notification = buildNotificationBuilder(context, message).build();
            manager.notify(message.id, notification);
        } else {
            manager.notify(message.id, createChannelNotification(context, message));
        }
        LogHelper.sendLog(context, message.id, "show", 0);
        PushReporter.reportPushMessage(context, message, "40");
    }


    /**
     * Each message gets its own channel keyed by its id, named after the title and described by
     * the content. Calling createNotificationChannel again for an existing id can update its name
     * and description but not its importance.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private Notification createChannelNotification(Context context, Message message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence channelId = String.valueOf(message.id);
        CharSequence channelName = message.title;
        String channelDesc = message.content;
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId.toString(), channelName, importance);
        channel.setDescription(channelDesc);
        channel.enableLights(true);
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);

        NotificationCompat.Builder builder = buildNotificationBuilder(context, message);
        builder.setChannelId(channelId.toString());

        return builder.build();
    }

    /**
     * Builds the base notification, then adds a style, sound and vibration defaults, and finally
     * network images on top; the caller decides whether a channel is set.
     */
    private NotificationCompat.Builder buildNotificationBuilder(Context context, Message message) {
        int defaults = 0;
        int notificationIcon = getNotificationIcon(context, message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The large icon is decoded from the same resource as the small icon. A non-clearable
        // message becomes ongoing, and lock-screen visibility is either fully public or fully
        // secret.
        builder
                .setContentTitle(message.title)
                .setContentText(message.content)
                .setAutoCancel(true)
                .setColor(getNotificationColor(context, message))
                .setSmallIcon(notificationIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationIcon))
                .setContentIntent(createClickIntent(context, message))
                .setShowWhen(true)
                .setOngoing(!message.clearable)
                .setVisibility(message.showOnLockScreen ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_SECRET);

        Logger.info(TAG, "message.type : %d", message.messageType);
        // Types outside these three cases get no style. The big-picture case reuses the icon
        // resource as its picture. The hang-up case adds a full-screen intent that sends the same
        // click broadcast as a tap.
        switch (message.messageType) {
            case Message.MESSAGETYPE_BIGTEXTSTYLE:
                NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                textStyle.bigText(message.content);
                textStyle.setBigContentTitle(message.title);
                builder.setStyle(textStyle);
                break;
            case Message.MESSAGETYPE_BIGPICTURESTYLE:
                NotificationCompat.BigPictureStyle imageStyle = new NotificationCompat.BigPictureStyle();
                imageStyle.setBigContentTitle(message.title);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), notificationIcon);
                imageStyle.bigPicture(bitmap);
                builder.setStyle(imageStyle);
                break;
            case Message.MESSAGETYPE_HANGUP:
                builder.setFullScreenIntent(createClickIntent(context, message), true);
                break;
        }

        if (message.ring) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        // Vibration is asked for only when the app holds the VIBRATE permission, so a message that
        // asks to vibrate without it still posts, just without vibration.
        if (message.vibrate &&
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission.VIBRATE)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        // Runs last, so a fetched image replaces any style chosen above. The large icon is
        // replaced only when iconBit is fetched.
        if (hasImageUrls(message)) {
            // Both fetches run on the calling thread whenever either URL is non-empty; a bitmap
            // that comes back null leaves the earlier icon or style in place.
            Bitmap iconBit = PushNetwork.getInstance().fetchBitmap(message.iconUrl);
            Bitmap imageBit = PushNetwork.getInstance().fetchBitmap(message.imageUrl);
            if (iconBit != null) {
                builder.setLargeIcon(iconBit);
            }
            if (imageBit != null) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle
                        .setBigContentTitle(message.title)
                        .setSummaryText(message.content)
                        .bigLargeIcon(iconBit)
                        .bigPicture(imageBit);
                builder.setStyle(bigPictureStyle);
            }
        }

        return builder;
    }

    /**
     * startServiceIntent is a service class name inside this app's package; an empty value or the
     * literal text "null" means no service. Up to 30 running services are scanned for an exact
     * class-name match, and the service starts only when none matches.
     */
    private void startMessageServices(Context context, Message message) {
        if(!TextUtils.isEmpty(message.startServiceIntent) && !"null".equalsIgnoreCase(message.startServiceIntent)){
            ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(30);
            boolean running = false;
            for (int i = 0; i < runningServices.size(); i++) {
                running |= runningServices.get(i).service.getClassName().toString().equals(message.startServiceIntent);
            }
            if (!running) {
                Intent mIntent = new Intent();
                Log.d(TAG, "service = : " + message.toString() + "1");
                Log.d(TAG, "message.startServiceIntent = : " + message.startServiceIntent + "1");
                mIntent.setComponent(new ComponentName(context.getPackageName(), message.startServiceIntent));
                context.startService(mIntent);
            } else {
                Log.d(TAG, "service = : " + message.toString() + "0");
            }
        }
    }

    /**
     * Either URL alone is enough to trigger both fetches.
     */
    private boolean hasImageUrls(Message message) {
        return !TextUtils.isEmpty(message.imageUrl) || !TextUtils.isEmpty(message.iconUrl);
    }

    /**
     * A "system" level gets a fixed color; other levels read a color resource id from the app's
     * manifest meta-data. Any failure, such as absent meta-data or the -1 default that resolves to
     * no resource, lands in the catch and returns 0.
     */
    private int getNotificationColor(Context context, Message message) {
        try {
            if ("system".equalsIgnoreCase(message.level)) {
                return -13615201;
            }
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int resId = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_color", -1);
            return ContextCompat.getColor(context, resId);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        }
    }

    /**
     * For other levels the order is: the meta-data icon if its id is positive, then the launcher
     * icon if positive, then the bundled drawable. A "system" level, or an exception at any step,
     * goes straight to the bundled drawable.
     */
    private int getNotificationIcon(Context context, Message message) {
        if (!"system".equalsIgnoreCase(message.level)) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    int res = applicationInfo.metaData.getInt("com.google.firebase.messaging.default_notification_icon", -1);
                    Logger.info(TAG, "notification  icon  res  = %d ", res);
                    if (res > 0) {
                        return res;
                    }
                }
                int launcherId = context.getApplicationInfo().icon;
                Logger.info(TAG, "notification  icon  launcherId  = %d ", launcherId);
                if (launcherId > 0) {
                    return launcherId;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return R.drawable.push_ic_notify_smartphone_24dp;
    }

    /**
     * A tap sends the whole message to PushInternalBroadcastReceiver under its own action, and
     * FLAG_ONE_SHOT lets the PendingIntent fire only once.
     */
    private PendingIntent createClickIntent(Context context, Message message) {
        Intent intent = new Intent(context, PushInternalBroadcastReceiver.class);
        intent.setAction("ACTION_CLICK_FROM_NOTIFICATION");
        intent.putExtra("EXTRA_MESSAGE", message);
        return PendingIntent.getBroadcast(context, message.id, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    // checks OP_POST_NOTIFICATION for this app through the hidden AppOpsManager API
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // Reads the op constant by reflection, then calls checkOpNoThrow with this app's uid and
        // package name; only MODE_ALLOWED counts as enabled. Any failure to reflect or invoke is
        // logged and treated as disabled.
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context
                    .APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE,
                    Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) ==
                    AppOpsManager
                            .MODE_ALLOWED);
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }
}
