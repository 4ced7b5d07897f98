/*
 * Callback that a CallbackLinkSpan calls when its link text is tapped.
 */
package com.ralsadex.faext;

public interface LinkClickCallback {

    void onLinkClicked();
}
