/*
 * Visibility and hintShown change at the start rather than the end, so the label is drawn
 * throughout the show animation and EditTextWatcher stops calling showLabel at once.
 */
package com.ralsadex.ota.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the label visible as the show animation starts.
 */
final class ShowAnimationListener implements Animation.AnimationListener {
    final HintEditText view;

    ShowAnimationListener(HintEditText view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.label.setVisibility(View.VISIBLE);
        view.hintShown = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
