/*
 * Builds a post-update info alert. Its message joins three string resources with blank lines and
 * sets the second in bold. OK and Cancel both go to one click listener, taken from newInstance or,
 * failing that, from the host activity when it implements the listener interface.
 */
package com.ralsadex.ota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class InfoDialogFragment extends DialogFragment {

	private DialogInterface.OnClickListener clickListener = null;

	public static InfoDialogFragment newInstance(DialogInterface.OnClickListener listener) {
		InfoDialogFragment frag = new InfoDialogFragment();

		// The listener is held in a field, not in the arguments; a fragment recreated by the
		// system takes its new activity as the listener in onCreateDialog.
		frag.clickListener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Context context = getActivity();
		Resources res = context.getResources();
		// The activity is used only when no listener was set; if it doesn't implement the
		// interface either, both buttons just dismiss the dialog.
		if (clickListener == null && context instanceof DialogInterface.OnClickListener) {
			clickListener = (DialogInterface.OnClickListener) context;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.dialog_after_update_title);

		SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.dialog_after_update_line_1) + "\n\n");
		String line2 = getString(R.string.dialog_after_update_line_2);
		SpannableString ss2 = new SpannableString(line2 + "\n\n");
		StyleSpan bss = new StyleSpan(Typeface.BOLD);
		ss2.setSpan(bss, 0, line2.length(), 0);
		SpannableString ss3 = new SpannableString(getString(R.string.dialog_after_update_line_3));
		sb.append(ss2);
		sb.append(ss3);
		builder.setMessage(sb);
		// Both buttons share one listener, which tells them apart by the which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		builder.setPositiveButton(R.string.ok_label, clickListener);
		builder.setNegativeButton(R.string.cancel, clickListener);
		return builder.create();
	}

}
