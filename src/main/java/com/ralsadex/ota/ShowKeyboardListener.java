/*
 * Asks the input method manager to show the soft keyboard for the given field when the dialog
 * appears, reaching the service through the fragment's activity.
 */
package com.ralsadex.ota;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardListener implements DialogInterface.OnShowListener {
	final AdvancedModeFragment fragment;
	final EditText input;

	ShowKeyboardListener(AdvancedModeFragment fragment, EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		InputMethodManager imm =
				(InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Done on show rather than on creation, so the field is in a visible window; SHOW_IMPLICIT
		// marks this as a request the user didn't make directly.
		imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}
}
