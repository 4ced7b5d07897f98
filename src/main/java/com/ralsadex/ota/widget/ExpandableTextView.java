/*
 * Wraps one TextView and toggles it between a clipped state and a full-height state on each tap.
 * setText and setMaxCollapsedLines only mark relayout, and the next onMeasure records the
 * unclipped height and the collapsed height. onClick flips collapsed and runs an ExpandAnimation
 * from the current height toward one of those recorded heights, setting the text's alpha to
 * startAlpha as it starts.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows at most maxCollapsedLines lines and expands to its full height, animated by
 * ExpandAnimation, when tapped; a second tap collapses it again.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    TextView textView;
    /**
     * Height the layout adds around the text in the collapsed state: collapsedHeight minus the
     * text's measured height, set in onMeasure.
     */
    int textHeightOffset;
    float startAlpha = 0.7f;
    int animationDuration = 300;
    private int maxCollapsedLines = 8;
    private boolean relayout;
    private boolean collapsed = true;
    private boolean animating;
    private int collapsedHeight;
    private int textHeightWithMaxLines;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    public void setMaxCollapsedLines(int lines) {
        maxCollapsedLines = lines;
        relayout = true;
        requestLayout();
    }

    public void setText(CharSequence text) {
        relayout = true;
        textView.setText(text);
        requestLayout();
    }

    static void applyAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The text takes no touches while it animates.
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Lifting the limit first gives the full line count and full height, even if the text was
        // clipped before.
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text within maxCollapsedLines is never clipped, and the heights recorded earlier are
        // left as they were.
        if (textView.getLineCount() <= maxCollapsedLines) {
            return;
        }
        textHeightWithMaxLines = textView.getMeasuredHeight();
        if (collapsed) {
            textView.setMaxLines(maxCollapsedLines);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // collapsedHeight is only taken while collapsed, because an expanded view measured here
        // would report its full height.
        if (collapsed) {
            collapsedHeight = getMeasuredHeight();
            textHeightOffset = collapsedHeight - textView.getMeasuredHeight();
        }
    }

    @Override
    public void onClick(View view) {
        // A collapsed text that already fits has nothing to expand, so the tap is ignored; an
        // expanded one can still collapse.
        if (textView.getLineCount() <= maxCollapsedLines && collapsed) {
            return;
        }
        collapsed = !collapsed;
        animating = true;
        Animation animation;
        if (collapsed) {
            animation = new ExpandAnimation(this, this, getHeight(), collapsedHeight);
        } else {
            // Grows by the hidden part of the text: at height 200, with the text view at 160 and a
            // full text height of 500, the target is 540.
            animation = new ExpandAnimation(this, this, getHeight(),
                    getHeight() + textHeightWithMaxLines - textView.getHeight());
        }
        // fillAfter holds the final frame until onAnimationEnd clears the animation.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                applyAlpha(textView, startAlpha);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        clearAnimation();
        startAnimation(animation);
    }
}
