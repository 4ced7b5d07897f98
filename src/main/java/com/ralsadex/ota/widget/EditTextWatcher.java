/*
 * Runs after every edit of the HintEditText and picks showLabel or hideLabel by whether the text
 * is now empty.
 */
package com.ralsadex.ota.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Shows the label when the field gets text and hides it when the field is emptied.
 */
final class EditTextWatcher implements TextWatcher {
    final HintEditText view;

    EditTextWatcher(HintEditText view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The hintShown checks start an animation only when the field crosses between empty and
        // non-empty, not on each keystroke.
        if (TextUtils.isEmpty(s)) {
            if (view.hintShown) {
                view.hideLabel();
            }
        } else if (!view.hintShown) {
            view.showLabel();
        }
    }
}
