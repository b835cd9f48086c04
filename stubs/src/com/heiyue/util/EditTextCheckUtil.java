// Stand-in for the outside library com.heiyue (not served by a registry), written from its callers.
package com.heiyue.util;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * Checks of what the user typed. A field that fails is marked with an error message.
 */
public class EditTextCheckUtil {

	/** True (and the field marked) when nothing but blanks was typed. */
	public static boolean isEmpty(EditText editText) {
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setError("不能为空");
			editText.requestFocus();
			return true;
		}
		return false;
	}

	/** True for a mainland mobile number (11 digits starting with 1); otherwise the field is marked. */
	public static boolean isPhoneValid(EditText editText) {
		String phone = editText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			editText.setError("请输入手机号");
			editText.requestFocus();
			return false;
		}
		if (!StringUtil.isValidPhone(phone)) {
			editText.setError("请输入有效手机号");
			editText.requestFocus();
			return false;
		}
		return true;
	}

	/** True for a password of 6 to 16 characters; otherwise the field is marked. */
	public static boolean isPasswordValidate(EditText editText) {
		String password = editText.getText().toString();
		if (TextUtils.isEmpty(password)) {
			editText.setError("请输入密码");
			editText.requestFocus();
			return false;
		}
		if (password.length() < 6 || password.length() > 16) {
			editText.setError("密码长度为6-16位");
			editText.requestFocus();
			return false;
		}
		return true;
	}
}
