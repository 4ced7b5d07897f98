/*
 * Handles a refresh of the Firebase instance ID token by fetching a new token and registering it
 * with the push server. onTokenRefresh first takes the Firebase options from
 * InitService.loadOptions. When that returns null, it falls back to the default FirebaseApp's
 * options. It then asks for a token scoped to the options' GCM sender ID. A non-empty token goes,
 * together with the same options, to sendTokenToServer, which builds an FcmRegisterEntity from the
 * token, the options' application ID and device info, then hands it to PushNetwork. Any exception
 * along the way is caught, logged and reported through LogHelper.logFailure.
 */
package com.ralsadex.mibc.library.fcmwrapper;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ralsadex.mibc.library.util.Logger;
import com.ralsadex.mibc.library.internal.InitService;
import com.ralsadex.mibc.library.log.LogHelper;
import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.net.entity.FcmRegisterBuilder;
import com.ralsadex.mibc.library.net.entity.FcmRegisterEntity;

/**
 * Manages Firebase InstanceID.
 * <p>
 *
 */
public class FirebaseInstanceIdServiceWrapper extends FirebaseInstanceIdService {

    private static final String TAG = FirebaseInstanceIdServiceWrapper.class.getName();

    @Override
    public void onTokenRefresh() {

        try {
            super.onTokenRefresh();

            Logger.info(TAG, "donTokenRefresh");

            FirebaseOptions options = InitService.loadOptions(this);

            if (null == options) {
                options = FirebaseApp.getInstance().getOptions();
            }

            String refreshedToken = FirebaseInstanceId.getInstance().getToken(options.getGcmSenderId(), "FCM");
            // The second getToken() call exists only as a log argument, and Java evaluates it even
            // when Logger is not printing.
            Logger.info(TAG, "default token: %s  ,  getToken : %s", refreshedToken, FirebaseInstanceId.getInstance().getToken());

            if (!TextUtils.isEmpty(refreshedToken)) {

                sendTokenToServer(refreshedToken, options);
            }

        } catch (Exception e) {

            Log.w(TAG, Log.getStackTraceString(e));
            LogHelper.logFailure(this, -1, "sdklog", 101, e);
        }
    }

    /**
     * Send the token to push server.
     *
     * @param accessToken the access Token.
     */
    private void sendTokenToServer(String accessToken, FirebaseOptions options) {

        Logger.info(TAG, "refresh  token : %s ", accessToken);
        FcmRegisterEntity registerEntity = new FcmRegisterBuilder()
                .setToken(accessToken)
                .setAppId(options.getApplicationId())
                .collectDeviceInfo(this)
                .build();
        PushNetwork.getInstance().registerFcmToken(this, registerEntity);

    }
}
