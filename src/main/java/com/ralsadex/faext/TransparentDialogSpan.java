/*
 * Link span in the dialog of TransprentDialogActivity: a tap opens InformedConsentActivity and
 * dismisses the dialog passed in, which also finishes the activity through
 * FinishOnDismissListener. The link is drawn without an underline.
 */
package com.ralsadex.faext;

import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class TransparentDialogSpan extends ClickableSpan {
    final TransprentDialogActivity activity;
    final Context context;
    final Dialog dialog;

    TransparentDialogSpan(TransprentDialogActivity activity,Context context,Dialog dialog) {
        this.activity = activity;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ConsentUtils.openInformedConsent(context);
        dialog.dismiss();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
