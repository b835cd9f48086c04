package com.torvero.yst.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 圆形进度(转圈)的加载对话框.
 */
public class RoundProgressDialog extends ProgressDialog {

	public RoundProgressDialog(Context context) {
		super(context);
	}

	/**
	 * @param cancelable 能否按返回键取消
	 * @param cancelListener 取消时的回调, 可为null
	 */
	public static RoundProgressDialog getInstance(Context context, String msg, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		RoundProgressDialog dialog = new RoundProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
