/*
 * Counts taps on the "advanced_mode" preference and, after enough taps, opens a password dialog.
 * Taps only count while DebugTokenChecker reports a token. onResume reloads the
 * "userinadvancedmode" flag and resets the counter, so an unfinished tap sequence is lost whenever
 * the fragment resumes. While counting down, short toasts show the remaining taps. A user already
 * in advanced mode instead gets a success toast on every tap.
 */
package com.ralsadex.ota;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.ota.utils.DebugTokenChecker;

import java.lang.reflect.Field;

public class AdvancedModeFragment extends PreferenceFragment {
	
	
	 /**
	  * Taps still needed before the dialog opens. A value of -1 marks a user already in advanced
	  * mode. A value of 0 means the dialog was shown, and further taps do nothing until the next
	  * onResume.
	  */
	 int unlockCountdown;   

	 /**
	  * The toast currently on screen, kept so that each new message cancels the previous one
	  * instead of queueing behind it.
	  */
	 Toast toast;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.advanced_mode);

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		if ("advanced_mode".equals(preference.getKey())
				&& DebugTokenChecker.isTokenPresent()) {
			onAdvancedTap();
		}
		// The tap is passed to the base class whether or not it was counted.
		return super
				.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onResume() {
		super.onResume();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		final boolean advancedMode = sp.getBoolean("userinadvancedmode", false);
		if (advancedMode) {
			unlockCountdown = -1;
		} else {
			// Starting at 8, taps leave 7, 6, 5, 4 and 3 silently and toast at 2 and 1; the eighth
			// tap reaches 0 and opens the dialog.
			unlockCountdown = 8;
		}
		toast = null;
	}

	/**
	 * Writes the given value into the private mShowing field declared on the dialog class's direct
	 * superclass, then dismisses the dialog. If the field is missing or inaccessible, the error is
	 * only printed and dismiss is never reached.
	 */
	final void setDialogShowing(DialogInterface dialog, boolean shown) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, shown);
			dialog.dismiss();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	private void onAdvancedTap() {
		if (unlockCountdown > 0) {
			unlockCountdown--;
			if (unlockCountdown == 0) {
				if (toast != null) {
					toast.cancel();
				}
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
				dialogBuilder.setTitle(R.string.advancedmode_dialog_title);
				dialogBuilder.setMessage(R.string.advancedmode_dialog_msg);
				LinearLayout linear = new LinearLayout(getActivity());
				linear.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				final EditText passwordInputView = new EditText(getActivity());
				passwordInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				linear.addView(passwordInputView, layoutParam);
				final TextView passwordHintView = new TextView(getActivity());
				passwordHintView.setText("Password incorrect");
				passwordHintView.setTextColor(Color.RED);
				passwordHintView.setVisibility(View.INVISIBLE);
				int paddingLeft = (int) getActivity().getResources().getDimension(R.dimen.advanced_mode_password_hint_padding);
				passwordHintView.setPadding(paddingLeft, 0, 0, 0);
				linear.addView(passwordHintView);
				dialogBuilder.setView(linear);
				// The password field and the initially invisible red hint view are both handed to
				// AdvancedModeClickListener for the positive button.
				dialogBuilder.setPositiveButton(R.string.advancedmode_dialog_positive_btn, new AdvancedModeClickListener(this ,passwordInputView, passwordHintView));
				dialogBuilder.setNegativeButton(R.string.cancel, new ModeSelectClickListener(this));
				AlertDialog dialog = dialogBuilder.create();
				dialog.setOnShowListener(new ShowKeyboardListener(this, passwordInputView ));
				dialog.show();
			} else if (unlockCountdown > 0 && unlockCountdown < 3) {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast
						.makeText(
								getActivity(),
								getResources()
										.getQuantityString(
												R.plurals.advancedmode_token_toast_countdown,
												unlockCountdown,
												unlockCountdown), Toast.LENGTH_SHORT);
				toast.show();
			} 
		} else if (unlockCountdown < 0) {
			if (toast != null) {
				toast.cancel();
			}
			// Taps after advanced mode is already on never count down; each one only replaces the
			// toast.
			toast = Toast.makeText(getActivity(),
					R.string.enter_advanced_mode_success, Toast.LENGTH_LONG);
			toast.show();
			
		}
	}
}
