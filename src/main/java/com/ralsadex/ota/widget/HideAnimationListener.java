/*
 * hintShown stays true for the whole fade and turns false only when it ends, together with making
 * the label INVISIBLE, so EditTextWatcher sees the label as shown until then.
 */
package com.ralsadex.ota.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the label (keeping its space) once the hide animation ends.
 */
final class HideAnimationListener implements Animation.AnimationListener {
    final HintEditText view;

    HideAnimationListener(HintEditText view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.label.setVisibility(View.INVISIBLE);
        view.hintShown = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
