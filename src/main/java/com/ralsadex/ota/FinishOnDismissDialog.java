/*
 * Shows a fixed update-postponed message with an OK button, and finishes the host activity
 * whenever the dialog is dismissed, whether by the button, back or otherwise.
 */
package com.ralsadex.ota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class FinishOnDismissDialog extends DialogFragment {

	/**
	 * The type is kept in the fragment arguments, so it survives when the system recreates the
	 * fragment.
	 */
	public static FinishOnDismissDialog newInstance(int dialogType) {
		FinishOnDismissDialog frag = new FinishOnDismissDialog();
		Bundle args = new Bundle();
		args.putInt("extra_dialog_type", dialogType);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getArguments().getInt("extra_dialog_type");
		// A null parent is passed because the dialog supplies its own container for the view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.sd_error_dialog_layout, null);
		TextView content = (TextView) view.findViewById(R.id.text);
		content.setText(R.string.dialog_update_postponed);
		return new AlertDialog.Builder(getActivity()).setView(view)
				.setPositiveButton(R.string.ok, null).create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The fragment may already be detached when dismissal runs, so the activity is checked for
		// null before finishing it.
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
}
