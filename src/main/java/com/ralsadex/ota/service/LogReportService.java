/*
 * Uploads queued report rows from the provider. A row is deleted when the server answers 200 or
 * 400. Each start posts a message to a handler on one shared background thread. That handler reads
 * every row, sends each one as a form or as JSON depending on its origin, then stops the service.
 * Calls block on that thread, so rows are sent one after another.
 */
package com.ralsadex.ota.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.network.PostApi;
import com.ralsadex.ota.provider.Ota;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LogReportService extends Service
{
  /**
   * Static, so a later service instance reuses the same thread instead of starting another.
   */
  static HandlerThread reportThread = null;
  /**
   * The order matters, because the loop reads id, param and origin by indexes 0, 1 and 2.
   */
  private static final String[] REPORT_COLUMNS = new String[] { "_id", "param", "origin" };

  private LogReportHandler handler;

  public void onCreate()
  {
    if (reportThread == null) {
      reportThread = new HandlerThread("LogReportService", Process.THREAD_PRIORITY_BACKGROUND);
      reportThread.start();
    }
    Looper looper = reportThread.getLooper();
    handler = new LogReportHandler(this, looper);
  }

  final void reportPendingLogs() {
    ContentResolver resolver = getContentResolver();

    Cursor cursor = resolver.query(Ota.Report.CONTENT_URI, REPORT_COLUMNS, null, null, null);
    if (cursor != null) {
      try {
        String baseUrl;
        String path;
        // The loop runs getCount times from the first row, so an empty cursor sends nothing.
        cursor.moveToFirst();
        int count = cursor.getCount();
        for (int i = 0; i < count; ++i) {
          long id = cursor.getLong(0);
          String param = cursor.getString(1);
          int origin = cursor.getInt(2);
          baseUrl = "https://updates.example/api/app/";
          path = "newAppLog";
          // Origin 0 rows go to notify_new.php on the report host. Any other origin goes to
          // newAppLog.
          if (origin == 0) {
            baseUrl = "https://" + OtaUtils.getReportHost() + "/";
            path = "notify_new.php";
          }
          sendReport(baseUrl, path, param, id, origin);
          cursor.moveToNext();
        }
      }
      finally {
        cursor.close();
      }
    }
  }

  private void sendReport(String baseUrl, String path, String param, long id,int origin)
  {
    try
    {
      Response response = null;

      // Origin 0 uses the regular client with form fields parsed from the stored JSON. Other
      // origins use the public client and wrap the raw param in LogRequestBody.
      if (origin == 0) {
          Retrofit retrofit = new Retrofit.Builder().client(HttpHelper.INSTANCE.getHttpClient()).baseUrl(baseUrl).build();
          Call call = retrofit.create(PostApi.class).postForm(path, OtaUtils.getRequestHeader(this), parseParams(param));
          // execute blocks until the response arrives, on the report thread.
          response = call.execute();
      }else{
          Retrofit retrofit = new Retrofit.Builder().client(HttpHelper.INSTANCE.getPublicHttpClient()).baseUrl(baseUrl).build();
          Call call = retrofit.create(PostApi.class).postJson(path, OtaUtils.getRequestHeader(this), new LogRequestBody(this, param));
          response = call.execute();

      }
      if (response == null) {
        return;
      }

      int statusCode = response.code();
      ResponseBody errorBody = response.errorBody();
      String message = response.message();
      StringBuilder log = new StringBuilder();
      log.append("logReport =").append(baseUrl).append(path).append("\nreportContent= ").append(param).append("\nstatusCode= ").append(statusCode).append("\nmsg= ").append(message);
      if (errorBody != null)
        log.append("\n error= ").append(errorBody.string());
      Logger.verbose("LogReportService", log.toString());
      // Only 200 and 400 delete the row. Other codes, and IOExceptions, leave it queued for the
      // next run.
      switch (statusCode) {
      case 200:
      case 400:
        getContentResolver().delete(ContentUris.withAppendedId(Ota.Report.CONTENT_URI, id), null, null);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private LinkedHashMap<String, String> parseParams(String json) {
    LinkedHashMap<String, String> params = new LinkedHashMap<>();
    try {
      JSONObject object;
      // A JSON array contributes only its first object. For example, [{"a":1},{"b":2}] yields
      // a="1", since getString turns numbers into text.
      if (json.startsWith("["))
        object = new JSONArray(json).getJSONObject(0);
      else {
        object = new JSONObject(json);
      }
      Iterator<String> keys = object.keys();
      while (keys.hasNext()) {
        String key = keys.next();
        params.put(key, object.getString(key));
      }
    } catch (JSONException e) {
      // On a JSON error, the map returned is empty or holds the keys read before the failure, and
      // that map is still sent.
      e.printStackTrace();
    }
    return params;
  }

  public IBinder onBind(Intent intent)
  {
    return null;
  }

  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // The network work goes to the report thread. START_NOT_STICKY means the system does not
    // restart a killed service on its own.
    handler.sendEmptyMessage(0);
    return START_NOT_STICKY;
  }
}
