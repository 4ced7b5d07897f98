/*
 * An animation that moves a target view's height between two pixel values. On each frame it caps
 * the ExpandableTextView's text height to match, and if that view started partly transparent, it
 * fades it toward full opacity. It reads the duration, the text height offset, the start alpha and
 * the text view from the ExpandableTextView it is given.
 */
package com.ralsadex.ota.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

class ExpandAnimation extends Animation {
    private final int startHeight;
    private final int endHeight;
    private final View target;
    final ExpandableTextView expandableView;

    public ExpandAnimation(ExpandableTextView expandableTextView, View target, int startHeight, int endHeight) {
        this.expandableView = expandableTextView;
        this.target = target;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        setDuration(expandableTextView.animationDuration);
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: from 100 to 300 at interpolatedTime 0.25 gives 100 + 200 * 0.25 =
        // 150.
        int newHeight = (int) (((float) this.startHeight) + (((float) (this.endHeight - this.startHeight)) * interpolatedTime));
        // The text's maximum height is the container height minus the offset, so the text grows
        // and shrinks in step with the container.
        this.expandableView.textView.setMaxHeight(newHeight - this.expandableView.textHeightOffset);
        // Skipped when the start alpha is exactly 1, where the blend would always give 1.
        if (Float.compare(this.expandableView.startAlpha, 1.0f) != 0) {
            ExpandableTextView.applyAlpha(this.expandableView.textView, this.expandableView.startAlpha + ((1.0f - this.expandableView.startAlpha) * interpolatedTime));
        }
        // Writing the layout height directly and requesting layout on each frame is what resizes
        // the target; willChangeBounds returning true tells the framework that bounds move during
        // the run.
        this.target.getLayoutParams().height = newHeight;
        this.target.requestLayout();
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    public boolean willChangeBounds() {
        return true;
    }
}
