/*
 * Shows the consent screen for the hawkeye feature: a switch bar that turns the feature on or off,
 * and a location-sharing checkbox that can only be used while the switch is on. setUpViews reads
 * the current state from OtaUtils and the default shared preferences, builds a description with
 * two clickable spans, and registers this activity as the switch bar's listener. Each toggle then
 * goes through onToggle, which updates OtaUtils, the "hawkeye_enable" preference and the
 * checkbox's enabled state together.
 */
package com.ralsadex.ota;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;
import com.ralsadex.ota.widget.OnSwitchToggleListener;
import com.ralsadex.ota.widget.SwitchBar;

/**
 * Informed consent screen with the hawkeye switch and the location sharing option.
 */
public class InformedConsentActivity extends Activity implements OnSwitchToggleListener {
    private ActionBar actionBar;

    private LinearLayout shareLocationLayout;

    private TextView descriptionView;

    private CheckBox shareLocationCheckBox;

    private SwitchBar switchBar;

    /**
     * Default shared preferences, assigned in onCreate before setUpViews runs; setUpViews and
     * onToggle both use it, so it must be set first.
     */
    public SharedPreferences preferences;

    private final String TAG = InformedConsentActivity.class.getSimpleName();

    public InformedConsentActivity() {
    }

    private boolean consentGiven = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setUpViews();
    }

    private void setUpViews() {
        setContentView(R.layout.activity_privacy_main);
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.help_hawkeye_title);
        }
        descriptionView = (TextView) findViewById(R.id.informed_consent_info_description);
        shareLocationCheckBox = (CheckBox) findViewById(R.id.cb_location);
        boolean shareLocationDefault = OtaUtils.isLocationShareDefault();
        // A saved choice takes precedence; the OtaUtils default is used only when
        // "share_location_enable" has never been written.
        boolean shareLocation = preferences.getBoolean("share_location_enable",shareLocationDefault);
        shareLocationCheckBox.setChecked(shareLocation);
        shareLocationCheckBox.setOnCheckedChangeListener(new ShareLocationCheckListener(this));
        shareLocationLayout = (LinearLayout) findViewById(R.id.informed_consent_info_checkbox);
        shareLocationLayout.setVisibility(View.VISIBLE);
        Resources res = getResources();
        String termsLearnMore = res.getString(R.string.hawkeye_terms_description);

        // The description is assembled in this order: terms text, a clickable terms span, policy
        // text, a clickable privacy-policy span, then a closing period. Each span covers its whole
        // inserted string, so the full title can be tapped.
        SpannableStringBuilder description = new SpannableStringBuilder(termsLearnMore);
        String hawkEyeTerms = res.getString(R.string.title_informed_consent_fmt);
        SpannableString ssTerms = new SpannableString(hawkEyeTerms);
        ssTerms.setSpan(new TermsSpan(this), 0, ssTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.append(ssTerms);

        String dataPolicy = res.getString(R.string.data_privacy_policy_fmt);
        description.append(dataPolicy);

        String privacyText = res.getString(R.string.title_data_privacy_policy);
        SpannableString ssPrivacy = new SpannableString(privacyText);
        ssPrivacy.setSpan(new PrivacyPolicyLinkSpan(this), 0, ssPrivacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        description.append(ssPrivacy);
        description.append(".");

        descriptionView.setText(description);
        // Without LinkMovementMethod, the TextView would not pass taps to the click handlers of
        // TermsSpan and PrivacyPolicyLinkSpan.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        switchBar = (SwitchBar) findViewById(R.id.hawkeye_switch_bar);
        switchBar.show();
        boolean checked = OtaUtils.isHawkeyeEnabled(getApplicationContext());
        // The checkbox follows the stored hawkeye state, so location sharing can't be changed
        // while the feature is off.
        shareLocationCheckBox.setEnabled(checked);
        switchBar.addOnSwitchChangeListener(this);
        switchBar.setChecked(checked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Logger.debug(TAG,"click home");
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onToggle(Switch buttonView, boolean isChecked) {
        // Keeps the checkbox usable only while the switch is on, the same rule setUpViews applies
        // at startup.
        shareLocationCheckBox.setEnabled(isChecked);

        Logger.debug(TAG,"Switch isChecked is "+isChecked);
        OtaUtils.setHawkeyeEnabled(getApplicationContext(), isChecked);
        SharedPreferences.Editor editor = preferences.edit();
        // The state is stored both through OtaUtils and under "hawkeye_enable". apply() updates
        // the in-memory preferences at once and writes them to disk in the background.
        editor.putBoolean("hawkeye_enable",isChecked);
        editor.apply();
        if (isChecked &&  !consentGiven) {
            consentGiven = true;
        }
    }

}
