/*
 * A clickable text span that passes taps to a ClickCallback. It keeps the superclass's link
 * styling but draws the text without an underline.
 */
package com.ralsadex.ota.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class NoUnderlineClickableSpan extends ClickableSpan {
    final ClickCallback owner;

    NoUnderlineClickableSpan(ClickCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View widget) {
        owner.onClick();
        // Invalidating the widget makes it redraw the text after the callback has run.
        widget.invalidate();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
