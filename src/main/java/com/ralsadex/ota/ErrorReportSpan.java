/*
 * Clickable text span in the app fragment's error message that sends an error report. A tap first
 * closes the fragment's dialog if it is showing. It then calls OtaUtils.sendErrorReport and shows
 * a short toast whose text depends on the boolean result.
 */
package com.ralsadex.ota;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.ralsadex.ota.utils.Logger;
import com.ralsadex.ota.utils.OtaUtils;

final class ErrorReportSpan extends ClickableSpan {
    final AppFragment fragment;

    ErrorReportSpan(AppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        Logger.debug(AppFragment.logTag, "error reported");
        // The null check covers a fragment whose dialog was never created, and isShowing avoids
        // dismissing one already closed.
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.dialog.dismiss();
        }
        if (OtaUtils.sendErrorReport(fragment.getActivity())) {
            Toast.makeText(fragment.getContext(), R.string.report_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getContext(), R.string.report_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
