package com.ralsadex.ota.widget;

import android.widget.TextView;

/**
 * Single-method callback that carries a TextView and a boolean toggled flag.
 */
public interface OnTextViewToggleListener {
    void onToggle(TextView textView, boolean toggled);
}
