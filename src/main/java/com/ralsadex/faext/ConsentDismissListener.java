/*
 * Dialog button listener whose click only dismisses the dialog it belongs to.
 */
package com.ralsadex.faext;

import android.content.DialogInterface;

import com.ralsadex.ota.ConsentActivity;

class ConsentDismissListener implements DialogInterface.OnClickListener{
    final ConsentActivity activity;

    ConsentDismissListener(ConsentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
