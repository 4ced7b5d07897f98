/*
 * Opens the dialog fragment's "url" argument in an external viewer when the button is clicked,
 * adding an http prefix when the text has no scheme.
 */
package com.ralsadex.mibc.library.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

class OpenUrlClickListener implements DialogInterface.OnClickListener {

    final DataConsumptionActivity.TheDialogFragment fragment;

    OpenUrlClickListener(DataConsumptionActivity.TheDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {    // open the Url link
        String url = fragment.getArguments().getString("url", "");
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the viewer start in its own task, apart from the dialog's activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }
}
