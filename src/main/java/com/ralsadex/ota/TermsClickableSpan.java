/*
 * A clickable text span in the consent activity that starts TermsAndConditionActivity when tapped.
 */
package com.ralsadex.ota;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class TermsClickableSpan extends ClickableSpan {
    final ConsentActivity activity;

    TermsClickableSpan(ConsentActivity consentActivity) {
        this.activity = consentActivity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(this.activity, TermsAndConditionActivity.class);
        this.activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The super call applies the link colour and underline first. Turning the underline off
        // afterwards keeps the colour and removes only the underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
