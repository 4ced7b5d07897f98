/*
 * Reacts to two system broadcasts. On a locale change it reports a push action; then, if the
 * device language differs from the one stored under "push_lang" in global settings, it fetches the
 * FCM token and registers it with the push server along with collected device info. On a date
 * change it runs the consent collection check. The token work runs on a new thread because
 * FirebaseInstanceId.getToken(sender, scope) blocks on network I/O. refreshToken stores the new
 * language only when WRITE_SECURE_SETTINGS is granted, so without that permission every later
 * locale change repeats the registration.
 */
package com.ralsadex.mibc.library.receiver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralsadex.faext.ConsentUtils;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.log.LogHelper;
import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.net.entity.FcmRegisterBuilder;
import com.ralsadex.mibc.library.net.entity.FcmRegisterEntity;
import com.ralsadex.mibc.library.util.ActionReporter;
import com.ralsadex.mibc.library.util.Logger;

import java.util.Calendar;
import java.util.Locale;

public class SupportOReceiver extends BroadcastReceiver {

    private static final String TAG = SupportOReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Logger.info(TAG, "receive action: %s ", action);

        switch (intent.getAction()) {
            case Intent.ACTION_LOCALE_CHANGED://系统语言变化
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final Calendar calendar = Calendar.getInstance();//获取日期对象
                            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            // Hours 23, 0 and 1 pass true as the third argument and every other
                            // hour passes false. Example: a change at 23:40 gives hour 23 and
                            // takes the first branch; one at 14:05 gives 14 and takes the second.
                            if (hour <= 1 || hour >= 23) {
                                ActionReporter.reportPushAction(context, true, true);
                            } else {
                                ActionReporter.reportPushAction(context, true, false);
                            }

                            // Stops after the report when the current language already equals the
                            // stored one, so repeated broadcasts for the same language do not
                            // register the token again.
                            if (isLanguageSet(context)) {
                                return;
                            }
                            try {
                                // FirebaseApp.getInstance throws IllegalStateException when the
                                // default app is not initialized in this process. The catch
                                // initializes it so the option and token lookups below have an app
                                // to use.
                                FirebaseApp.getInstance();
                            } catch (Exception e) {
                                FirebaseApp.initializeApp(context);
                            }

                            FirebaseOptions options = InitService.loadOptions(context);

                            // Falls back to the default app's options when InitService supplies
                            // none.
                            if (options == null) {
                                options = FirebaseApp.getInstance().getOptions();
                            }
                            FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();

                            String token = firebaseInstanceId.getToken(options.getGcmSenderId(), "FCM");

                            // An empty token is skipped and push_lang stays unchanged, so the next
                            // locale change tries again.
                            if (!TextUtils.isEmpty(token)) {
                                refreshToken(token, options, context);
                            }
                        } catch (Exception e) {
                            // Any failure in the thread is logged, with code 101 through
                            // LogHelper, and ends the thread without rethrowing.
                            LogHelper.logFailure(context, -1, "sdklog", 101, e);
                            Logger.logException(e);
                        }

                    }
                }).start();
                break;
            case Intent.ACTION_DATE_CHANGED://系统日期变化
                ConsentUtils.checkCollectStatus(context);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a registration entity from the token, the Firebase application id and device info
     * collected from the context, then sends it through the PushNetwork singleton. The language is
     * recorded only after that send.
     */
    private void refreshToken(final String token, final FirebaseOptions firebaseOptions, Context context) {
        Logger.info(TAG, "token refresh");
        FcmRegisterEntity fcmRegisterEntity = new FcmRegisterBuilder()
                .setToken(token)
                .setAppId(firebaseOptions.getApplicationId())
                .collectDeviceInfo(context)
                .build();
        PushNetwork.getInstance().registerFcmToken(context, fcmRegisterEntity);
        // Writing Settings.Global requires WRITE_SECURE_SETTINGS, so the write is guarded. Without
        // the permission, isLanguageSet keeps returning false.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            Settings.Global.putString(context.getContentResolver(), "push_lang", Locale.getDefault().getLanguage());
        }
    }

    private boolean isLanguageSet(Context context) {
        // A missing setting reads as null, which never equals the language code, so the first
        // locale change always goes on to registration.
        String savedLanguage = Settings.Global.getString(context.getContentResolver(), "push_lang");
        return TextUtils.equals(Locale.getDefault().getLanguage(), savedLanguage);
    }
}
