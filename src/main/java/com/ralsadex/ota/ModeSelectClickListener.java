/*
 * Dialog click handler that resets the fragment's unlockCountdown to 8 and calls setDialogShowing
 * with true.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;

final class ModeSelectClickListener implements DialogInterface.OnClickListener {
	final AdvancedModeFragment fragment;

	ModeSelectClickListener(AdvancedModeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.unlockCountdown = 8;
		fragment.setDialogShowing(dialog, true);
	}
}
