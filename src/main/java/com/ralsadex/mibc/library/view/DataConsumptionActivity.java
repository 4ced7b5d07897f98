/*
 * Hosts a warning dialog shown before a push URL is opened without Wi-Fi. onCreate passes the
 * "url" extra to a TheDialogFragment and shows it, and the fragment finishes the activity when its
 * dialog is cancelled or dismissed. A CloseSystemDialogsReceiver is registered in onCreate for
 * ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.ralsadex.mibc.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

public class DataConsumptionActivity extends FragmentActivity {

    /**
     * 按HOME键后关闭当前对话框
     */
    private CloseSystemDialogsReceiver closeReceiver;

    public DataConsumptionActivity() {
        // Created once per activity instance, so the receiver registered in onCreate is the same
        // object unregistered in onDestroy.
        this.closeReceiver = new CloseSystemDialogsReceiver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        TheDialogFragment fragment = new TheDialogFragment();
        Bundle bd = new Bundle();
        bd.putString("url", url);
        fragment.setArguments(bd);
        // After a configuration change the fragment manager restores the existing dialog fragment.
        // Showing a new one only on a fresh start avoids two stacked dialogs; on recreation the
        // fragment built above is simply discarded.
        if (savedInstanceState == null) {
            fragment.show(getSupportFragmentManager(), "abc");
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        // Sets a fade for the closing transition. It takes effect because it is called right after
        // super.finish().
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static class TheDialogFragment extends DialogFragment {
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // getActivity returns null once the fragment is detached, so the check avoids a
            // NullPointerException.
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Cancelling a dialog also dismisses it. The isFinishing check stops finish from
            // running a second time after onCancel has already called it.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Context context = getContext();
            AlertDialog.Builder builder;
            // Only API 21 through 24 get the Material dialog theme explicitly. Every other level,
            // higher or lower, uses the activity's default dialog theme.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                case Build.VERSION_CODES.M:
                case Build.VERSION_CODES.N:
                    builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog);
                    break;
                default:
                    builder = new AlertDialog.Builder(getActivity());
                    break;
            }
            Dialog dialog = builder
                    .setTitle("")
                    .setMessage(context.getResources().getIdentifier("tclpush_data_consumption_warning", "string", context.getPackageName()))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(context.getResources().getIdentifier("tclpush_still_open", "string", context.getPackageName()), new OpenUrlClickListener(this))
                    .create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside the dialog cancels it, which reaches onCancel and finishes the
            // activity.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
