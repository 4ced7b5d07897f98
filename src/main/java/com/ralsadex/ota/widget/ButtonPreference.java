/*
 * A preference row inflated from the button_preference layout, whose main_button can show a
 * formatted reference and version text. formatText only stores the string, and the string reaches
 * the screen when the row is next bound. It must therefore run before onBindView, or be followed
 * by a rebind, to show.
 */
package com.ralsadex.ota.widget;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsadex.ota.R;

public class ButtonPreference extends Preference {
    private String text;
    private TextView textView;

    public ButtonPreference(Context context) {
        super(context);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected View onCreateView(ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(R.layout.button_preference, parent, false);
    }

    public void formatText(Resources res, String refCode, String version) {
        // The update_ref_label resource receives refCode as its first format argument and version
        // as its second.
        this.text = String.format(res.getString(R.string.update_ref_label), new Object[]{refCode, version});
    }

    /**
     * Until formatText has run, the text stays null and the button keeps whatever text the layout
     * gives it.
     */
    protected void onBindView(View view) {
        this.textView = (TextView) view.findViewById(R.id.main_button);
        if (this.text != null) {
            this.textView.setText(this.text);
        }
    }
}
