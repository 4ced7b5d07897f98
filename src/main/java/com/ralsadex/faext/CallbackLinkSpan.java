/*
 * Clickable span that passes taps to a LinkClickCallback and draws link colour without an
 * underline; LinkSpanHelper places it over the marked range.
 */
package com.ralsadex.faext;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class CallbackLinkSpan extends ClickableSpan {

    final LinkClickCallback listener;

    CallbackLinkSpan(LinkClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onLinkClicked();
        widget.invalidate();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
