/*
 * A TextView that changes visibility through a fade-out. For VISIBLE it fades out, runs a callback
 * and fades back in; for INVISIBLE it fades out and applies the visibility.
 */
package com.ralsadex.ota.firmware.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ralsadex.ota.R;

public class SceneTextView extends TextView {
    public SceneTextView(Context context) {
        super(context);
    }

    public SceneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SceneTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibility(int visibility, ExtraAnimationListener listener) {
        // Cancels any running fade so the new listener does not chain onto it.
        clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.abc_fade_out);
        // Forced visible first so the fade-out can be seen even from a hidden state. For other
        // values, such as GONE, the fade runs with no listener and the view stays visible.
        setVisibility(View.VISIBLE);
        if (visibility == View.VISIBLE) {
            setVisibility(visibility);
            animation.setAnimationListener(new ChainedAnimationListener(this, listener));
        } else if (visibility == View.INVISIBLE) {
            animation.setAnimationListener(new VisibilityAnimationListener(this, visibility));
        }
        startAnimation(animation);
    }

    /**
     * Callback run between the fade-out and the fade-in.
     */
    public interface ExtraAnimationListener {
        void onAnimationEnd();
    }
}
