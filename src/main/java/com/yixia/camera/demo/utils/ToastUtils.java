/*
 * Shows centered toasts with a custom layout. All text and resource-id overloads pass down to
 * showToast(Context, int, String), which inflates R.layout.toast_layout and sets the text on
 * toast_name. Overloads without a context use the application context from VCameraDemoApplication.
 * showToastImage instead keeps the default view and only changes its background, and
 * showToastOnUiThread posts to the activity's UI thread.
 */
package com.yixia.camera.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yixia.camera.demo.VCameraDemoApplication;
import com.torvero.oneshow.R;

/**
 * 
 * <p>Description:封装Toast方法</p>
 *
 */
public class ToastUtils {
	public static void showToast(int resID){
		showToast(VCameraDemoApplication.getContext(), Toast.LENGTH_SHORT, resID);
	}
	
	public static void showToast(String text){
		showToast(VCameraDemoApplication.getContext(), Toast.LENGTH_SHORT, text);
	}
	
	public static void showToast(Context ctx, int resID){
		showToast(ctx, Toast.LENGTH_SHORT, resID);
	}
	
	public static void showToast(Context ctx, String text){
		showToast(ctx, Toast.LENGTH_SHORT, text);
	}
	
	public static void showLongToast(Context ctx, int resID){
		showToast(ctx, Toast.LENGTH_LONG, resID);
	}
	
	public static void showLongToast(int resID){
		showToast(VCameraDemoApplication.getContext(),Toast.LENGTH_LONG, resID);
	}
	
	public static void showLongToast(Context ctx, String text){
		showToast(ctx, Toast.LENGTH_LONG, text);
	}
	
	public static void showLongToast(String text){
		showToast(VCameraDemoApplication.getContext(), Toast.LENGTH_LONG, text);
	}
	
	public static void showToast(Context ctx, int duration, int resID){
		// Resolves the string resource before delegating, so an invalid id fails at getString.
		showToast(ctx, duration, ctx.getString(resID));
	}
	
	public static Toast showToastImage(Context ctx, int resID){
		Toast toast=Toast.makeText(ctx, "",Toast.LENGTH_SHORT);
		View mNextView = toast.getView();
		// The default toast view can be null, in which case the background is left unchanged.
		if (mNextView != null) {
			mNextView.setBackgroundResource(resID);
		}
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
		return toast;
	}
	
	public static void showToast(Context ctx, int duration, String text){
		Toast toast=Toast.makeText(ctx, text,duration);
		//自定义的显示
		View view = View.inflate(ctx, R.layout.toast_layout, null);
		TextView mNextView=(TextView) view.findViewById(R.id.toast_name);
		// Replaces the default view, so the text given to makeText is shown only through the
		// TextView set on the next lines.
		toast.setView(view);
		mNextView.setText(text);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}
	
	public static void showToastOnUiThread(final Activity ctx, final String text){
		// A null activity silently shows nothing.
		if(ctx!= null){
			ctx.runOnUiThread(new Runnable() {
				public void run() {
					showToast(ctx,text);
				}
			});
		}
	}
}
