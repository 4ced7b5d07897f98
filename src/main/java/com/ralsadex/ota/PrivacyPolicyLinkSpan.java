/*
 * Clickable text span in the consent screen that opens the privacy policy activity and is drawn
 * without the usual link underline.
 */
package com.ralsadex.ota;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class PrivacyPolicyLinkSpan extends ClickableSpan {
	final InformedConsentActivity activity;

	PrivacyPolicyLinkSpan(InformedConsentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent privacyCheck = new Intent(activity, PrivacyPolicyActivity.class);
		activity.startActivity(privacyCheck);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// This runs after super, which applies the link styling with an underline; reversing the
		// order would bring the underline back.
		ds.setUnderlineText(false);
	}
}
