/*
 * Adapts ClickCallback so that a click opens the consent activity's policy dialog.
 */
package com.ralsadex.ota;

import com.ralsadex.ota.utils.ClickCallback;

final class ConsentActivityCallback implements ClickCallback {
    final ConsentActivity activity;

    ConsentActivityCallback(ConsentActivity consentActivity) {
        this.activity = consentActivity;
    }

    @Override
    public void onClick() {
        this.activity.showPolicyDialog();
    }
}
