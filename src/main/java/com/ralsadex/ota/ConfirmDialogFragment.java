package com.ralsadex.ota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener listener = null;

	/**
	 * The listener is kept only in this field, not in the arguments bundle. A fragment recreated by
	 * the system takes its new activity as the listener instead.
	 */
	public static ConfirmDialogFragment newInstance(
			DialogInterface.OnClickListener listener) {
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.listener = listener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context activity = getActivity();
		activity.getResources();
		if (listener == null && activity instanceof DialogInterface.OnClickListener) {
			listener = (DialogInterface.OnClickListener) activity;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.os_alert_caution);
		builder.setMessage(R.string.os_alert_confim_upgrade);
		// Both buttons share one listener, which tells them apart by the which argument it
		// receives.
		builder.setPositiveButton(R.string.os_continue, listener);
		builder.setNegativeButton(R.string.cancel, listener);
		return builder.create();
	}
}
