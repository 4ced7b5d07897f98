package com.ralsadex.ota.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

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

/**
 * Sends stored report rows on a background thread, deletes those the server answered with 200 or
 * 400, then stops itself.
 */
public class LogReportService extends Service
{
  /**
   * Static, so every service instance reuses the one thread and looper instead of starting
   * another.
   */
  static HandlerThread reportThread = null;
  private static final String[] REPORT_COLUMNS = new String[] { "_id", "param", "origin" };

  private LogReportHandler handler;

  public void onCreate()
  {
    if (reportThread == null) {
      reportThread = new HandlerThread("LogReportService", 10);
      reportThread.start();
    }
    Looper looper = reportThread.getLooper();
    handler = new LogReportHandler(this, looper);
  }

  final void reportPendingLogs() {
    ContentResolver localContentResolver = getContentResolver();
    String[] arrayOfString = REPORT_COLUMNS;

    Cursor localCursor = localContentResolver.query(Ota.Report.CONTENT_URI, arrayOfString, null, null, null);
    if (localCursor != null) {
      try {
        String str1;
        String str2;
        // The loop runs getCount times from the first row; an empty cursor gives no iterations.
        localCursor.moveToFirst();
        int i = localCursor.getCount();
        for (int j = 0; j < i; ++j) {
          long l = localCursor.getLong(0);
          String str5 = localCursor.getString(1);
          int k = localCursor.getInt(2);
          str1 = "https://updates.example/api/app/";
          str2 = "newAppLog";
          // Origin 0 goes to notify_new.php on the report host; any other origin goes to newAppLog
          // on the app API.
          if (k == 0) {
            str1 = "https://" + OtaUtils.getReportHost() + "/";
            str2 = "notify_new.php";
          }
          // Each send is synchronous, so rows go out one at a time in cursor order.
          sendReport(str1, str2, str5, l, k);
          localCursor.moveToNext();
        }
      }
      finally {
        localCursor.close();
      }
    }
  }

  private void sendReport(String paramString1, String paramString2, String paramString3, long paramLong,int paramInt)
  {
    try
    {
      Response response = null;

      // Origin 0 posts form fields from parseParams with the regular client; others post a
      // LogRequestBody with the public client.
      if (paramInt == 0) {
          Retrofit localObject2 = new Retrofit.Builder().client(HttpHelper.INSTANCE.getHttpClient()).baseUrl(paramString1).build();
          Call localObject3 = ((PostApi)localObject2.create(PostApi.class)).postForm(paramString2, OtaUtils.getRequestHeader(this), parseParams(paramString3));
          response = localObject3.execute();
      }else{
          Retrofit localObject2 = new Retrofit.Builder().client(HttpHelper.INSTANCE.getPublicHttpClient()).baseUrl(paramString1).build();
          Call localObject3 = ((PostApi)localObject2.create(PostApi.class)).postJson(paramString2, OtaUtils.getRequestHeader(this), new LogRequestBody(this, paramString3));
          response = localObject3.execute();

      }
      if (response == null) {
        return;
      }

      int i = response.code();
      ResponseBody errorBody = response.errorBody();
      String str1 = response.message();
      StringBuilder localObject1 = new StringBuilder();
      localObject1 = localObject1.append("logReport =").append(paramString1).append(paramString2).append("\nreportContent= ").append(paramString3).append("\nstatusCode= ").append(i).append("\nmsg= ").append(str1);
      if (errorBody != null)
        localObject1 = localObject1.append("\n error= ").append(errorBody.string());
      Logger.verbose("LogReportService", localObject1.toString());
      // Only 200 and 400 delete the row; other codes and IOExceptions keep it for the next pass.
      switch (i) {
      case 200:
      case 400:
        getContentResolver().delete(ContentUris.withAppendedId(Ota.Report.CONTENT_URI, paramLong), null, null);
      }
    } catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
  }

  /**
   * Turns a JSON object, or the first object of a JSON array, into fields in key order, e.g.
   * [{"a":1}] gives a="1". Bad JSON yields the fields read so far, possibly none.
   */
  private LinkedHashMap<String, String> parseParams(String paramString) {
    LinkedHashMap localLinkedHashMap = new LinkedHashMap();
    try {
      Object localObject;
      if (paramString.startsWith("["))
        localObject = new JSONArray(paramString).getJSONObject(0);
      else {
        localObject = new JSONObject(paramString);
      }
      Iterator localIterator = ((JSONObject)localObject).keys();
      while (localIterator.hasNext()) {
        String str = (String)localIterator.next();
        localLinkedHashMap.put(str, ((JSONObject)localObject).getString(str));
      }
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
    return localLinkedHashMap;
  }

  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    // Each start queues one report pass on the shared thread.
    handler.sendEmptyMessage(0);
    return 2;
  }
}
