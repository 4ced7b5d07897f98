/*
 * Decides when to ask the user for data-collection consent and how to show that prompt, keeping
 * the answer and its counters in default SharedPreferences. checkCollectStatus runs only when a
 * "checkCollect" flag is set and collection is off, then uses a show counter and a timestamp to
 * ask at once, then after 14, 30 and 90 days. showConsentDialog either draws a system-overlay
 * AlertDialog directly, when this app's signing certificate matches the Settings app's, or starts
 * TransprentDialogActivity to host one. checkActionTimes and checkActionReport apply a similar
 * counter-and-timestamp rule to ActionReporter, and the listeners in this package write answers
 * back through setCollectEnabled and logConsentEvent.
 */
package com.ralsadex.faext;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.log.LogHelper;
import com.ralsadex.mibc.library.net.PushNetwork;
import com.ralsadex.mibc.library.util.ActionReporter;
import com.ralsadex.mibc.library.util.Logger;
import com.ralsadex.ota.InformedConsentActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;

public  class ConsentUtils {
    /**
     * Last dialog built by showConsentDialogView; ConsentDialogSpan dismisses it through this
     * field, and each new call dismisses and replaces it.
     */
    static Dialog consentDialog;
    public static String consentPageKey = "HAS_SHOW_CONSENT_PAGE";
    private static boolean defaultEnabled = true;
    private static boolean defaultOn = true;

