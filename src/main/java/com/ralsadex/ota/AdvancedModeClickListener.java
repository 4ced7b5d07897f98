/*
 * Handles the confirm button of the advanced-mode password dialog. A matching entry stores a
 * persistent advanced-mode flag and shows a toast. A mismatch turns the typed text red and reveals
 * the error label.
 */
package com.ralsadex.ota;

import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

final class AdvancedModeClickListener implements DialogInterface.OnClickListener {
	final AdvancedModeFragment fragment;
	final EditText passwordInput;
	final TextView passwordError;

	AdvancedModeClickListener(AdvancedModeFragment fragment, EditText passwordInput, TextView passwordError) {
		this.fragment = fragment;
		this.passwordInput = passwordInput;
		this.passwordError = passwordError;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String password = passwordInput.getText().toString();
		// The check ignores case, so any capitalisation of the fixed code unlocks.
		if(password.equalsIgnoreCase("fotaapp*#1221#")) {
			// The flag goes to the default shared preferences through apply, so the write is
			// asynchronous but survives restarts.
			PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
					.putBoolean("userinadvancedmode",true).apply();
			// The toast is kept on the fragment, which therefore holds the most recent one.
			fragment.toast = Toast.makeText(fragment.getActivity(),R.string.advanced_unlocked, Toast.LENGTH_LONG);
			fragment.toast.show();
			// The fragment is told true on success and false on failure; that flag is what
			// separates the two outcomes for it.
			fragment.setDialogShowing(dialog, true);
		} else {
			fragment.setDialogShowing(dialog, false);
			passwordInput.setTextColor(Color.RED);
			passwordError.setVisibility(View.VISIBLE);
		}
	}
}
