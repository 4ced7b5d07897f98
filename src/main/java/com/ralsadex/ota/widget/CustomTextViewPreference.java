/*
 * A preference row that runs the standard binding and then applies one of two cases. When
 * OtaUtils.shouldShowSummary is true, it renders the summary as HTML with tappable links.
 * Otherwise it blanks both the title and the summary.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.preference.Preference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.ota.utils.OtaUtils;

public class CustomTextViewPreference extends Preference {
    public CustomTextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onBindView(View view) {
        super.onBindView(view);
        TextView title = (TextView) view.findViewById(android.R.id.title);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        if (OtaUtils.shouldShowSummary(getContext())) {
            if (summary != null) {
                summary.setText(Html.fromHtml(getSummary().toString()));
                // LinkMovementMethod makes the anchors parsed by Html.fromHtml respond to taps;
                // setting the text alone would show them without click handling.
                summary.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return;
        }
        // The row stays in the list but shows no text.
        title.setText("");
        summary.setText("");
    }
}
