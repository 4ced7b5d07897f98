/*
 * Builds the terms screen's text from string resources into one spannable. It holds a bold
 * notification-tips header, three paragraphs, the privacy policy label and a linked title covered
 * by TermsPrivacySpan, then a period. LinkMovementMethod lets taps reach spans in the TextView.
 * The home button simply finishes the activity.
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
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.TextView;

public class TermsAndConditionActivity extends Activity {
	private ActionBar actionBar;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken before setContentView and checked for null, since the theme may provide no action
		// bar.
		actionBar = getActionBar();
		setContentView(R.layout.activity_terms_condition);
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.terms_conditions_label);
		}
		contentView = (TextView) findViewById(R.id.terms_and_conditions_text);
		Resources res = getResources();
		SpannableStringBuilder termsContent = new SpannableStringBuilder();
		SpannableString notificationTips = new SpannableString(res.getString(R.string.enable_automatic_update_notification_tips));
		// Covers the whole header. EXCLUSIVE_EXCLUSIVE keeps text appended after it from turning
		// bold.
		notificationTips.setSpan(new StyleSpan(Typeface.BOLD), 0, notificationTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsContent.append(notificationTips);
		termsContent.append("\n\n");
		// getText keeps any styling in these resources, whereas getString below returns plain
		// text.
		termsContent.append(res.getText(R.string.udpate_available_notification));
		termsContent.append(res.getText(R.string.automatic_download));
		termsContent.append(res.getText(R.string.change_wifi_automatic_install));
		termsContent.append("\n\n");
		termsContent.append(res.getString(R.string.privacy_policy_label));
		SpannableString privacyPolicy = new SpannableString(res.getString(R.string.terms_and_conditions_label));
		// The span covers the whole title. Without the movement method set at the end, taps on it
		// would not be dispatched.
		privacyPolicy.setSpan(new TermsPrivacySpan(TermsAndConditionActivity.this), 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsContent.append(privacyPolicy);
		termsContent.append(".");
		contentView.setText(termsContent);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home closes this screen and returns to whatever is beneath it, rather than
				// starting a parent activity.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}
}
