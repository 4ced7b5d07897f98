package com.ralsadex.faext;

import com.ralsadex.ota.ConsentActivity;

class ConsentCallback implements LinkClickCallback {
    final ConsentActivity activity;

    ConsentCallback(ConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLinkClicked() {
        // Forwards a tap on LinkSpanHelper text to ConsentActivity.showPolicyDialog.
        activity.showPolicyDialog();
    }
}
