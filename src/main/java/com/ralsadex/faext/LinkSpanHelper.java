/*
 * Turns a StringBuilder with LINK_BEGIN and LINK_END markers into TextView text with one tappable
 * range: it deletes both markers and spans the text between them with a CallbackLinkSpan.
 */
package com.ralsadex.faext;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class LinkSpanHelper {
    private LinkSpanHelper() {
    }

    /**
     * Changes text in place; if either marker is missing, it shows the text as it stands and
     * returns false. Example: "Read LINK_BEGINtermsLINK_END." becomes "Read terms." with the span
     * over 5 to 10.
     */
    public static boolean setLinkText(TextView textView, StringBuilder text, LinkClickCallback listener) {
        boolean containsLink = true;
        int startPos = text.indexOf("LINK_BEGIN");
        if (startPos != -1) {
            text.delete(startPos, startPos + "LINK_BEGIN".length());
        } else {
            textView.setText(text);
            return false;
        }

        int endPos = text.indexOf("LINK_END");
        if (endPos != -1) {
            text.delete(endPos, endPos + "LINK_END".length());
        } else {
            textView.setText(text);
            return false;
        }

        textView.setText(text.toString(), TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // BufferType.SPANNABLE makes getText() return a Spannable, so this cast holds.
        Spannable spans = (Spannable) textView.getText();
        spans.setSpan(new CallbackLinkSpan(listener), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return containsLink;
    }
}
