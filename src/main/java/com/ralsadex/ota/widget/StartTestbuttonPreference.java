/*
 * A preference row whose view is a gray "Start Test" button centered inside a LinearLayout, in
 * place of the layout the base class would provide.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

public class StartTestbuttonPreference extends Preference {
    public StartTestbuttonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected View onCreateView(ViewGroup parent) {
        // The superclass view is built and then discarded; only the LinearLayout below is
        // returned.
        super.onCreateView(parent);
        LinearLayout linearLayout = new LinearLayout(getContext());
        Button btn = new Button(parent.getContext());
        btn.setText("Start Test");
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundColor(Color.GRAY);
        btn.setGravity(Gravity.CENTER);
        // The button takes neither focus nor clicks, so taps fall through to the preference row
        // and its click handling.
        btn.setFocusable(false);
        btn.setClickable(false);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(btn);
        return linearLayout;
    }
}
