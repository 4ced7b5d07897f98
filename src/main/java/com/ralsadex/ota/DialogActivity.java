/*
 * Shows a FinishOnDismissDialog built from the intent's dialog type, or 0 when the extra is
 * missing.
 */
package com.ralsadex.ota;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the dialog chosen by extra_dialog_type (2 = update postponed) and finishes with it.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the fragment manager restores the dialog
        // itself.
        if (savedInstanceState == null) {
            FinishOnDismissDialog.newInstance(getIntent().getIntExtra("extra_dialog_type", 0))
                    .show(getFragmentManager(), "dialog");
        }
    }
}
