/*
 * Dialog button handler that saves the dialog's checkbox state under the contacts-tip preference
 * key and then closes the activity.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.ralsadex.ota.utils.OtaUtils;

final class ContactsTipFinishListener implements DialogInterface.OnClickListener {
	final SystemUpdatesActivity activity;
	final View dialogView;

	ContactsTipFinishListener(SystemUpdatesActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The checkbox is looked up in the dialog's own inflated view; if that layout lacks it,
		// isChecked throws a NullPointerException.
		CheckBox tipCheckBox = (CheckBox) dialogView.findViewById(R.id.isNoShow);
		boolean isNoLongerChecked = tipCheckBox.isChecked();
		// The checked state is stored as it is, so a ticked box stores true under this key.
		OtaUtils.putBoolean(activity.getApplicationContext(), "preferences_show_contacts_tip", isNoLongerChecked);
		// Finishing comes after the save, so the choice is kept even though the activity closes.
		activity.finish();
	}
}
