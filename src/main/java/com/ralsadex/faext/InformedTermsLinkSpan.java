/*
 * Link span for InformedConsentActivity text: a tap starts TermsAndConditionActivity from that
 * activity, and the text keeps the default link colour without an underline.
 */
package com.ralsadex.faext;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralsadex.ota.InformedConsentActivity;
import com.ralsadex.ota.TermsAndConditionActivity;

class InformedTermsLinkSpan extends ClickableSpan {
    final InformedConsentActivity activity;

    InformedTermsLinkSpan(InformedConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The activity context is used here, so no new-task flag is needed.
        activity.startActivity(new Intent(activity, TermsAndConditionActivity.class));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
