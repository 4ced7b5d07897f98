/*
 * Keeps the HintEditText label's activated state equal to the field's focus. It is set on every
 * focus change and nothing else is stored.
 */
package com.ralsadex.ota.widget;

import android.view.View;

/**
 * Marks the label activated while the field has focus, so a state-list text colour can follow it.
 */
final class EditFocusListener implements View.OnFocusChangeListener {
    final HintEditText view;

    EditFocusListener(HintEditText view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        view.label.setActivated(hasFocus);
    }
}
