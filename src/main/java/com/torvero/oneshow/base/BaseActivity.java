/*
 * Base for the app's activities. On creation it builds the server and local data helpers, installs
 * a custom action bar and prepares one reusable progress dialog, then registers itself in a shared
 * map that clearAllActivitys uses to finish every open screen. Resume and pause are forwarded in
 * pairs to the push, analytics and tracking libraries. Touches that reach the activity hide the
 * soft keyboard. Subclasses use the helpers for dialogs, toasts and the country check, which reads
 * a flag that getNetCountry stores.
 */
package com.torvero.oneshow.base;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.heiyue.util.InputTools;
import com.heiyue.util.LogOut;
import com.lbadvisor.userclear.UserClear;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.torvero.oneshow.R;
import com.torvero.oneshow.dao.ServerDao;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Open activities keyed by class name, in creation order; a second instance of the same class
	 * replaces the earlier entry, and destroying either one removes the key.
	 */
	public static Map<String, Activity> activitys = new LinkedHashMap<String, Activity>();
	
	protected String TAG;
	protected Activity context;
	protected ActionBar actionBar;
	protected TextView tvTitle;
	protected ImageView leftBtn;
	protected TextView leftBtnText;
	protected ImageView rightBtn;
	protected TextView rightBtnText;

	private  AlertDialog pdg;
	private View progressView;
	protected TextView  tvProgress;
	protected ProgressBar progressBar;
	protected ServerDao serverDao;
	protected LocalDao localDao;
	
	@SuppressLint("InflateParams")
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		TAG = getClass().getName() + "---" + getTitle();
		pdg = new AlertDialog.Builder(this).create();
		serverDao = new ServerDao(context);
		localDao = new LocalDao(context);
		setActionBarLayout(R.layout.action_bar);
		
		// This view becomes the dialog's window content below, so progressBar and tvProgress
		// belong to that single dialog for the activity's whole life.
		progressView = getLayoutInflater().inflate(R.layout.item_progress_text, null);
		progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar);
		tvProgress = (TextView) progressView.findViewById(R.id.tvProgress);

		pdg.show();// 直接显示此dialog只为获取其window
		pdg.getWindow().setContentView(progressView);
		pdg.dismiss();
		
		activitys.put(getClass().getName(), this);
	}
	

	@Override
	protected void onResume() {
		// 统计时长
		JPushInterface.onResume(context);
		LogOut.d(getClass().getName(), "======" + getTitle() + "======>>onResume");
		// Page timing is named by the current title and closed by the matching onPageEnd in
		// onPause.
		MobclickAgent.onPageStart(getTitle().toString());
		MobclickAgent.onResume(this);
		UserClear.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// 统计时长
		JPushInterface.onPause(context);
		MobclickAgent.onPageEnd(getTitle().toString());
		MobclickAgent.onPause(this);
		UserClear.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Removal is by class name, so this also drops the entry if another instance of the same
		// class has replaced this one.
		activitys.remove(getClass().getName());
		// Dismissing a dialog that is still showing before the activity goes away avoids Android's
		// leaked-window error.
		if (pdg.isShowing()) {
			pdg.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 显示进度对话框
	 */
	public void showProgressDialog() {
		// Hides and clears the text so a message from an earlier call does not reappear; show is
		// skipped when the dialog is already visible.
		tvProgress.setVisibility(View.GONE);
		tvProgress.setText("");
		if (!pdg.isShowing()) {
			pdg.show();
		}
	}
	
	public void showProgressDialog(String progressText) {
		// The text is updated even when the dialog is already showing, so repeated calls can
		// report progress in place.
		tvProgress.setVisibility(View.VISIBLE);
		tvProgress.setText(progressText);
		if (!pdg.isShowing()) {
			pdg.show();
		}
	}

	/**
	 * 取消进度对话框
	 */
	public void cancelProgressDialog() {
		if (pdg.isShowing()) {
			// cancel, unlike dismiss, also notifies a cancel listener if one is set.
			pdg.cancel();
		}
	}

	public void showToast(int msgRes) {
		Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}


	@SuppressLint("InflateParams")
	protected void setActionBarLayout(int layoutId) {
		// A failure to get the action bar is ignored; the null check below then skips all setup.
		try {
			actionBar = this.getActionBar();
		} catch (Exception ex) {

		}
		// With no action bar, or a hidden one, tvTitle and the button fields stay null, so
		// subclasses that use them need a visible action bar.
		if (actionBar == null || !actionBar.isShowing())
			return;
		// 不显示以下，只显示自定义功能
		actionBar.setDisplayShowHomeEnabled(false);// 左侧图标
		actionBar.setDisplayShowCustomEnabled(true);// 自定义视图
		actionBar.setDisplayShowTitleEnabled(false);// 标题
		actionBar.setDisplayUseLogoEnabled(false);// 不使用Logo

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflator.inflate(layoutId, null);
		LayoutParams layout = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
		tvTitle = (TextView) v.findViewById(R.id.action_bar_title);
		// The activity title goes into the custom view because the built-in title is turned off
		// above.
		tvTitle.setText(getTitle());

		leftBtn = (ImageView) v.findViewById(R.id.action_bar_left_btn);
		leftBtnText = (TextView) v.findViewById(R.id.action_bar_left_btn_text);
		rightBtn = (ImageView) v.findViewById(R.id.action_bar_right_btn);
		rightBtnText = (TextView) v.findViewById(R.id.action_bar_right_btn_text);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no child view consumed, so tapping
		// empty space hides the keyboard.
		hidenInput();
		return super.onTouchEvent(event);
	}

	// 隐藏键盘
	protected void hidenInput() {
		try {
			// Any error while hiding the keyboard is ignored, so a touch never fails because of
			// it.
			InputTools.HideKeyboard(getWindow().getCurrentFocus());
		} catch (Exception e) {
		}

	}

	public void showAlertDailog(String[] arr,
			DialogInterface.OnClickListener onClick) {
		// A new dialog is built on every call; a tapped item reaches onClick with its index in
		// arr.
		new AlertDialog.Builder(this).setItems(arr, onClick)
				.show();

	}
	
	/**
	 * 
	 * @param arr 选项
	 * @param title 顶部标题
	 * @param onClick 选项点击监听
	 */
	public void showAlertDailogWithTitle(String[] arr,String title,DialogInterface.OnClickListener onClick) {
		new AlertDialog.Builder(this).setTitle(title).setItems(arr,onClick).show();
	}

	protected void showAlertDailogOk(
			DialogInterface.OnClickListener onOkClick,
			String message) {
		// onOkClick runs for OK; Cancel has no listener and only closes the dialog.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.ok, onOkClick)
				.setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
    protected void clearAllActivitys(){
    	   // Finishes each registered activity, including the caller, in creation order and skips
    	   // those already finishing, then empties the map, so their later onDestroy removals find
    	   // nothing.
    	   Set<Entry<String,Activity>> entrySet = activitys.entrySet();
    	   Iterator<Entry<String, Activity>> iterator = entrySet.iterator();
    	   while(iterator.hasNext()){
    		  Entry<String, Activity> entry = iterator.next();
    		  Activity value = entry.getValue();
    		  if (!value.isFinishing()) {
				  value.finish();
			  }
    	   }
    	   activitys.clear();
    }
    

    protected void getNetCountry(){
    	AsyncHttpClient client = new AsyncHttpClient();
    	// The request runs asynchronously; on failure nothing is stored, so the previously saved
    	// flag or the default is kept.
    	client.get("http://api.sample-host.example/index.php?app=mobile&mod=Index&act=ip", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String responseText = new String(responseBody);
					JSONObject obj = new JSONObject(responseText);
					String country = obj.optString("country");
					// Saves true only when the country field equals "中国"; a missing field reads as
					// an empty string and saves false, and a parse error saves nothing.
					localDao.saveBoolean("country", "china", "中国".equals(country));
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
    }
    
    protected boolean isInChina(){
    	// Defaults to true until getNetCountry has stored a result.
    	return localDao.getBoolean("country", "china", true);
    }
    
}
