/*
 * Turns OTA broadcast actions into work: it opens a dialog activity or a system alert dialog, asks
 * FirmwarePresenter for an update check, starts AppUpdateService, or reports the device location
 * once. The location report runs on a ReportLocationThread because its Retrofit call is
 * synchronous. The pref_first_time_send_location preference is shared between onReceive, which
 * only sends while it is true, and the thread, which clears it after a 200, 204 or 404 response.
 */
package com.ralsadex.ota.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.ralsadex.ota.R;
import android.view.WindowManager;

import com.ralsadex.ota.DialogActivity;
import com.ralsadex.ota.OtaApp;
import com.ralsadex.ota.network.CheckApi;
import com.ralsadex.ota.network.HttpHelper;
import com.ralsadex.ota.firmware.presentation.FirmwarePresenter;
import com.ralsadex.ota.service.AppUpdateService;
import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles the com.ralsadex.ota actions POSTPONE, AUTO_REGISTER, NEW_VERSION, LOCATION_INFO,
 * AUTO_CHECK and AUTO_UPDATE. Other actions do nothing.
 */
public class ActionReceiver extends BroadcastReceiver {
	/**
	 * Static and replaced with OtaUtils.getCheckHost() on every report run before it is used, so
	 * this initial value holds only until the first report.
	 */
	private static String host = "update-master.example";
	@Override
	public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();
       Logger.debug("ActionReceiver", "action :" + action);
       // Read for every action but used only by LOCATION_INFO; each is null when its extra is
       // absent.
       String longitude = intent.getStringExtra("Longitude");
       String latitude = intent.getStringExtra("Latitude");
       SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
       settings.getInt("pref_update_check_interval", OtaUtils.getDefaultCheckInterval());
       if ("com.ralsadex.ota.action.POSTPONE".equals(action) ) {
          Intent i = new Intent(context, DialogActivity.class);
          // A receiver's context is not an activity, so starting one needs a new task.
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.putExtra("extra_dialog_type", 2);
          context.startActivity(i);
       } else if("com.ralsadex.ota.action.AUTO_REGISTER".equals(action)) {
           // nothing to do on auto register
       } else if("com.ralsadex.ota.action.NEW_VERSION".equals(action)) {
           AlertDialog dialog = new AlertDialog.Builder(context,R.style.Base_Theme_AppCompat_Light_Dialog_Alert)
                   .setTitle(R.string.pop_title_attention).setMessage(R.string.new_software)
                   .setNegativeButton(R.string.ok, null).setCancelable(true).create();
           // With no activity window to attach to, the dialog is given the system alert window
           // type so it can be shown from a receiver.
           dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
           dialog.show();
       } else if("com.ralsadex.ota.action.LOCATION_INFO".equals(action)) {
           // Defaults to true, so the first LOCATION_INFO broadcast reports. Only a successful run
           // of the thread turns it off.
           if (settings.getBoolean("pref_first_time_send_location",true)) {
               Logger.debug("ActionReceiver", "report user location info ");
               new ReportLocationThread(context,longitude,latitude).start();
           }
       } else if ("com.ralsadex.ota.action.AUTO_CHECK".equals(action)) {
           FirmwarePresenter.getInstance().checkUpdate(context, false);
       } else if ("com.ralsadex.ota.action.AUTO_UPDATE".equals(action)) {
           context.startService(new Intent(context, AppUpdateService.class));
       }
	}

   /**
    * A non-static inner thread that holds the receiver's context and the two coordinates it was
    * given.
    */
   class ReportLocationThread extends Thread {
        private Context context;
        private String longitude;
        private String latitude;

        public ReportLocationThread(Context context,String longitude,String latitude) {
            this.context = context;
            this.longitude = longitude;
            this.latitude = latitude;
        }

        @Override
        public void run() {
            // Query parameters for the check request. rtd is 2 on a rooted device and 1 otherwise,
            // chnl is 2 on Wi-Fi and 1 otherwise, and ckot is 2 only when OtaApp.updateMode is 2.
            // mode, type, cltp and cktp are fixed.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id",OtaUtils.getDeviceId(context));
            params.put("curef", OtaUtils.getCuref());
            params.put("fv",OtaUtils.getFirmwareVersion());
            params.put("mode","2");
            params.put("type","Firmware");
            params.put("cltp","10");
            params.put("cktp","1");
            params.put("rtd",OtaUtils.isRooted()?"2":"1");
            params.put("chnl",OtaUtils.isWifiConnected(context) ?"2":"1");
            params.put("lng",longitude);
            params.put("lat",latitude);
            params.put("ckot",OtaApp.updateMode == 2?"2":"1");
            host = OtaUtils.getCheckHost();
            String baseUrl = "https://" + host + "/";
            // Builds a new Retrofit instance on each run over the HTTP client shared through
            // HttpHelper.INSTANCE.
            CheckApi checkApi = new Retrofit.Builder().client(HttpHelper.INSTANCE.getHttpClient()).baseUrl(baseUrl).build().create(CheckApi.class);
            String requestId = OtaUtils.getRequestId(context);
            // Any exception, such as a network failure, is dropped and leaves the preference true,
            // so a later LOCATION_INFO broadcast sends again.
            try {
                Call<?> call = checkApi.checkUpdate(requestId,params);
                Response<?> response = call.execute();
                int statusCode = response.code();
                Logger.verbose("ActionReceiver", "httpGetForCheck statusCode   = " + statusCode);
                // Any other status also leaves the preference set, so the report is retried on the
                // next broadcast.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        settings.edit().putBoolean("pref_first_time_send_location", false).apply();
                        break;
                }

            } catch (Exception e) {
                ;
            }
        }
    }
}