    private ConsentUtils(){}
    /**
     * Stores the answer under "hawkeye_enable", the same key isCollectEnabled reads.
     */
    public static void setCollectEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hawkeye_enable", enabled).apply();
    }


    public static boolean isCollectEnabled(Context context) {
        // Until setCollectEnabled has run, the result comes from the def_fa_collect_on boolean
        // resource.
        boolean defEnabled = context.getResources().getBoolean(R.bool.def_fa_collect_on);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hawkeye_enable", defEnabled);
    }



    /**
     * NEW_TASK lets a context that is not an activity start the consent screen; any exception from
     * starting it is caught and ignored, so callers see no error.
     */
    public static void openInformedConsent(Context context){
        try{
            Intent intent = new Intent(context, InformedConsentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        catch (Exception e){
        }
    }

    public static void showConsentDialog(Context context,boolean isDelay){
        // Only an app whose signature digest equals the Settings app's draws the overlay dialog
        // itself; otherwise a host activity is started.
        if (!isSignedBySettings(context)) {
            Logger.info("FAExt","showConsentDialog   ACTIVITY");
            Intent intent = new Intent(context, TransprentDialogActivity.class);
            // NEW_TASK is needed because the context may not be an activity; CLEAR_WHEN_TASK_RESET
            // removes this activity if its task is reset.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(intent);
        }else{
            Logger.info("FAExt","showConsentDialog dialog");
            showConsentDialogView(context,false,Gravity.NO_GRAVITY);
        }

    }

    /**
     * Builds and shows the overlay consent dialog; an exception from show or the message set-up is
     * passed to LogHelper.logFailure, not rethrown.
     */
    public static void showConsentDialogView(Context context,boolean isDelay,int gravity){

        // Only one dialog is kept, so ConsentDialogSpan always dismisses the current one.
        if(consentDialog != null){
            consentDialog.dismiss();
            consentDialog = null;
        }
        // API 19 and below get the Holo light dialog theme; later levels get Material light.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                Build.VERSION.SDK_INT <= 19 ? android.R.style.Theme_Holo_Light_Dialog : android
                        .R.style.Theme_Material_Light_Dialog));
        builder.setTitle(R.string.experience_improvement);
        SpannableStringBuilder spannable = buildConsentMessage(context);
        builder.setMessage(spannable);
        builder.setPositiveButton(context.getResources().getString(R.string.str_agree).toUpperCase(),new AcceptClickListener(context));
        builder.setNegativeButton(context.getResources().getString(R.string.str_not_now).toUpperCase(),new RefuseClickListener(context));
        consentDialog = builder.create();
        // Not cancelable, so back presses and outside touches leave it open; only the buttons or
        // the link span close it.
        consentDialog.setCancelable(false);

        // The window type must be set before show(): below Android O the system-alert type, from O
        // on the application-overlay type, which is the overlay type those releases accept for
        // apps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            consentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            consentDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }

        try{
            consentDialog.show();
            logConsentEvent(context,"consent_page_open");
            // Rebuilds the message as the bold body plus a trailing link, replacing the plain
            // message set on the builder once the dialog's views exist after show().
            SpannableStringBuilder messageWithLink = new SpannableStringBuilder("");
            messageWithLink.append(spannable);
            TextView message = (TextView) consentDialog.findViewById(android.R.id.message);
            // The leading space separates the link from the body; the span covers the whole
            // string, space included.
            String linkText = " "+context.getString(R.string.dialog_consent_message_lean_more);
            SpannableString spannableString = new SpannableString(linkText);
            spannableString.setSpan(new ConsentDialogSpan(context), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageWithLink.append(spannableString);
            message.setTextColor(context.getResources().getColor(R.color.dialog_message_color));
            message.setText(messageWithLink);
            // LinkMovementMethod is what lets the ClickableSpan receive taps.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){
            LogHelper.logFailure(context, -1, "sdklog",
                    101, e);
        }
    }

    /**
     * Formats dialog_consent_message with the app label and bolds that label; each call returns a
     * new builder that callers may append to.
     */
    public static SpannableStringBuilder buildConsentMessage(Context context){

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        String appName = "";
        try{
            PackageManager pm = context.getPackageManager();
            ApplicationInfo i = pm.getApplicationInfo(context.getPackageName(), 0);
            appName += pm.getApplicationLabel(i);
        }catch(Exception e){
            e.printStackTrace();
        }
        String message = context.getString(R.string.dialog_consent_message,appName);
        // The bold range starts where the label first appears; for example, a label "Notes" at
        // index 12 bolds characters 12 to 17.
        int start = message.indexOf(appName);
        SpannableString spannable = new SpannableString(message);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start+appName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannable);
        return builder;
    }

    /**
     * False unless true has been stored under "checkCollect"; while it is false,
     * checkCollectStatus returns without doing anything.
     */
    private static boolean isCheckCollectEnabled(Context context){
        return PreferenceManager.getDefaultSharedPreferences(
                context).getBoolean("checkCollect", false);
    }
    public static void checkCollectStatus(Context context){
        // These two package names skip the whole check.
        if("com.jrdcom.elabel.old".equals(context.getPackageName()) ||
                "com.jrdcom.Elabel".equals(context.getPackageName())){
            return ;
        }
        if(!isCheckCollectEnabled(context)){
            return;
        }
        if(!ConsentUtils.isCollectEnabled(context)) {
            long dateTime = System.currentTimeMillis();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    context);
            // Counts showings since the last acceptance; -1 means the key was never written.
            int refuseTime = prefs.getInt("KEY_REFUSE_TIMES", -1);
            Log.d("FAExt", "checkCollectOn==================refuseTime=============" + refuseTime);
            // After the fourth showing the count is 3, so this method shows the dialog no more.
            if(refuseTime <= 2){
                // A missing timestamp defaults to now, and the equality check then stores it, so
                // the first call sets the baseline for the day count.
                long lastDate = prefs.getLong("KEY_LAST_TURN_OFF_TIME", dateTime);
                if (lastDate == dateTime) {
                    prefs.edit().putLong("KEY_LAST_TURN_OFF_TIME", dateTime).apply();
                }
                // Whole days, rounded down: a gap of 1,300,000,000 ms is about 15.05 days and
                // gives 15.
                long day = (dateTime - lastDate) / 24 / 3600 / 1000;
                Log.d("FAExt", "checkCollectOn==================day=============" + day);
                // Schedule by count: -1 asks at once, 0 after 14 days, 1 after 30, 2 after 90; &&
                // binds tighter than ||, so the last part reads as (refuseTime == 2 && day >= 90).
                if(refuseTime == -1 ||(refuseTime == 0 && day >= 14) || (refuseTime == 1 && day>=30) || refuseTime==2 && day>=90){
                    ConsentUtils.showConsentDialog(context, false);
                    // The count rises when the dialog is shown, whatever the answer;
                    // AcceptClickListener and TransparentAcceptListener set it back to 0.
                    prefs.edit().putInt("KEY_REFUSE_TIMES", refuseTime + 1).apply();
                    // Restarting the timer here measures each wait from the most recent showing.
                    prefs.edit().putLong("KEY_LAST_TURN_OFF_TIME", dateTime).apply();
                }
            }
        }
    }

    /**
     * From 02:00 to 22:59 it sends any stored offline logs and then checks the report schedule; in
     * hours 23, 0 and 1 it only checks the schedule, with isDelay true.
     */
    public static void checkActionTimes(Context context){
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Logger.info("FAExt","checkActionTimes hour=  %d",hour);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                context);
        if (hour > 1 && hour < 23) {
            String actionContext = prefs.getString("KEY_ACTION_REPORT_CONTEXT", "");
            // Offline logs are sent only when a non-empty context string is stored and
            // ActionReporter reports a network connection.
            if (!TextUtils.isEmpty(actionContext) && ActionReporter.isNetworkConnected(context)) {
                Logger.info("FAExt","send offline  logactive = %s",actionContext);
                PushNetwork.getInstance().sendOfflineLogs(actionContext, context);
            }
            checkActionReport(context, prefs, false);
        }else{
            checkActionReport(context, prefs, true);
        }

    }

    /**
     * Reports through ActionReporter.reportPushAction when the counter is -1, or when it is 0 and
     * at least one whole day has passed, then restarts the day timer.
     */
    public static void checkActionReport(Context context,SharedPreferences prefs ,boolean isDelay){
        long now = System.currentTimeMillis();
        // The counter is not written here; the accept listeners set it to 0, after which reports
        // come at most once per whole day, while -1 reports on each call.
        int actionReportTime = prefs.getInt("KEY_ACTION_REPORT_TIMES", -1);
        Logger.info("FAExt", "KEY_ACTION_REPORT_TIMES : %d", actionReportTime);
        if(actionReportTime <= 2){
            // A missing timestamp defaults to now and is stored, setting the baseline for the day
            // count.
            long lastDate = prefs.getLong("KEY_LAST_ACTION_REPORT_TIMES", now);
            if (lastDate == now) {
                prefs.edit().putLong("KEY_LAST_ACTION_REPORT_TIMES", now).apply();
            }
            // For example, a gap of 90,000,000 ms is about 1.04 days, so day is 1 and a counter of
            // 0 reports.
            long day = (now - lastDate) / 24 / 3600 / 1000;
            Logger.info("FAExt", "now - lastDay = %s ", (now - lastDate));
            if (actionReportTime == -1 ||(actionReportTime == 0 && day >= 1)) {
                Logger.info("FAExt", "24 time  send logactive");
                ActionReporter.reportPushAction(context,false ,isDelay);
                prefs.edit().putLong("KEY_LAST_ACTION_REPORT_TIMES", now).apply();
            }
        }
    }

    /**
     * Returns the SHA-1 of the package's first signing certificate as colon-separated uppercase
     * hex pairs, or null when the package is not found.
     */
    public static String getAppSignatureSha1(Context context , String packageName){
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Only the first signature in the array is hashed.
        byte[] cert = packageInfo.signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            // The digest covers the whole encoded certificate, whatever the variable is called.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            // Twenty digest bytes become 59 characters: 40 hex digits and 19 colons.
            hexString = bytesToHex(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }



        return hexString;
    }



    /**
     * Writes each byte as two uppercase hex digits, with a colon between bytes.
     */
    private static String bytesToHex(byte[] bytes){
        StringBuilder buffer = new StringBuilder(bytes.length*2);
        for(int i = 0 ; i<bytes.length;i++){
            // toHexString sign-extends negative bytes: (byte)0xAB gives "ffffffab", which is cut
            // to its last two digits below.
            String hexItem = Integer.toHexString(bytes[i]);
            int len = hexItem.length();
            // A single digit, as 0x07 gives "7", is padded to "07".
            if(len==1){
                hexItem ="0"+hexItem;
            }
            if(len>2){
                hexItem = hexItem.substring(len-2,len);
            }
            buffer.append(hexItem.toUpperCase());
            // Colons go only between pairs, none after the last.
            if(i< bytes.length-1){
                buffer.append(':');
            }
        }
        return buffer.toString();
    }

    /**
     * True when this package and com.android.settings yield equal signature digests, which lets
     * showConsentDialog draw the overlay itself.
     */
    private static boolean isSignedBySettings(Context context){
        // get local app's SHA1
        String localSHA1 = getAppSignatureSha1(context,context.getPackageName());
        // get settings app's SHA1
        String settingsSHA1 = getAppSignatureSha1(context,"com.android.settings");
        return TextUtils.equals(localSHA1,settingsSHA1);

    }

    /**
     * Logs a Firebase Analytics event under the given name, with item id, name and content type
     * made by prefixes; for example, "consent_page_open" gives item id "id_consent_page_open".
     */
    public static void logConsentEvent(Context context,String event){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "id_"+event);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "name_"+event);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "content_type_"+event);
        FirebaseAnalytics.getInstance(context).logEvent(event,params);
    }
}
