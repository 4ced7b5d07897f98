/*
 * A Switch that lets an OnBeforeCheckedChangeListener veto checked-state changes routed through
 * setChecked, while setCheckedInternal changes the state without asking it.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class ToggleSwitch extends Switch {
    private OnBeforeCheckedChangeListener mBeforeCheckedListener;

    public ToggleSwitch(Context context) {
        super(context);
    }

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnBeforeCheckedChangeListener(OnBeforeCheckedChangeListener listener) {
        this.mBeforeCheckedListener = listener;
    }

    // The listener can consume the change by returning true
    public void setChecked(boolean isChecked) {
        // Switch toggling and taps go through setChecked, so user taps are offered to the listener
        // first as well.
        if (this.mBeforeCheckedListener == null || !this.mBeforeCheckedListener.onBeforeCheckedChanged(this, isChecked)) {
            super.setChecked(isChecked);
        }
    }

    public void setCheckedInternal(boolean isChecked) {
        // Goes straight to the Switch, so code that answers the listener can set the state without
        // triggering the listener again.
        super.setChecked(isChecked);
    }
}
