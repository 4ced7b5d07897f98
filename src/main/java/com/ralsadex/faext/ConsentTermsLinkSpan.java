/*
 * Link span for ConsentActivity text: a tap starts TermsAndConditionActivity from that activity,
 * and the text keeps the default link colour but drops the underline.
 */
package com.ralsadex.faext;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ralsadex.ota.ConsentActivity;
import com.ralsadex.ota.TermsAndConditionActivity;

class ConsentTermsLinkSpan extends ClickableSpan {
    final ConsentActivity activity;

    ConsentTermsLinkSpan(ConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // An activity context is used here, so no new-task flag is needed, unlike
        // openInformedConsent.
        activity.startActivity(new Intent(activity, TermsAndConditionActivity.class));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
