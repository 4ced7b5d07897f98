/*
 * Shows a consent screen with two opt-in checkboxes that start checked, a settings link line and a
 * paragraph joining the consent text, a terms-of-use span, a connector, a privacy-policy span and
 * a period. The agree button sets a flag and finishes the activity; onStop then stores both
 * choices through OtaUtils and the default shared preferences. showPolicyDialog opens a dialog
 * with the first line of the privacy details.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.ota.utils.LinkHelper;
import com.ralsadex.ota.utils.OtaUtils;

/**
 * Consent screen with two opt-in checkboxes. Their states are saved when the activity stops after
 * agree was pressed.
 */
public class ConsentActivity extends Activity implements View.OnClickListener {

    private CheckBox hawkeyeCheckBox;
    private CheckBox shareLocationCheckBox;
    private Button agreeButton;
    private boolean agreed;
    public final String  dataDirPath =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.tct/";
    public final String  policyDialogShowedKey = "policy_dialog_showed";
    String policyTestName = "PolicyTest";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_window);
        final TextView policyTextView = (TextView) ConsentActivity.this.findViewById(R.id.right);
        final TextView ruleInformationView = (TextView) ConsentActivity.this.findViewById(R.id.rule_information);
        agreeButton = (Button) ConsentActivity.this.findViewById(R.id.btn_agree);
        shareLocationCheckBox = (CheckBox) ConsentActivity.this.findViewById(R.id.share_location_checkbox);
        // Both boxes start checked on every onCreate; no saved choice is read back here.
        shareLocationCheckBox.setChecked(true);
        hawkeyeCheckBox = (CheckBox) ConsentActivity.this.findViewById(R.id.hawkeye_checkbox);
        hawkeyeCheckBox.setChecked(true);
        agreeButton.setOnClickListener(this);
        StringBuilder linkText = new StringBuilder(getString(R.string.menu_settings));
        // The settings text is linkified with a callback bound to this activity.
        LinkHelper.linkify(policyTextView, linkText, new ConsentActivityCallback(this));
        Resources res = getResources();
        String temp = res.getString(R.string.consent_content1);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(temp);
        temp = res.getString(R.string.terms_of_use);
        SpannableString ss = new SpannableString(temp);
        // Each span covers its whole string, so tapping anywhere in the terms or privacy text
        // triggers its span.
        ss.setSpan(new TermsClickableSpan(this), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(ss);
        temp = res.getString(R.string.dialog_terms_connector);
        spannableStringBuilder.append(temp);
        temp = res.getString(R.string.privacy_policy);
        ss = new SpannableString(temp);
        ss.setSpan(new ConsentPrivacySpan(this), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(ss)
                .append(".");
                ruleInformationView.setText(spannableStringBuilder);
        // LinkMovementMethod is required for the clickable spans in this TextView to receive taps.
        ruleInformationView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving in onStop covers finishing through the agree button; leaving without agreeing
        // stores nothing.
        if (agreed) {
            saveSettings();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                // The flag is set before finish so that the onStop that follows saves the choices.
                agreed = true;
                finish();
                break;

        }
    }

    public final void showPolicyDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.use_privacy);
        String temp = getResources().getString(R.string.privacy_details);
        // Keeps only the text before the first newline; the resource must contain a newline, since
        // indexOf returns -1 otherwise and substring throws StringIndexOutOfBoundsException.
        temp = temp.substring(0, temp.indexOf("\n"));
        builder.setMessage(temp);
        builder.setPositiveButton(R.string.btn_ok, new ConsentDialogDismissListener(this));
        builder.create().show();
    }

    /**
     * Each choice is written twice: through OtaUtils and into the default shared preferences under
     * the same keys, where apply commits the edit in the background.
     */
    private void saveSettings()
    {
        OtaUtils.setHawkeyeEnabled(getApplicationContext(), hawkeyeCheckBox.isChecked());
        OtaUtils.saveBooleanSetting(hawkeyeCheckBox.isChecked(), "hawkeye_enable");
        OtaUtils.saveBooleanSetting(shareLocationCheckBox.isChecked(), "share_location_enable");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ConsentActivity.this).edit();
        editor.putBoolean("share_location_enable", shareLocationCheckBox.isChecked());
        editor.putBoolean("hawkeye_enable", hawkeyeCheckBox.isChecked());
        editor.apply();
    }
}
