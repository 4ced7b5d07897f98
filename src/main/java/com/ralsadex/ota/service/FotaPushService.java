/*
 * Handles push intents on the IntentService worker thread. Action "4" with a package name, outside
 * update mode 2, reloads the app list through a LocalUpdateLoader for that package.
 * LocalUpdateLoader and AppDetailCallback each receive this service, and the helper methods are
 * package-private, so those classes can reach them. loadBigImage requests app detail
 * asynchronously. showNotification posts a big-picture notification that opens the app's page.
 */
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
import com.ralsadex.ota.R;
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

  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      Logger.info(TAG, " pushService onHandleIntent --  " + action);
      // For example, action "4" with update mode 1 goes on to read the package name, while action
      // "4" with mode 2 returns.
      if (((!(action.equals("4"))) || (OtaApp.updateMode == 2)))
        return;
      String packageName = intent.getStringExtra("PackageName");
      if (packageName != null)
        fetchUpdateForPackage(packageName, this);
    }
  }

  private void fetchUpdateForPackage(String packageName, Context context)
  {
    // The loader receives this service, the context and the package name, and the reloaded list is
    // given to it.
    AotaDownloadManager.getInstance().loadAppList(true, new LocalUpdateLoader(this, context, packageName));
  }

  final void showNotification(Context context, Bitmap bigImage, AppUpdateInfo info) {
    Logger.info(TAG, "showNotification ");
    Intent intent = new Intent(context, SystemUpdatesActivity.class);
    intent.putExtra("appinfoFromDb", info);
    intent.setAction("com.ralsadex.ota.action.VIEW_APP");
    // The app id is the request code, and FLAG_CANCEL_CURRENT is set. Each app gets its own
    // pending intent, and an older one for the same app is replaced along with its extras.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)info.getAppId(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    NotificationManager notificationManager = (NotificationManager)getSystemService("notification");

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    builder.setSmallIcon(R.drawable.ic_stat_new_app).setContentTitle(getString(R.string.notification_push_newapp_title)).setContentText(info.appName).setAutoCancel(true).setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(info.appName).bigPicture(bigImage).setBigContentTitle(getString(R.string.notification_push_newapp_title)));
    Notification notification = builder.build();
    // The notification id is also the app id cast to int, so a later notification for the same app
    // replaces this one.
    notificationManager.notify((int)info.getAppId(), notification);
    // The bitmap has already been passed to notify, so it is recycled here to free its memory.
    // bigImage must be non-null.
    if (!bigImage.isRecycled())
      bigImage.recycle();
    Logger.info(TAG, "showNotification success");
  }

  final void loadBigImage(Context context, AppUpdateInfo info) {
    Logger.info(TAG, "getBigImagePath");
    AppDetail detail = new AppDetail();
    // A new Retrofit instance is built for each request, on the shared HTTP client.
    Retrofit retrofit = new Retrofit.Builder().client(HttpHelper.INSTANCE.getHttpClient()).addConverterFactory(StringConverterFactory.create()).baseUrl("https://updates.example/api/app/").build();
    String appId = "" + info.getAppId();
    Call call = retrofit.create(AppApi.class).getAppDetail(appId, OtaUtils.getLanguage());
    // enqueue returns at once. AppDetailCallback gets the still-empty detail object and the info
    // when the response arrives.
    call.enqueue(new AppDetailCallback(this, context, detail, info));

  }

  final boolean isPackageInstalled(Context context, String packageName)
  {
    // Scans the installed packages in order. Returns true at the first exact name match, and false
    // once the iterator runs out, including for an empty list.
    List pkginfolist=InstalledPackageManager.getInstance(context).getInstalledPackages();
    Iterator iterator=pkginfolist.iterator();
    PackageInfo pkginfo;
    do{
      if(!iterator.hasNext())
      {
        return false;
      }
      pkginfo=(PackageInfo)iterator.next();
    }while(!pkginfo.packageName.equals(packageName));
    return true;

  }
}
