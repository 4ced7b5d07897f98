/*
 * Hosts the consent prompt when ConsentUtils does not draw the overlay itself: on creation the
 * activity shows an AlertDialog and serves only as its parent window. The dialog's buttons and
 * link span use ConsentUtils for state and logging. FinishOnDismissListener finishes the activity
 * whenever the dialog is dismissed, so the activity and the dialog close together.
 */
package com.ralsadex.faext;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ralsadex.mibc.library.R;
import com.ralsadex.mibc.library.log.LogHelper;

public class TransprentDialogActivity extends Activity {
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Swallows back-key releases that reach the activity; other keys get default handling.
        if(KeyEvent.KEYCODE_BACK == keyCode)
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showConsentDialog(TransprentDialogActivity.this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void showConsentDialog(final Context context){

        // On API 19 and below this uses the device-default light dialog theme, not the Holo theme
        // used in ConsentUtils.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,
                Build.VERSION.SDK_INT <= 19 ? android.R.style.Theme_DeviceDefault_Light_Dialog : android
                        .R.style.Theme_Material_Light_Dialog));
        builder.setTitle(R.string.experience_improvement);
        SpannableStringBuilder consentMessage = ConsentUtils.buildConsentMessage(context);
        // A copy of the body that the link is appended to; the builder gets the body alone, and
        // the TextView text is replaced after show().
        SpannableStringBuilder spannable = new SpannableStringBuilder("");
        spannable.append(consentMessage);
        builder.setMessage(consentMessage);
        builder.setPositiveButton(context.getResources().getString(R.string.str_agree).toUpperCase(),new TransparentAcceptListener(this,context));
        builder.setNegativeButton(context.getResources().getString(R.string.str_not_now).toUpperCase(),new TransparentRefuseListener(this,context));
        // Fires on every dismissal, whether from a button or the link span, so the activity
        // finishes in each case.
        builder.setOnDismissListener(new FinishOnDismissListener(this));
        try{
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            // Unlike the overlay path, no window type is set, because the dialog belongs to this
            // activity's window.
            dialog.show();
            ConsentUtils.logConsentEvent(context, "consent_page_open");
            // Looked up after show(), once the dialog's layout exists.
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            String linkText = " "+context.getString(R.string.dialog_consent_message_lean_more);
            SpannableString spannableString = new SpannableString(linkText);
            // The span gets this dialog so that a tap can dismiss it directly.
            spannableString.setSpan(new TransparentDialogSpan(this,context,dialog), 0, linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.append(spannableString);
            message.setTextColor(context.getResources().getColor(R.color.dialog_message_color));
            message.setText(spannable);
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }catch (Exception e){
            LogHelper.logFailure(context, -1, "sdklog",
                    101, e);
        }


    }
}
