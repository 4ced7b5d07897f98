/*
 * Link span appended to the overlay consent dialog: a tap opens InformedConsentActivity, then
 * dismisses whichever dialog is currently held in ConsentUtils.consentDialog.
 */
package com.ralsadex.faext;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class ConsentDialogSpan extends ClickableSpan {
    final Context context;

    ConsentDialogSpan(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        ConsentUtils.openInformedConsent(context);
        ConsentUtils.consentDialog.dismiss();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
