/*
 * Clickable text span on the informed consent screen that opens the terms and conditions activity
 * when tapped.
 */
package com.ralsadex.ota;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class TermsSpan extends ClickableSpan {

    final InformedConsentActivity activity;

    TermsSpan(InformedConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, TermsAndConditionActivity.class);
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
