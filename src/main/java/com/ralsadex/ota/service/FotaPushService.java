package com.ralsadex.ota.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.SystemUpdatesActivity;
import com.ralsadex.ota.aota.AotaDownloadManager;
import com.ralsadex.ota.model.AppDetail;
import com.ralsadex.ota.model.AppUpdateInfo;
import com.ralsadex.ota.network.AppApi;
import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.network.StringConverterFactory;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.InstalledPackageManager;

import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Handles push intents for one package by loading the app list and notifying about that package's
 * update.
 */
public class FotaPushService extends IntentService
{
  static final String TAG = FotaPushService.class.getSimpleName();

  public FotaPushService() {
    super(TAG);
  }

  public void onCreate()
  {
    super.onCreate();
    Logger.info(TAG, "FotaPushService onCreate");
  }

  public void onDestroy()
  {
    super.onDestroy();
    Logger.info(TAG, "FotaPushService onDestroy");
  }

  protected void onHandleIntent(Intent paramIntent) {
    if (paramIntent != null) {
      String str = paramIntent.getAction();
      Logger.info(TAG, " pushService onHandleIntent --  " + str);
      // Only action "4" is handled, and nothing is done while OtaApp.updateMode is 2.
      if (((!(str.equals("4"))) || (OtaApp.updateMode == 2)))
        return;
      String str1 = paramIntent.getStringExtra("PackageName");
      // A push without a package name is ignored.
      if (str1 != null)
        fetchUpdateForPackage(str1, this);
    }
  }

  private void fetchUpdateForPackage(String paramString, Context paramContext)
  {
    // The loader gets this service, the context and the package name to act on the result.
    AotaDownloadManager.getInstance().loadAppList(true, new LocalUpdateLoader(this, paramContext, paramString));
  }

  final void showNotification(Context paramContext, Bitmap paramBitmap, AppUpdateInfo paramAppUpdateInfo) {
    Logger.info(TAG, "showNotification ");
    Intent localIntent = new Intent(paramContext, SystemUpdatesActivity.class);
    localIntent.putExtra("appinfoFromDb", paramAppUpdateInfo);
    localIntent.setAction("com.ralsadex.ota.action.VIEW_APP");
    PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, (int)paramAppUpdateInfo.getAppId(), localIntent, 268435456);
    NotificationManager localNotificationManager = (NotificationManager)getSystemService("notification");

    NotificationCompat.Builder localBuilder = new NotificationCompat.Builder(paramContext);
    localBuilder.setSmallIcon(2130837642).setContentTitle(getString(2131231068)).setContentText(paramAppUpdateInfo.appName).setAutoCancel(true).setContentIntent(localPendingIntent).setStyle(new android.support.v4.app.NotificationCompat.BigPictureStyle().setSummaryText(paramAppUpdateInfo.appName).bigPicture(paramBitmap).setBigContentTitle(getString(2131231068)));
    Notification localNotification = localBuilder.build();
    // The app id, cast to int, is the notification id, so a newer notification for the same app
    // replaces the older one.
    localNotificationManager.notify((int)paramAppUpdateInfo.getAppId(), localNotification);
    // The bitmap is recycled here; callers must not use it after this call.
    if (!paramBitmap.isRecycled())
      paramBitmap.recycle();
    Logger.info(TAG, "showNotification success");
  }

  /**
   * Asks for the app detail by id and device language without blocking; AppDetailCallback handles
   * the reply.
   */
  final void loadBigImage(Context paramContext, AppUpdateInfo paramAppUpdateInfo) {
    Logger.info(TAG, "getBigImagePath");
    AppDetail localAppDetail = new AppDetail();
    Retrofit localRetrofit = new Retrofit.Builder().client(HttpHelper.INSTANCE.getHttpClient()).addConverterFactory(StringConverterFactory.create()).baseUrl("https://updates.example/api/app/").build();
    StringBuilder localStringBuilder = new StringBuilder();
    // Appending the long id to "" gives its decimal text, e.g. 42 becomes "42".
    String str1 = localStringBuilder.append("").append(paramAppUpdateInfo.getAppId()).toString();
    Call call = localRetrofit.create(AppApi.class).getAppDetail(str1, OtaUtils.getLanguage());
    call.enqueue(new AppDetailCallback(this, paramContext, localAppDetail, paramAppUpdateInfo));

  }

  /**
   * Linear scan of installed packages: true on the first exact name match, false when none matches
   * or the list is empty.
   */
  final boolean isPackageInstalled(Context context, String s)
  {
    List pkginfolist=InstalledPackageManager.getInstance(context).getInstalledPackages();
    Iterator iterator=pkginfolist.iterator();
    PackageInfo pkginfo;
    do{
      if(!iterator.hasNext())
      {
        return false;
      }
      pkginfo=(PackageInfo)iterator.next();
    }while(!pkginfo.packageName.equals(s));
    return true;

  }
}
