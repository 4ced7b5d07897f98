/*
 * A FrameLayout that wraps exactly one EditText and shows the EditText's hint as a separate label
 * above it. The constructor creates and adds the label, taking its show and hide animations,
 * padding and text appearance from styled attributes. When an EditText is added, it is pinned to
 * the bottom below the label, its hint is copied into the label, and a text watcher and a focus
 * listener are attached. Those listeners and the animation listeners each receive this view, so
 * they can reach its package-visible label, hintShown, showLabel and hideLabel.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.ota.R;

public final class HintEditText extends FrameLayout {
    private final Animation showAnimation;
    private final Animation hideAnimation;
    private EditText editText;
    TextView label;
    /**
     * Package-visible for the helper listeners that receive this view; this class itself never
     * assigns it.
     */
    boolean hintShown;
    private Animation.AnimationListener showListener = new ShowAnimationListener(this);
    private Animation.AnimationListener hideListener = new HideAnimationListener(this);

    public HintEditText(Context context) {
        this(context, null);
    }

    public HintEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.HintEditText);
        // Index 2 of the HintEditText attributes names the show animation, with
        // fade_and_position_in as the fallback; index 3 below does the same for the hide
        // animation.
        this.showAnimation = AnimationUtils.loadAnimation(getContext(), typedArr.getResourceId(2, R.anim.fade_and_position_in));
        this.showAnimation.setAnimationListener(this.showListener);
        this.hideAnimation = AnimationUtils.loadAnimation(getContext(), typedArr.getResourceId(3, R.anim.fade_and_position_out));
        this.hideAnimation.setAnimationListener(this.hideListener);
        // Horizontal label padding comes from index 1 and defaults to 12dp converted to pixels.
        int labelPadding = typedArr.getDimensionPixelSize(1, dpToPx(12.0f));
        this.label = new TextView(context);
        this.label.setPadding(labelPadding, 0, labelPadding, 0);
        // INVISIBLE, so the label keeps its space while hidden.
        this.label.setVisibility(View.INVISIBLE);
        // Index 0 picks the label's text appearance and defaults to the platform's small style.
        int labelTextAppearance = typedArr.getResourceId(0, android.R.style.TextAppearance_Small);
        this.label.setTextAppearance(context, labelTextAppearance);
        // The label is added in the constructor, so it exists before any EditText reaches addView,
        // including one inflated from XML.
        addView(this.label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Recycled only after the last attribute read, since a TypedArray must not be used once it
        // is returned.
        typedArr.recycle();
    }

    /**
     * The other addView overloads and layout inflation all end in this three-argument form, so
     * every EditText child is caught here; the label added by the constructor also passes through
     * but is not an EditText.
     */
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText) {
            if (this.editText != null) {
                // A second EditText is rejected before anything is added.
                throw new IllegalArgumentException("We already have an EditText, can only have one");
            }
            // The copy carries over the caller's width and height; the gravity and top margin are
            // then set here.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(params);
            // A top margin equal to the label's text size leaves room for it, so a 14px label gives
            // a 14px gap.
            flp.gravity = Gravity.BOTTOM;
            flp.topMargin = (int) this.label.getTextSize();
            setEditText((EditText) child);
            params = flp;
        }
        super.addView(child, index, params);
    }

    private void setEditText(EditText editText) {
        this.editText = editText;
        // The listeners are attached once, when the EditText becomes the child, and each one
        // receives this view.
        this.editText.addTextChangedListener(new EditTextWatcher(this));
        this.editText.setOnFocusChangeListener(new EditFocusListener(this));
        // The hint is read only here, so a hint changed on the EditText later is not reflected in
        // the label.
        this.label.setText(this.editText.getHint());
    }

    public EditText getEditText() {
        return this.editText;
    }

    public TextView getLabel() {
        return this.label;
    }

    final void showLabel() {
        // This only starts the animation; the method itself does not change the label's
        // visibility.
        this.label.startAnimation(this.showAnimation);
    }

    final void hideLabel() {
        this.label.startAnimation(this.hideAnimation);
    }

    private int dpToPx(float dp) {
        // At density 2.0, 12dp becomes 24px, truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
