/*
 * Clickable text span on the terms and conditions screen that opens the privacy policy activity
 * when tapped.
 */
package com.ralsadex.ota;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class TermsPrivacySpan extends ClickableSpan {

    final TermsAndConditionActivity activity;

    TermsPrivacySpan(TermsAndConditionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the link color and underline, then the underline is turned off, so
        // the link shows only its color.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
