/*
 * Stateless singleton validator for the nickname dialog that trims the input, cuts it to 10
 * characters and enables confirm only when the trimmed text has at least 2.
 */
package com.talrizo.osyg.module.profile;

import kotlin.text.StringsKt;

import android.view.View;
import android.widget.EditText;

import com.talrizo.osyg.dialog.DialogHelper;

final class NicknameInputWatcher implements DialogHelper.InputValidator {
	public static final NicknameInputWatcher INSTANCE = new NicknameInputWatcher();

	@Override
	public final void onInputChanged(EditText editText, View confirmButton, View cancelButton) {
		CharSequence name = editText.getText();
		CharSequence trimmed = StringsKt.trim(name);
		CharSequence text = trimmed;
		CharSequence truncated;
		// Nicknames are cut to 10 characters and need at least 2
		if(trimmed.length() > 10) {
			// For example "  abcdefghijkl " trims to 12 characters and becomes "abcdefghij".
			// Shorter input keeps its surrounding spaces in the field.
			truncated = text.subSequence(0, 10);
			editText.setText(truncated);
			editText.setSelection(editText.length());
		}

		// Length is checked on the trimmed text before any cut, so " a " (one character once
		// trimmed) keeps confirm disabled.
		confirmButton.setEnabled(text.length() >= 2);
	}

	private NicknameInputWatcher() {
	}
}
