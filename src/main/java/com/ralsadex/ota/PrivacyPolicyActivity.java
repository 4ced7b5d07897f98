/*
 * Shows the data privacy policy in a single styled text view: a bold title, a blank line, the
 * sub-titles, a formatted last-updated line and the body, all taken from string resources. The
 * home button only finishes the activity.
 */
package com.ralsadex.ota;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

    private ActionBar actionBar;

    private TextView policyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is fetched before setContentView; the null check covers themes that have
        // no action bar.
        actionBar = getActionBar();
        setContentView(R.layout.activity_text_main);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_data_privacy_policy);
        }
        policyText = (TextView) findViewById(R.id.text_privacy_policy);
        Resources res = getResources();
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // getText, unlike getString, keeps any styling defined in the string resources. Only the
        // last-updated line uses getString, because it needs a format argument.
        SpannableString spanString = new SpannableString(res.getText(R.string.title_data_privacy_policy));

        // The bold span covers the whole title, and EXCLUSIVE_EXCLUSIVE stops text appended later
        // from taking on the bold style.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.append(spanString);
        stringBuilder.append("\n\n");
        stringBuilder.append(res.getText(R.string.data_privacy_policy_sub_title1));
        stringBuilder.append(res.getText(R.string.data_privacy_policy_sub_title2));
        stringBuilder.append(res.getText(R.string.data_privacy_policy_sub_title3));
        stringBuilder.append(res.getString(R.string.data_privacy_policy_last_updated, "25/03/2016"));
        stringBuilder.append(res.getText(R.string.data_privacy_policy_content));
        policyText.setText(stringBuilder);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
