package com.syrenex.xuyuanchi.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrenex.xuyuanchi.R;
import com.syrenex.xuyuanchi.callback.OnPasswordInputFinish;

/**
 * Entry of a six-digit pay password; the listener hears when the sixth digit is typed.
 */
public class PasswordView extends LinearLayout {

	private static final int PASSWORD_LENGTH = 6;

	private EditText mEdit;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.password_view_layout, this, true);
		mEdit = (EditText) findViewById(R.id.password_edit);
	}

	public String getStrPassword() {
		return mEdit.getText().toString();
	}

	/**
	 * @param isClear whether the digits are cleared once the listener has run, for another try
	 */
	public void setOnFinishInput(final boolean isClear, final OnPasswordInputFinish pass) {
		mEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == PASSWORD_LENGTH) {
					pass.inputFinish();
					if (isClear) {
						s.clear();
					}
				}
			}
		});
	}
}
