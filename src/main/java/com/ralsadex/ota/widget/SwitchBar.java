/*
 * Builds a padded row of a weighted label and a ToggleSwitch, starting GONE. The switch's change
 * listener is attached only by show(), so setChecked before that updates the label and the switch
 * without notifying anyone. Afterwards each change of the switch relabels the text and goes to
 * every listener added.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.ota.R;

import java.util.ArrayList;

/**
 * Settings-style master switch bar: an On/Off label and a ToggleSwitch. Hidden until show();
 * each change of the switch goes to the OnSwitchToggleListeners.
 */
public class SwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private final ToggleSwitch toggleSwitch;
    private final TextView textView;
    private final ArrayList<OnSwitchToggleListener> switchChangeListeners = new ArrayList<>();

    public SwitchBar(Context context) {
        this(context, null);
    }

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp converted to pixels for the current density, for example 32 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        // Width 0 with weight 1 lets the label take all the space the switch leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        toggleSwitch = new ToggleSwitch(context);
        addView(toggleSwitch, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setTextViewLabel(false);
        setVisibility(View.GONE);
    }

    public void setTextViewLabel(boolean isChecked) {
        textView.setText(isChecked ? R.string.switch_on_text : R.string.switch_off_text);
    }

    public void setChecked(boolean checked) {
        setTextViewLabel(checked);
        toggleSwitch.setChecked(checked);
    }

    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            toggleSwitch.setOnCheckedChangeListener(this);
        }
    }

    public void addOnSwitchChangeListener(OnSwitchToggleListener listener) {
        // Adding the same listener twice is ignored, so each listener is called once per change,
        // in the order added.
        if (!switchChangeListeners.contains(listener)) {
            switchChangeListeners.add(listener);
        }
    }

    /**
     * Runs for user toggles and for setChecked calls that change the state after show().
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setTextViewLabel(isChecked);
        for (OnSwitchToggleListener listener : switchChangeListeners) {
            listener.onToggle(toggleSwitch, isChecked);
        }
    }
}
