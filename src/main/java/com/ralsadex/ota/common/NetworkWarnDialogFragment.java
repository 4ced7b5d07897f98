/*
 * Builds a network warning dialog in one of two forms, chosen by the "type" argument. Type 1
 * reports no connection and offers wifi and mobile settings; type 2 warns about mobile data and
 * has a download button and a checkbox. Button clicks go to WarnDialogClickListener and checkbox
 * changes go to WarnCheckChangeListener, and both read or write this fragment's package-private
 * fields. Callers create it with newInstance and may attach a callback, which the click listener
 * calls after its own handling.
 */
package com.ralsadex.ota.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import com.ralsadex.ota.R;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class NetworkWarnDialogFragment extends DialogFragment {

    /**
     * Holds -1 until onCreateDialog reads it from the arguments.
     */
    int type = -1;
    /**
     * Assigned in onCreateDialog; the click listener writes "networkwarn" through it, so it is
     * only usable after the dialog has been built.
     */
    SharedPreferences prefs;
    /**
     * Cleared when the checkbox is ticked; only type 2 shows the checkbox.
     */
    boolean remindAgain = true;
    NetworkWarnCallback callback;

    public static NetworkWarnDialogFragment newInstance(int type) {
        NetworkWarnDialogFragment fragment = new NetworkWarnDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public NetworkWarnDialogFragment setCallback(NetworkWarnCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * One listener instance serves every button and tells them apart by the button id.
     */
    private DialogInterface.OnClickListener clickListener = new WarnDialogClickListener(this);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        type = getArguments().getInt("type");
        // The slots are title, message, positive label, then two more labels; type 1 uses slots 3
        // and 4 for the negative and neutral buttons, while type 2 leaves slot 3 unused and puts
        // slot 4 on the negative button.
        int[] ids = null;
        switch (type) {
            case 1:
                ids = new int[] { R.string.no_network_title, R.string.internet_connection_required, R.string.btn_wifi_settings,
                        R.string.btn_mobile_settings, R.string.btn_cancel };
                break;
            case 2:
                ids = new int[] { R.string.network_pop_title_mobile_data_attention, R.string.app_mobile_msg, R.string.download,
                        R.string.btn_wifi_settings, R.string.btn_cancel };
                break;
            default:
                // Any type other than 1 or 2 produces no dialog.
                return null;
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        View view = View.inflate(getContext(), R.layout.dialog_network_warn, null);
        ((TextView) view.findViewById(R.id.message)).setText(ids[1]);
        CheckBox cb = (CheckBox) view.findViewById(R.id.network_warn_checkbox);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(ids[2], clickListener)
                .setCancelable(true);
        if (type == 1) {
            cb.setVisibility(View.GONE);
            builder.setNegativeButton(ids[3], clickListener);
            builder.setNeutralButton(ids[4], clickListener);
        } else {
            builder.setNegativeButton(ids[4], clickListener);
            cb.setOnCheckedChangeListener(new WarnCheckChangeListener(this));
        }
        int titleId = ids[0];
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        return builder.create();
    }
}
