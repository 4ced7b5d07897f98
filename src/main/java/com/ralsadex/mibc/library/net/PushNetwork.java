/*
 * Sends the push SDK's HTTP traffic: it fetches Firebase options for a package, saves an FCM
 * registration, posts logs and downloads images. HttpURLConnection requests go through
 * openConnection, which resolves relative paths against ServerConfig.BASE_URL, installs the SNI
 * socket factory and hostname verifier for https, and sets 5-second timeouts. Callers then set the
 * method and body, read the JSON reply with readJson, and close everything in finally. OkHttp
 * requests to CLOUD_ADDRESS + REPORT_URL go through postJson or the offline sender; each builds a
 * fresh client into the shared client field and wraps the body with wrapGzipBody. Failures are
 * logged and swallowed, so no public method throws for network errors.
 */
package com.ralsadex.mibc.library.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseOptions;
import com.ralsadex.mibc.library.util.Logger;
import com.ralsadex.mibc.library.log.LogHelper;
import com.ralsadex.mibc.library.net.entity.FcmRegisterEntity;
import com.ralsadex.mibc.library.net.entity.PushActionEntity;
import com.ralsadex.mibc.library.net.entity.PushLogEntity;
import com.ralsadex.mibc.library.net.entity.PushMsgEntity;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务相关的网络请求：添加或更新FCM Token；推送日志上报
 */
public class PushNetwork {

    private static final String TAG = PushNetwork.class.getSimpleName();

    /**
     * CLOUD_URL is sent as the Host header on OkHttp requests, while CLOUD_ADDRESS + REPORT_URL
     * supplies the URL those requests actually connect to.
     */
    private static final String CLOUD_URL = "push-log.example";
    private static final String CLOUD_ADDRESS = "https://push-log-gateway.example";
    private static final String REPORT_URL = "/api/log";

    /**
     * Eagerly created singleton returned by getInstance; the package-private constructor lets
     * tests build separate instances.
     */
    private static final PushNetwork INSTANCE = new PushNetwork();
    public static final MediaType MEDIA_TYPE_GZIP= MediaType.parse("application/gzip");

    /**
     * Within this class every OkHttp call first assigns a fresh client from createClient to this
     * field, so the initial instance is never used for a request here.
     */
    OkHttpClient client = new OkHttpClient();


    public static PushNetwork getInstance() {
        return INSTANCE;
    }

    @VisibleForTesting
    PushNetwork() {
    }

