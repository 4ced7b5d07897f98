/*
 * Passes the view and the text to LinkSpanHelper.setLinkText, with the callback's onClick as the
 * click handler, and returns the result of that call.
 */
package com.ralsadex.ota.utils;

import android.widget.TextView;

import com.ralsadex.faext.LinkSpanHelper;

/**
 * Makes the part of a text between LINK_BEGIN and LINK_END clickable; the work is done by
 * faext.LinkSpanHelper, which has the same role.
 */
public final class LinkHelper {
    private LinkHelper() {
    }

    public static boolean linkify(TextView textView, StringBuilder text, ClickCallback callback) {
        return LinkSpanHelper.setLinkText(textView, text, callback::onClick);
    }
}
