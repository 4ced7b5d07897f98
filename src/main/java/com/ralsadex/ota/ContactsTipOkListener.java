/*
 * Saves the dialog's checkbox state under the contacts-tip preference key, like the finishing
 * variant, but leaves the activity open.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.ralsadex.ota.utils.OtaUtils;

final class ContactsTipOkListener implements DialogInterface.OnClickListener {
	final SystemUpdatesActivity activity;
	final View dialogView;

	ContactsTipOkListener(SystemUpdatesActivity activity, View dialogView) {
		this.activity = activity;
		this.dialogView = dialogView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// dialogView must be the inflated tip layout that contains isNoShow; otherwise the lookup
		// gives null and isChecked throws.
		CheckBox tipCheckBox = (CheckBox) dialogView.findViewById(R.id.isNoShow);
		boolean isNoLongerChecked = tipCheckBox.isChecked();
		OtaUtils.putBoolean(activity.getApplicationContext(), "preferences_show_contacts_tip", isNoLongerChecked);
	}
}
