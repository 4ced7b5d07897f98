/*
 * Shows a one-button alert dialog with a fixed attention title and the message taken from the
 * "msg" string in the fragment's arguments.
 */
package com.ralsadex.ota.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.ralsadex.ota.R;

public class AlertDialogFragment extends DialogFragment {

	private CharSequence message;
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The arguments must be set before the dialog is shown; with none, getArguments returns
		// null and this throws.
		Bundle mBundle = getArguments();
		message = mBundle.getString("msg");
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.pop_title_attention)
					.setMessage(
							message)
					.setNegativeButton(R.string.ok, null)
					.create();
	}

}