    /**
     * Reads the stream to its end in 1 KB chunks, decodes the bytes with the platform default
     * charset and parses one JSON object; an empty body or a top-level array throws JSONException
     * into the caller's catch. The input stream is left open for the caller's finally block.
     */
    private JSONObject readJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        String json = bos.toString();
        bos.close();
        return new JSONObject(json);
    }

    /**
     * Closes the given {Closeable}s silently.
     *
     * @param closeables Closeable
     */
    private void closeQuietly(Closeable... closeables) {
        // A single try wraps the loop, so an IOException from one close ends it; callers pass out
        // before in.
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            // No-Op
        }
    }

    /**
     * Helper method which opens Http/Https connection
     */
    private HttpURLConnection openConnection(String path) throws IOException {
        // Any path starting with "http", which covers https, is used as given; others, such as
        // "/api/v1/log/save", are appended to ServerConfig.BASE_URL.
        if (!path.startsWith("http")) {
            path = ServerConfig.BASE_URL + path;
        }
        URL url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // If building the socket factory or verifier throws, the exception is swallowed and the
        // connection keeps whatever factory and verifier it already had.
        try {
            if (path.startsWith("https")) {
                SniSocketFactory sslFactory = createSslFactory(true);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory);
                ConnectionHostnameVerifier hostnameVerifier = new ConnectionHostnameVerifier(this);
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
        } catch (Exception e) {
            // no-op
        }
        connection.setRequestProperty("Cache-Control", "no-cache");
        // Both timeouts are 5 seconds; fetchBitmap raises the read timeout to 10 seconds after
        // this returns.
        connection.setConnectTimeout(5 * 1000);
        connection.setReadTimeout(5 * 1000);
        connection.setDoInput(true);

        return connection;

    }

    /**
     * Builds a TLSv1 context initialised with null arguments, which JSSE treats as the default key
     * managers, trust managers and random source. Setup failures surface as
     * IllegalArgumentException, which openConnection swallows.
     */
    private SniSocketFactory createSslFactory(boolean sslSniEnable) {
        SSLContext sslContext;
        try {
            sslContext = SSLContext.getInstance("TLSv1");
            sslContext.init(null, null, null);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        } catch (KeyManagementException e) {
            throw new IllegalArgumentException(e);
        }
        return new SniSocketFactory(sslContext.getSocketFactory(), sslSniEnable);
    }

    /**
     * @param appId appId -> package name
     * @return config
     */
    public FirebaseOptions fetchFirebaseConfig(String appId) {
        // Requests the config for the package and returns null on a non-200 status, on any network
        // or parse exception, or when no client entry matches.
        Logger.info(TAG, "fetch appId: %s", appId);
        HttpURLConnection connection = null;
        InputStream in = null;

        try {
            connection = openConnection("/api/v1/app/config?packageName=" + appId);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            int code = connection.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    in = connection.getInputStream();
                    break;
                default:
                    Logger.error(TAG, "FETCH FIREBASE CONFIG FAILED: status code is %d", code);
                    // The early return still runs the finally block, so the connection is
                    // disconnected.
                    return null;
            }

            JSONObject result = readJson(in);
            Logger.info(TAG, "fetch firebase config result: %s ", result);

            // The data field may arrive either as a nested object or as a string holding JSON;
            // getJSONObject throws on the string form, so the catch reparses that string.
            JSONObject data;
            try {
                data = result.getJSONObject("data");
            } catch (Exception e) {
                data = new JSONObject(result.getString("data"));
            }

            FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
            JSONObject projectInfo = data.getJSONObject("project_info");
            // project_number is required, because getString throws when it is absent, while
            // firebase_url and storage_bucket fall back to empty strings through optString.
            builder.setGcmSenderId(projectInfo.getString("project_number"))
                    .setDatabaseUrl(projectInfo.optString("firebase_url"))
                    .setStorageBucket(projectInfo.optString("storage_bucket"));
            JSONArray clients = data.getJSONArray("client");
            int size = clients.length();
            for (int i = 0; i < size; i++) {
                JSONObject client = clients.getJSONObject(i);
                JSONObject clientInfo = client.getJSONObject("client_info");
                String packageName = clientInfo.getJSONObject("android_client_info").getString("package_name");
                // Matching ignores case, so an appId of com.a.b selects a client whose
                // package_name is COM.A.B; the first match wins and later entries are not read.
                if (appId.equalsIgnoreCase(packageName)) {
                    builder.setApplicationId(clientInfo.getString("mobilesdk_app_id"));
                    // Only the first api_key entry's current_key is used; when the array or its
                    // first element is missing, no API key is set on the builder.
                    JSONArray apiKeys = client.optJSONArray("api_key");
                    if (apiKeys != null) {
                        JSONObject apiKey = apiKeys.optJSONObject(0);
                        if (apiKey != null) {
                            builder.setApiKey(apiKey.optString("current_key"));
                        }
                    }
                    return builder.build();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * 添加或更新Fcm Token
     *
     * @param entity {FcmRegisterEntity}
     */
    public void registerFcmToken(Context context, FcmRegisterEntity entity) {
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        Logger.info(TAG, "FcmRegisterEntity  entity : %s ", entity.toString());
        try {
            connection = openConnection("/api/v1/push/registration/save");

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            out = connection.getOutputStream();
            // The exact JSON sent is kept so that its hash can be stored once the server confirms
            // the registration.
            String json  = entity.toJson();
            out.write(json.getBytes());
            out.flush();

            int code = connection.getResponseCode();
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    in = connection.getInputStream();
                    JSONObject result = readJson(in);
                    // Registration counts as successful only when the HTTP status is 200 and the
                    // body's code field reads "200". optString turns a numeric 200 into "200", and
                    // a missing field gives "", which yields false.
                    boolean tokenRegister = "200".equalsIgnoreCase(result.optString("code", ""));
                    // On failure nothing is written, so any previously stored hash stays in place.
                    saveRegistrationCode(context, tokenRegister, json);
                    Logger.info(TAG, "register token result: %s", result);
                    break;
                default:
                    Logger.error(TAG, "REGISTER TOKEN FAILED: status code is %d", code);
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, Log.getStackTraceString(e));
            // Only exceptions are reported through LogHelper; a non-200 status is just logged
            // above.
            LogHelper.logFailure(context, -1, "sdklog", 101, e);
        } finally {
            closeQuietly(out, in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 注册成功时保存所提交内容的哈希值
     */
    private void saveRegistrationCode(Context context, boolean tokenRegister, String json) {
        // Replaces any earlier value under SPF_KEY_TOKEN_REGISTRATION_CODE; apply writes to disk
        // asynchronously.
        if (tokenRegister && json != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.ralsadex.push.library", Context.MODE_PRIVATE);
            sharedPreferences.edit().putInt("SPF_KEY_TOKEN_REGISTRATION_CODE", json.hashCode()).apply();
        }
    }

    /**
     * 上报日志
     *
     * @param log      {PushLogEntity}
     */
    public void reportLog(PushLogEntity log) {
        InputStream in = null;
        OutputStream out = null;
        HttpURLConnection connection = null;
        if (null!=log){
            Logger.info(TAG, "send push log : %s", log.toString());
        }
        try {
            // Logs whose type is exactly "sdklog" go to the SDK endpoint; every other type,
            // including null, goes to /api/v1/log/save.
            if (!"sdklog".equals(log.getType())){
                connection = openConnection("/api/v1/log/save");
            }else{
                connection = openConnection("/api/v1/log/sdk/save");
            }

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            out = connection.getOutputStream();
            out.write(log.toJson().getBytes());
            out.flush();

            int code = connection.getResponseCode();

            // The reply body is read and logged only on 200; other statuses end silently, with no
            // retry.
            switch (code) {
                case HttpURLConnection.HTTP_OK:
                    in = connection.getInputStream();
                    JSONObject result = readJson(in);
                    Log.i(TAG, "log report result: " + result);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        } finally {
            closeQuietly(out, in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void reportPushMsg(PushMsgEntity pushMsgEntity, Context context) {
        try {

            String reportUrl = CLOUD_ADDRESS + REPORT_URL;
            Log.d(TAG, "pushMsg : " + reportUrl);
            // postJson throws IOException only for transport failures; a non-200 reply is merely
            // logged inside it, so it never reaches these catches.
            postJson(reportUrl, pushMsgEntity.toJson());
        } catch (JSONException e) {
            Log.d(TAG, "pushMsg:JSONException" + e.toString());
        } catch (IOException e) {
            Log.d(TAG, "pushMsg:IOException" + e.toString());

        }
    }

    public void reportPushAction(PushActionEntity actionEntity) {
        try {

            String reportUrl = CLOUD_ADDRESS + REPORT_URL;
            Log.d(TAG, "pushAction : " + reportUrl);
            // Posts to the same endpoint as reportPushMsg, and its failures are handled the same
            // way.
            postJson(reportUrl, actionEntity.toJson());
        } catch (JSONException e) {
            Log.d(TAG, "pushAction:JSONException" + e.toString());
        } catch (IOException e) {
            Log.d(TAG, "pushAction:IOException" + e.toString());
        }

    }

    /**
     * 在后台线程逐条上报以“|”分隔的离线日志，完成后清空缓存
     */
    public void sendOfflineLogs(final String offlineLogs, final Context context) {

        // A new thread is started for every call, so concurrent calls each send their own batch
        // and each reassign the shared client field.
        class OfflineLogSender extends Thread{

            @Override
            public void run() {
                try {
                    // Without a "|" the whole string is one log, so "a" sends one request;
                    // otherwise it is split, so "a|b|c" sends three. String.split drops trailing
                    // empties, so "a|b|" yields two, but it keeps leading ones, so "|a" sends an
                    // empty body first.
                    if(!offlineLogs.contains("|")){

                        String[] logs = {offlineLogs};
                        for(String log:logs){
                            client = createClient();
                            Logger.info(TAG, "offline log = %s ", log);
                            RequestBody gzip = RequestBody.create(MEDIA_TYPE_GZIP, log);
                            Request request = new Request.Builder().header("Host",CLOUD_URL)
                                    .addHeader("Connection","Keep-Alive")
                                    .addHeader("Accept-Encoding","gzip")
                                    .addHeader("Content-Encoding","gzip")
                                    .url(CLOUD_ADDRESS + REPORT_URL)
                                    .post(wrapGzipBody(gzip)).build();
                            // Only exceptions count as failure: the status code is logged and the
                            // response is closed whatever its value, so a 500 reply still lets the
                            // loop continue.
                            Response response= client.newCall(request).execute();
                            Logger.info(TAG, "offline log response code= %d ", response.code());
                            response.close();
                        }
                    }else{
                        String[] logs = offlineLogs.split("\\|");
                        for(String log:logs){
                            client = createClient();
                            Logger.info(TAG, "offline log = %s ", log);
                            RequestBody gzip = RequestBody.create(MEDIA_TYPE_GZIP, log);
                            Request request = new Request.Builder().header("Host",CLOUD_URL)
                                    .addHeader("Connection","Keep-Alive")
                                    .addHeader("Accept-Encoding","gzip")
                                    .addHeader("Content-Encoding","gzip")
                                    .url(CLOUD_ADDRESS + REPORT_URL)
                                    .post(wrapGzipBody(gzip)).build();
                            Response response= client.newCall(request).execute();
                            Logger.info(TAG, "offline log response code= %d ", response.code());
                            response.close();
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, Log.getStackTraceString(e));
                    // Returning here skips the clear below, so the whole cached string, including
                    // entries already sent, stays stored.
                    return;
                }
                // This runs only after every entry was sent without an exception. It uses the
                // default preferences, not the file that saveRegistrationCode writes.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                edit.putString("KEY_ACTION_REPORT_CONTEXT", "").apply();
            }
        }
        new OfflineLogSender().start();
    }


    /**
     * 富媒体加载图片
     * @param url 图片地址
     * @return 图片，失败时为null
     */
    public Bitmap fetchBitmap(String url) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            // A null or empty url skips the request entirely and falls through to return null.
            if (!TextUtils.isEmpty(url)) {
                connection = openConnection(url);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "image/*");
                // Image bodies get a 10-second read timeout instead of the 5 seconds set by
                // openConnection.
                connection.setReadTimeout(10 * 1000);
                int code = connection.getResponseCode();
                switch (code) {
                    case HttpURLConnection.HTTP_OK:
                        in = connection.getInputStream();
                        // decodeStream returns null when the bytes are not a decodable image. The
                        // finally block still closes the stream and disconnects before the bitmap
                        // reaches the caller.
                        return BitmapFactory.decodeStream(in);
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        } finally {
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private void postJson(String baseUrl, String json) throws IOException {
        Log.d(TAG,"post ==================================");
        client = createClient();
        RequestBody gzip = RequestBody.create(MEDIA_TYPE_GZIP, json);
        // Host is overridden with CLOUD_URL, and the body goes through wrapGzipBody to match the
        // Content-Encoding header.
        Request request = new Request.Builder().header("Host",CLOUD_URL).addHeader("Connection","Keep-Alive").addHeader("Accept-Encoding","gzip").addHeader("Content-Encoding","gzip").url(baseUrl).post(wrapGzipBody(gzip)).build();
        // Try-with-resources closes the response. The status is only logged, so callers learn of
        // failure only through an IOException from execute.
        try (Response response = client.newCall(request).execute()) {
            if(response.code()!=200){
                Log.d(TAG,"responseCode =: "+ response.code());
            }else{
                Log.d(TAG,"responseCode =: "+ response.code());
            }
        }
    }

    /**
     * Returns a new client with 5000 ms connect, write and read timeouts on every call, so no
     * connection pool is shared between requests.
     */
    private static OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        try {
            builder.connectTimeout(5000, TimeUnit.MILLISECONDS).writeTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return builder.build();
    }

    private RequestBody wrapGzipBody(RequestBody body) {
        // Every OkHttp post in this class sends its body through this GzipRequestBody wrapper,
        // which is given this instance.
        return new GzipRequestBody(this, body);
    }
}
